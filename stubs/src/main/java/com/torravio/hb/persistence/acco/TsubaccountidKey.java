// Stand-in for the platform: composite key of Tsubaccountid (ccuenta, cpersona_compania, subcuenta).
package com.torravio.hb.persistence.acco;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsubaccountidKey extends PersistentKey {

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer subcuenta;

    public TsubaccountidKey() {
    }

    public TsubaccountidKey(String ccuenta, Integer cpersona_compania, Integer subcuenta) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
        this.subcuenta = subcuenta;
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

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer subcuenta) {
        this.subcuenta = subcuenta;
    }
}
