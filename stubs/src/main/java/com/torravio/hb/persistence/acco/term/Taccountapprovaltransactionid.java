// Stand-in for the platform: register of the transactions waiting for approval, table TACCOUNTAPPROVALTRANSACTIONID.
package com.torravio.hb.persistence.acco.term;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTAPPROVALTRANSACTIONID")
public class Taccountapprovaltransactionid extends PersistentBean {

    @EmbeddedId
    private TaccountapprovaltransactionidKey pk;

    public Taccountapprovaltransactionid() {
    }

    public Taccountapprovaltransactionid(TaccountapprovaltransactionidKey pk) {
        this.pk = pk;
    }

    public TaccountapprovaltransactionidKey getPk() {
        return pk;
    }

    public void setPk(TaccountapprovaltransactionidKey pk) {
        this.pk = pk;
    }
}
