// Stand-in for the platform: effective rates of an account, table TEFFECTIVRATEACCOUNT.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TEFFECTIVRATEACCOUNT")
public class TeffectivRateAccount extends PersistentBean {

    @EmbeddedId
    private TeffectivRateAccountKey pk;
    private Timestamp fdesde;
    private BigDecimal tasaefectivaanual;
    private BigDecimal tasainternaretorno;

    public TeffectivRateAccount() {
    }

    public TeffectivRateAccount(TeffectivRateAccountKey pk, Timestamp fdesde, BigDecimal tasaefectivaanual, BigDecimal tasainternaretorno) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.tasaefectivaanual = tasaefectivaanual;
        this.tasainternaretorno = tasainternaretorno;
    }

    public TeffectivRateAccountKey getPk() {
        return pk;
    }

    public void setPk(TeffectivRateAccountKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getTasaefectivaanual() {
        return tasaefectivaanual;
    }

    public void setTasaefectivaanual(BigDecimal tasaefectivaanual) {
        this.tasaefectivaanual = tasaefectivaanual;
    }

    public BigDecimal getTasainternaretorno() {
        return tasainternaretorno;
    }

    public void setTasainternaretorno(BigDecimal tasainternaretorno) {
        this.tasainternaretorno = tasainternaretorno;
    }
}
