// Stand-in for the platform: composite key of Taccountapprovaltransactionid (ccuenta, fingreso, cpersona_compania, csubsistema_transaccion, ctransaccion, versiontransaccion).
package com.torravio.hb.persistence.acco.term;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountapprovaltransactionidKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fingreso;
    private Integer cpersona_compania;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;

    public TaccountapprovaltransactionidKey() {
    }

    public TaccountapprovaltransactionidKey(String ccuenta, Timestamp fingreso, Integer cpersona_compania, String csubsistema_transaccion, String ctransaccion, String versiontransaccion) {
        this.ccuenta = ccuenta;
        this.fingreso = fingreso;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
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

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }
}
