// Stand-in for the platform: subaccount register of an account, table TSUBACCOUNTID.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSUBACCOUNTID")
public class Tsubaccountid extends PersistentBean {

    @EmbeddedId
    private TsubaccountidKey pk;

    public Tsubaccountid() {
    }

    public Tsubaccountid(TsubaccountidKey pk) {
        this.pk = pk;
    }

    public TsubaccountidKey getPk() {
        return pk;
    }

    public void setPk(TsubaccountidKey pk) {
        this.pk = pk;
    }
}
