// Stand-in for the platform: value of each balance category in a quota, table TQUOTASCATEGORIESACCOUNT.
package com.torravio.hb.persistence.acco.loan;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TQUOTASCATEGORIESACCOUNT")
public class Tquotascategoriesaccount extends PersistentBean {

    @EmbeddedId
    private TquotascategoriesaccountKey pk;
    private Timestamp fdesde;
    private BigDecimal valorcategoria;
    private BigDecimal valordeudorcategoria;

    public Tquotascategoriesaccount() {
    }

    public Tquotascategoriesaccount(TquotascategoriesaccountKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TquotascategoriesaccountKey getPk() {
        return pk;
    }

    public void setPk(TquotascategoriesaccountKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getValorcategoria() {
        return valorcategoria;
    }

    public void setValorcategoria(BigDecimal valorcategoria) {
        this.valorcategoria = valorcategoria;
    }

    public BigDecimal getValordeudorcategoria() {
        return valordeudorcategoria;
    }

    public void setValordeudorcategoria(BigDecimal valordeudorcategoria) {
        this.valordeudorcategoria = valordeudorcategoria;
    }
}
