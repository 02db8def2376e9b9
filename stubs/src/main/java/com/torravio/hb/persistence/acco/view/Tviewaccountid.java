// Stand-in for the platform: demand (view) account register, table TVIEWACCOUNTID.
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TVIEWACCOUNTID")
public class Tviewaccountid extends PersistentBean {

    @EmbeddedId
    private TviewaccountidKey pk;

    public Tviewaccountid() {
    }

    public Tviewaccountid(TviewaccountidKey pk) {
        this.pk = pk;
    }

    public TviewaccountidKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountidKey pk) {
        this.pk = pk;
    }
}
