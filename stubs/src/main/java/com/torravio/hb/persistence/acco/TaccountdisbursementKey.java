// Stand-in for the platform: composite key of Taccountdisbursement (ccuenta, fevento, fhasta, cpersona_compania, scuentadesembolso).
package com.torravio.hb.persistence.acco;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountdisbursementKey extends PersistentKey {

    private String ccuenta;
    private Date fevento;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer scuentadesembolso;

    public TaccountdisbursementKey() {
    }

    public TaccountdisbursementKey(String ccuenta, Date fevento, Timestamp fhasta, Integer cpersona_compania, Integer scuentadesembolso) {
        this.ccuenta = ccuenta;
        this.fevento = fevento;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.scuentadesembolso = scuentadesembolso;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Date getFevento() {
        return fevento;
    }

    public void setFevento(Date fevento) {
        this.fevento = fevento;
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

    public Integer getScuentadesembolso() {
        return scuentadesembolso;
    }

    public void setScuentadesembolso(Integer scuentadesembolso) {
        this.scuentadesembolso = scuentadesembolso;
    }
}
