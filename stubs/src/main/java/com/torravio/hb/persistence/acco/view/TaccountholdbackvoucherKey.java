// Stand-in for the platform: composite key of Taccountholdbackvoucher (ccuenta, subcuenta, cpersona, cpersona_compania, fhasta).
package com.torravio.hb.persistence.acco.view;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountholdbackvoucherKey extends PersistentKey {

    private String ccuenta;
    private Integer subcuenta;
    private Integer cpersona;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TaccountholdbackvoucherKey() {
    }

    public TaccountholdbackvoucherKey(String ccuenta, Integer subcuenta, Integer cpersona, Integer cpersona_compania, Timestamp fhasta) {
        this.ccuenta = ccuenta;
        this.subcuenta = subcuenta;
        this.cpersona = cpersona;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer subcuenta) {
        this.subcuenta = subcuenta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
