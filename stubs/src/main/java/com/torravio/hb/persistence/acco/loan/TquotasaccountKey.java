// Stand-in for the platform: composite key of Tquotasaccount (ccuenta, subcuenta, ssubcuenta, fparticion, fhasta, cpersona_compania).
package com.torravio.hb.persistence.acco.loan;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TquotasaccountKey extends PersistentKey {

    private String ccuenta;
    private Integer subcuenta;
    private Integer ssubcuenta;
    private String fparticion;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TquotasaccountKey() {
    }

    public TquotasaccountKey(String ccuenta, Integer subcuenta, Integer ssubcuenta, String fparticion, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.subcuenta = subcuenta;
        this.ssubcuenta = ssubcuenta;
        this.fparticion = fparticion;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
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

    public Integer getSsubcuenta() {
        return ssubcuenta;
    }

    public void setSsubcuenta(Integer ssubcuenta) {
        this.ssubcuenta = ssubcuenta;
    }

    public String getFparticion() {
        return fparticion;
    }

    public void setFparticion(String fparticion) {
        this.fparticion = fparticion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }
}
