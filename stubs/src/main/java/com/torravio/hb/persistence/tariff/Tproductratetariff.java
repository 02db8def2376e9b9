// Stand-in for the platform: product rate tariff by amount and term (table TPRODUCTRATETARIFF).
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPRODUCTRATETARIFF")
public class Tproductratetariff extends PersistentBean {
    @EmbeddedId
    private TproductratetariffKey pk;
    private BigDecimal montomaximo;
    private Integer plazomaximo;
    private Integer cfrecuencia_interes;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tproductratetariff() {
    }

    public TproductratetariffKey getPk() { return pk; }
    public void setPk(TproductratetariffKey pk) { this.pk = pk; }
    public BigDecimal getMontomaximo() { return montomaximo; }
    public void setMontomaximo(BigDecimal montomaximo) { this.montomaximo = montomaximo; }
    public Integer getPlazomaximo() { return plazomaximo; }
    public void setPlazomaximo(Integer plazomaximo) { this.plazomaximo = plazomaximo; }
    public Integer getCfrecuencia_interes() { return cfrecuencia_interes; }
    public void setCfrecuencia_interes(Integer cfrecuencia_interes) { this.cfrecuencia_interes = cfrecuencia_interes; }
    public String getCtasareferencial() { return ctasareferencial; }
    public void setCtasareferencial(String ctasareferencial) { this.ctasareferencial = ctasareferencial; }
    public String getRelacionmatematica() { return relacionmatematica; }
    public void setRelacionmatematica(String relacionmatematica) { this.relacionmatematica = relacionmatematica; }
    public BigDecimal getMargen() { return margen; }
    public void setMargen(BigDecimal margen) { this.margen = margen; }
}
