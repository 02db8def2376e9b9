// Stand-in for the platform: composite key of Tpersonaccountid (cpersona, ccuenta, cpersona_compania).
package com.torravio.hb.persistence.acco.person;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TpersonaccountidKey extends PersistentKey {

    private Integer cpersona;
    private String ccuenta;
    private Integer cpersona_compania;

    public TpersonaccountidKey() {
    }

    public TpersonaccountidKey(Integer cpersona, String ccuenta, Integer cpersona_compania) {
        this.cpersona = cpersona;
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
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
}
