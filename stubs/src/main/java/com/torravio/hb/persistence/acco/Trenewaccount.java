// Stand-in for the platform: accounts renewed into a new account, table TRENEWACCOUNT.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TRENEWACCOUNT")
public class Trenewaccount extends PersistentBean {

    @EmbeddedId
    private TrenewaccountKey pk;
    private String cmoneda;
    private Timestamp fdesde;
    private Date freprogramacion;
    private BigDecimal monto;
    private BigDecimal montodisminucion;
    private BigDecimal montoincremento;

    public Trenewaccount() {
    }

    public Trenewaccount(TrenewaccountKey pk, Timestamp fdesde, BigDecimal monto) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.monto = monto;
    }

    public TrenewaccountKey getPk() {
        return pk;
    }

    public void setPk(TrenewaccountKey pk) {
        this.pk = pk;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFreprogramacion() {
        return freprogramacion;
    }

    public void setFreprogramacion(Date freprogramacion) {
        this.freprogramacion = freprogramacion;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public BigDecimal getMontodisminucion() {
        return montodisminucion;
    }

    public void setMontodisminucion(BigDecimal montodisminucion) {
        this.montodisminucion = montodisminucion;
    }

    public BigDecimal getMontoincremento() {
        return montoincremento;
    }

    public void setMontoincremento(BigDecimal montoincremento) {
        this.montoincremento = montoincremento;
    }
}
