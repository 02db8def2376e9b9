// Stand-in for the platform: quota table of a solicitude (table TSOLICITUDCUOTAS).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDCUOTAS")
public class Tquotasolicitude extends PersistentBean {
    @EmbeddedId
    private TquotasolicitudeKey pk;
    private String cmoneda;
    private Date fvencimiento;
    private Integer numerodiasprovision;
    private Integer numerodiascalendario;
    private BigDecimal capital;
    private BigDecimal capitalreducido;
    private BigDecimal interes;
    private BigDecimal comision;
    private BigDecimal cargo;
    private BigDecimal seguro;
    private BigDecimal acciones;

    public Tquotasolicitude() {
    }

    public TquotasolicitudeKey getPk() { return pk; }
    public void setPk(TquotasolicitudeKey pk) { this.pk = pk; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public Date getFvencimiento() { return fvencimiento; }
    public void setFvencimiento(Date fvencimiento) { this.fvencimiento = fvencimiento; }
    public Integer getNumerodiasprovision() { return numerodiasprovision; }
    public void setNumerodiasprovision(Integer numerodiasprovision) { this.numerodiasprovision = numerodiasprovision; }
    public Integer getNumerodiascalendario() { return numerodiascalendario; }
    public void setNumerodiascalendario(Integer numerodiascalendario) { this.numerodiascalendario = numerodiascalendario; }
    public BigDecimal getCapital() { return capital; }
    public void setCapital(BigDecimal capital) { this.capital = capital; }
    public BigDecimal getCapitalreducido() { return capitalreducido; }
    public void setCapitalreducido(BigDecimal capitalreducido) { this.capitalreducido = capitalreducido; }
    public BigDecimal getInteres() { return interes; }
    public void setInteres(BigDecimal interes) { this.interes = interes; }
    public BigDecimal getComision() { return comision; }
    public void setComision(BigDecimal comision) { this.comision = comision; }
    public BigDecimal getCargo() { return cargo; }
    public void setCargo(BigDecimal cargo) { this.cargo = cargo; }
    public BigDecimal getSeguro() { return seguro; }
    public void setSeguro(BigDecimal seguro) { this.seguro = seguro; }
    public BigDecimal getAcciones() { return acciones; }
    public void setAcciones(BigDecimal acciones) { this.acciones = acciones; }
}
