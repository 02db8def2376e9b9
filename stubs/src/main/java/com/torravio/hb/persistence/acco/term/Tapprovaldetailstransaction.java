// Stand-in for the platform: values changed by a transaction waiting for approval, table TAPROBACIONTRANSACCIONDETALLE.
package com.torravio.hb.persistence.acco.term;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TAPROBACIONTRANSACCIONDETALLE")
public class Tapprovaldetailstransaction extends PersistentBean {

    @EmbeddedId
    private TapprovaldetailstransactionKey pk;
    private Timestamp fdesde;
    private String nuevovalor;
    private String valoranterior;

    public Tapprovaldetailstransaction() {
    }

    public Tapprovaldetailstransaction(TapprovaldetailstransactionKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TapprovaldetailstransactionKey getPk() {
        return pk;
    }

    public void setPk(TapprovaldetailstransactionKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getNuevovalor() {
        return nuevovalor;
    }

    public void setNuevovalor(String nuevovalor) {
        this.nuevovalor = nuevovalor;
    }

    public String getValoranterior() {
        return valoranterior;
    }

    public void setValoranterior(String valoranterior) {
        this.valoranterior = valoranterior;
    }
}
