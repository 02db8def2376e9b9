// Stand-in for the platform: composite key of Taccountforpayment (ccuenta, fhasta, cpersona_compania, scuentapago).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountforpaymentKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer scuentapago;

    public TaccountforpaymentKey() {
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

    public Integer getScuentapago() {
        return scuentapago;
    }

    public void setScuentapago(Integer scuentapago) {
        this.scuentapago = scuentapago;
    }
}
