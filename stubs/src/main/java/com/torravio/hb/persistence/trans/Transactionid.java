// Stand-in for the platform: a transaction of a subsystem (table TSUBSISTEMATRANSACCIONESID).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONESID")
public class Transactionid extends PersistentBean {
    @EmbeddedId
    private TransactionidKey pk;
    private String origendestino;

    public Transactionid() {
    }

    public TransactionidKey getPk() { return pk; }
    public void setPk(TransactionidKey pk) { this.pk = pk; }
    public String getOrigendestino() { return origendestino; }
    public void setOrigendestino(String origendestino) { this.origendestino = origendestino; }
}
