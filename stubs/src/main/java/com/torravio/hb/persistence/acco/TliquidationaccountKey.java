// Stand-in for the platform: composite key of Tliquidationaccount (ccuenta, fhasta, cpersona_compania, sliquidacion).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TliquidationaccountKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer sliquidacion;

    public TliquidationaccountKey() {
    }

    public TliquidationaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, Integer sliquidacion) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.sliquidacion = sliquidacion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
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

    public Integer getSliquidacion() {
        return sliquidacion;
    }

    public void setSliquidacion(Integer sliquidacion) {
        this.sliquidacion = sliquidacion;
    }
}
