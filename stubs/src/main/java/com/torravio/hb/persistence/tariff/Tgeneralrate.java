// Stand-in for the platform: general rate tariff by amount and term (table TGENERALRATE).
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TGENERALRATE")
public class Tgeneralrate extends PersistentBean {
    @EmbeddedId
    private TgeneralrateKey pk;
    private BigDecimal montomaximo;
    private Integer plazomaximo;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tgeneralrate() {
    }

    public TgeneralrateKey getPk() { return pk; }
    public void setPk(TgeneralrateKey pk) { this.pk = pk; }
    public BigDecimal getMontomaximo() { return montomaximo; }
    public void setMontomaximo(BigDecimal montomaximo) { this.montomaximo = montomaximo; }
    public Integer getPlazomaximo() { return plazomaximo; }
    public void setPlazomaximo(Integer plazomaximo) { this.plazomaximo = plazomaximo; }
    public String getCtasareferencial() { return ctasareferencial; }
    public void setCtasareferencial(String ctasareferencial) { this.ctasareferencial = ctasareferencial; }
    public String getRelacionmatematica() { return relacionmatematica; }
    public void setRelacionmatematica(String relacionmatematica) { this.relacionmatematica = relacionmatematica; }
    public BigDecimal getMargen() { return margen; }
    public void setMargen(BigDecimal margen) { this.margen = margen; }
}
