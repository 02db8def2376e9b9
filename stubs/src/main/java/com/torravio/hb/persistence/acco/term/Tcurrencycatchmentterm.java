// Stand-in for the platform: amount limits of a term product per currency, table TCURRENCYCATCHMENTTERM.
package com.torravio.hb.persistence.acco.term;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCURRENCYCATCHMENTTERM")
public class Tcurrencycatchmentterm extends PersistentBean {

    @EmbeddedId
    private TcurrencycatchmenttermKey pk;
    private BigDecimal montomaximo;
    private BigDecimal montominimo;
    private Integer versioncontrol;

    public Tcurrencycatchmentterm() {
    }

    public TcurrencycatchmenttermKey getPk() {
        return pk;
    }

    public void setPk(TcurrencycatchmenttermKey pk) {
        this.pk = pk;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public void setMontomaximo(BigDecimal montomaximo) {
        this.montomaximo = montomaximo;
    }

    public BigDecimal getMontominimo() {
        return montominimo;
    }

    public void setMontominimo(BigDecimal montominimo) {
        this.montominimo = montominimo;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
