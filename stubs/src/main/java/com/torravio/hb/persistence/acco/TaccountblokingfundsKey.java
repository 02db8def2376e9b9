// Stand-in for the platform: composite key of Taccountblokingfunds (ccuenta, cpersona_compania, sbloqueofondos, fhasta).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountblokingfundsKey extends PersistentKey {

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer sbloqueofondos;
    private Timestamp fhasta;

    public TaccountblokingfundsKey() {
    }

    public TaccountblokingfundsKey(String ccuenta, Integer cpersona_compania, Integer sbloqueofondos, Timestamp fhasta) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
        this.sbloqueofondos = sbloqueofondos;
        this.fhasta = fhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getSbloqueofondos() {
        return sbloqueofondos;
    }

    public void setSbloqueofondos(Integer sbloqueofondos) {
        this.sbloqueofondos = sbloqueofondos;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
