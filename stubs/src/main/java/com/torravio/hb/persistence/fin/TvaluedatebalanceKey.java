// Stand-in for the platform: key of a value-date balance.
package com.torravio.hb.persistence.fin;

import java.sql.Date;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TvaluedatebalanceKey extends PersistentKey {

    private String ccuenta;
    private String categoria;
    private String cgrupobalance;
    private Integer cpersona_companiacuenta;
    private Integer subcuenta;
    private Integer ssubcuenta;
    private Date fvalorhasta;

    public TvaluedatebalanceKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public Integer getCpersona_companiacuenta() {
        return cpersona_companiacuenta;
    }

    public void setCpersona_companiacuenta(Integer cpersona_companiacuenta) {
        this.cpersona_companiacuenta = cpersona_companiacuenta;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer subcuenta) {
        this.subcuenta = subcuenta;
    }

    public Integer getSsubcuenta() {
        return ssubcuenta;
    }

    public void setSsubcuenta(Integer ssubcuenta) {
        this.ssubcuenta = ssubcuenta;
    }

    public Date getFvalorhasta() {
        return fvalorhasta;
    }

    public void setFvalorhasta(Date fvalorhasta) {
        this.fvalorhasta = fvalorhasta;
    }
}
