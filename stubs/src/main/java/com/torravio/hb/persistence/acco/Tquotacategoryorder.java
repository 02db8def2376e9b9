// Stand-in for the platform: order in which quota categories are paid, table TQUOTACATEGORYORDER.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TQUOTACATEGORYORDER")
public class Tquotacategoryorder extends PersistentBean {

    @EmbeddedId
    private TquotacategoryorderKey pk;
    private Integer orden;

    public Tquotacategoryorder() {
    }

    public TquotacategoryorderKey getPk() {
        return pk;
    }

    public void setPk(TquotacategoryorderKey pk) {
        this.pk = pk;
    }

    public Integer getOrden() {
        return orden;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }
}
