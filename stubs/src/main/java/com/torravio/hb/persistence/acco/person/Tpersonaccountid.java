// Stand-in for the platform: register of the persons of an account, table TPERSONACCOUNTID.
package com.torravio.hb.persistence.acco.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPERSONACCOUNTID")
public class Tpersonaccountid extends PersistentBean {

    @EmbeddedId
    private TpersonaccountidKey pk;

    public Tpersonaccountid() {
    }

    public Tpersonaccountid(TpersonaccountidKey pk) {
        this.pk = pk;
    }

    public TpersonaccountidKey getPk() {
        return pk;
    }

    public void setPk(TpersonaccountidKey pk) {
        this.pk = pk;
    }
}
