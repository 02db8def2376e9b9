// Stand-in for the platform: composite key of Tapprovaldetailstransaction (ccuenta, fingreso, cpersona_compania, csubsistema_transaccion, ctransaccion, campobase, versiontransaccion, fhasta).
package com.torravio.hb.persistence.acco.term;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TapprovaldetailstransactionKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fingreso;
    private Integer cpersona_compania;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String campobase;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TapprovaldetailstransactionKey() {
    }

    public TapprovaldetailstransactionKey(String ccuenta, Timestamp fingreso, Integer cpersona_compania, String csubsistema_transaccion, String ctransaccion, String campobase, String versiontransaccion, Timestamp fhasta) {
        this.ccuenta = ccuenta;
        this.fingreso = fingreso;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.campobase = campobase;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Timestamp getFingreso() {
        return fingreso;
    }

    public void setFingreso(Timestamp fingreso) {
        this.fingreso = fingreso;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String csubsistema_transaccion) {
        this.csubsistema_transaccion = csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getCampobase() {
        return campobase;
    }

    public void setCampobase(String campobase) {
        this.campobase = campobase;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
