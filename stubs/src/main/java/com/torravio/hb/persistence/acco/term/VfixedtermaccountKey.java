// Stand-in for the platform: composite key of Vfixedtermaccount (ccuenta, csubsistema, cpersona, cpersona_compania).
package com.torravio.hb.persistence.acco.term;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class VfixedtermaccountKey extends PersistentKey {

    private String ccuenta;
    private String csubsistema;
    private Integer cpersona;
    private Integer cpersona_compania;

    public VfixedtermaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }
}
