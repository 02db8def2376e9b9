// Stand-in for the platform: accounts renewed by a solicitude (table TSOLICITUDRENOVACION).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDRENOVACION")
public class Trenovationsolicitude extends PersistentBean {
    @EmbeddedId
    private TrenovationsolicitudeKey pk;
    private BigDecimal montoarenovar;
    private BigDecimal montocapital;
    private BigDecimal montoincremento;
    private BigDecimal montodisminucion;

    public Trenovationsolicitude() {
    }

    public TrenovationsolicitudeKey getPk() { return pk; }
    public void setPk(TrenovationsolicitudeKey pk) { this.pk = pk; }
    public BigDecimal getMontoarenovar() { return montoarenovar; }
    public void setMontoarenovar(BigDecimal montoarenovar) { this.montoarenovar = montoarenovar; }
    public BigDecimal getMontocapital() { return montocapital; }
    public void setMontocapital(BigDecimal montocapital) { this.montocapital = montocapital; }
    public BigDecimal getMontoincremento() { return montoincremento; }
    public void setMontoincremento(BigDecimal montoincremento) { this.montoincremento = montoincremento; }
    public BigDecimal getMontodisminucion() { return montodisminucion; }
    public void setMontodisminucion(BigDecimal montodisminucion) { this.montodisminucion = montodisminucion; }
}
