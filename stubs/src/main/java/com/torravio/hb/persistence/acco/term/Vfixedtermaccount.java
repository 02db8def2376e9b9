// Stand-in for the platform: term accounts of each person, table VFIXEDTERMACCOUNT.
package com.torravio.hb.persistence.acco.term;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "VFIXEDTERMACCOUNT")
public class Vfixedtermaccount extends PersistentBean {

    @EmbeddedId
    private VfixedtermaccountKey pk;
    private String ccondicionoperativa;
    private String cestatuscuenta;
    private String cgrupoproducto;
    private String cproducto;
    private Date fvencimiento;

    public Vfixedtermaccount() {
    }

    public VfixedtermaccountKey getPk() {
        return pk;
    }

    public void setPk(VfixedtermaccountKey pk) {
        this.pk = pk;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }
}
