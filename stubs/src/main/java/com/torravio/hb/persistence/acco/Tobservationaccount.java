// Stand-in for the platform: operative observations of an account, table TOBSERVATIONACCOUNT.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TOBSERVATIONACCOUNT")
public class Tobservationaccount extends PersistentBean {

    @EmbeddedId
    private TobservationaccountKey pk;
    private String observacionesoperativas;

    public Tobservationaccount() {
    }

    public TobservationaccountKey getPk() {
        return pk;
    }

    public void setPk(TobservationaccountKey pk) {
        this.pk = pk;
    }

    public String getObservacionesoperativas() {
        return observacionesoperativas;
    }

    public void setObservacionesoperativas(String observacionesoperativas) {
        this.observacionesoperativas = observacionesoperativas;
    }
}
