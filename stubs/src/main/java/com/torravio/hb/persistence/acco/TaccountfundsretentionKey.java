// Stand-in for the platform: composite key of Taccountfundsretention (ccuenta, cpersona_compania, numerodocumento, numerooficio, sretencion, fhasta).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountfundsretentionKey extends PersistentKey {

    private String ccuenta;
    private Integer cpersona_compania;
    private String numerodocumento;
    private String numerooficio;
    private Integer sretencion;
    private Timestamp fhasta;

    public TaccountfundsretentionKey() {
    }

    public TaccountfundsretentionKey(String ccuenta, Integer cpersona_compania, String numerodocumento, String numerooficio, Integer sretencion, Timestamp fhasta) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.numerooficio = numerooficio;
        this.sretencion = sretencion;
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

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getNumerooficio() {
        return numerooficio;
    }

    public void setNumerooficio(String numerooficio) {
        this.numerooficio = numerooficio;
    }

    public Integer getSretencion() {
        return sretencion;
    }

    public void setSretencion(Integer sretencion) {
        this.sretencion = sretencion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
