// Stand-in for the platform: composite key of Tobservationaccount (ccuenta, cpersona_compania, sobservacion, fhasta).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TobservationaccountKey extends PersistentKey {

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer sobservacion;
    private Timestamp fhasta;

    public TobservationaccountKey() {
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

    public Integer getSobservacion() {
        return sobservacion;
    }

    public void setSobservacion(Integer sobservacion) {
        this.sobservacion = sobservacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
