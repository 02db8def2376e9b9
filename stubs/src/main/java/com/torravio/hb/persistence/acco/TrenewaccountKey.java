// Stand-in for the platform: composite key of Trenewaccount (ccuenta, fhasta, cpersona_compania, ccuenta_renovar).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TrenewaccountKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String ccuenta_renovar;

    public TrenewaccountKey() {
    }

    public TrenewaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, String ccuenta_renovar) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.ccuenta_renovar = ccuenta_renovar;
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

    public String getCcuenta_renovar() {
        return ccuenta_renovar;
    }

    public void setCcuenta_renovar(String ccuenta_renovar) {
        this.ccuenta_renovar = ccuenta_renovar;
    }
}
