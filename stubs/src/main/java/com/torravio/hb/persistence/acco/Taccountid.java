// Stand-in for the platform: account number register, table TACCOUNTID.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTID")
public class Taccountid extends PersistentBean {

    @EmbeddedId
    private TaccountidKey pk;
    private String ctipocuenta;

    public Taccountid() {
    }

    public Taccountid(TaccountidKey pk, String ctipocuenta) {
        this.pk = pk;
        this.ctipocuenta = ctipocuenta;
    }

    public TaccountidKey getPk() {
        return pk;
    }

    public void setPk(TaccountidKey pk) {
        this.pk = pk;
    }

    public String getCtipocuenta() {
        return ctipocuenta;
    }

    public void setCtipocuenta(String ctipocuenta) {
        this.ctipocuenta = ctipocuenta;
    }
}
