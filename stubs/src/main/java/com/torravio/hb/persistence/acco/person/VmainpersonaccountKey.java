// Stand-in for the platform: composite key of Vmainpersonaccount (ccuenta, csubsistema).
package com.torravio.hb.persistence.acco.person;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class VmainpersonaccountKey extends PersistentKey {

    private String ccuenta;
    private String csubsistema;

    public VmainpersonaccountKey() {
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
}
