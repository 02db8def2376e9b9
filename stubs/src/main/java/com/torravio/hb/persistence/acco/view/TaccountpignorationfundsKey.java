// Stand-in for the platform: composite key of Taccountpignorationfunds (ccuenta, fhasta, cpersona_compania, spignoracionfondos).
package com.torravio.hb.persistence.acco.view;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountpignorationfundsKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer spignoracionfondos;

    public TaccountpignorationfundsKey() {
    }

    public TaccountpignorationfundsKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, Integer spignoracionfondos) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.spignoracionfondos = spignoracionfondos;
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

    public Integer getSpignoracionfondos() {
        return spignoracionfondos;
    }

    public void setSpignoracionfondos(Integer spignoracionfondos) {
        this.spignoracionfondos = spignoracionfondos;
    }
}
