// Stand-in for the platform: composite key of Taccountid (ccuenta, cpersona_compania).
package com.torravio.hb.persistence.acco;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TaccountidKey extends PersistentKey {

    private String ccuenta;
    private Integer cpersona_compania;

    public TaccountidKey() {
    }

    public TaccountidKey(String ccuenta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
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
