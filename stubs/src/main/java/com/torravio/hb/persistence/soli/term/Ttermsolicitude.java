// Stand-in for the platform: term-deposit data of a solicitude (table TSOLICITUDPLAZO).
package com.torravio.hb.persistence.soli.term;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDPLAZO")
public class Ttermsolicitude extends PersistentBean {
    @EmbeddedId
    private TtermsolicitudeKey pk;
    private BigDecimal monto;
    private BigDecimal montoinicial;
    private BigDecimal montotarifado;
    private BigDecimal montocheques;
    private BigDecimal montodebito;
    private BigDecimal montoefectivo;
    private BigDecimal montotransferencias;
    private Integer plazo;
    private Date fvencimiento;
    private String cbasecalculo;
    private Integer cfrecuencia_capital;
    private Integer cfrecuencia_interes;
    private Integer cfrecuencia_reajuste;
    private String ctipocuota;
    private Integer diadepago;
    private Integer numerocuoasinteres;
    private Integer numerocuotascapital;
    private Integer numerorenovacion;
    private BigDecimal tasaefectiva;
    private String tasaanticipada;
    private String tasareajustable;
    private String tasavariable;
    private String mantienetasa;
    private String renovacionautomatica;
    private String renovaintereses;
    private String depositocheques;
    private String documentonegociable;
    private String fusion;
    private String ajustecuota;
    private Integer diasefectivos;
    private Date fefectiva;
    private Integer numerocuotas;

    public Ttermsolicitude() {
    }

    public TtermsolicitudeKey getPk() { return pk; }
    public void setPk(TtermsolicitudeKey pk) { this.pk = pk; }
    public BigDecimal getMonto() { return monto; }
    public void setMonto(BigDecimal monto) { this.monto = monto; }
    public BigDecimal getMontoinicial() { return montoinicial; }
    public void setMontoinicial(BigDecimal montoinicial) { this.montoinicial = montoinicial; }
    public BigDecimal getMontotarifado() { return montotarifado; }
    public void setMontotarifado(BigDecimal montotarifado) { this.montotarifado = montotarifado; }
    public BigDecimal getMontocheques() { return montocheques; }
    public void setMontocheques(BigDecimal montocheques) { this.montocheques = montocheques; }
    public BigDecimal getMontodebito() { return montodebito; }
    public void setMontodebito(BigDecimal montodebito) { this.montodebito = montodebito; }
    public BigDecimal getMontoefectivo() { return montoefectivo; }
    public void setMontoefectivo(BigDecimal montoefectivo) { this.montoefectivo = montoefectivo; }
    public BigDecimal getMontotransferencias() { return montotransferencias; }
    public void setMontotransferencias(BigDecimal montotransferencias) { this.montotransferencias = montotransferencias; }
    public Integer getPlazo() { return plazo; }
    public void setPlazo(Integer plazo) { this.plazo = plazo; }
    public Date getFvencimiento() { return fvencimiento; }
    public void setFvencimiento(Date fvencimiento) { this.fvencimiento = fvencimiento; }
    public String getCbasecalculo() { return cbasecalculo; }
    public void setCbasecalculo(String cbasecalculo) { this.cbasecalculo = cbasecalculo; }
    public Integer getCfrecuencia_capital() { return cfrecuencia_capital; }
    public void setCfrecuencia_capital(Integer cfrecuencia_capital) { this.cfrecuencia_capital = cfrecuencia_capital; }
    public Integer getCfrecuencia_interes() { return cfrecuencia_interes; }
    public void setCfrecuencia_interes(Integer cfrecuencia_interes) { this.cfrecuencia_interes = cfrecuencia_interes; }
    public Integer getCfrecuencia_reajuste() { return cfrecuencia_reajuste; }
    public void setCfrecuencia_reajuste(Integer cfrecuencia_reajuste) { this.cfrecuencia_reajuste = cfrecuencia_reajuste; }
    public String getCtipocuota() { return ctipocuota; }
    public void setCtipocuota(String ctipocuota) { this.ctipocuota = ctipocuota; }
    public Integer getDiadepago() { return diadepago; }
    public void setDiadepago(Integer diadepago) { this.diadepago = diadepago; }
    public Integer getNumerocuoasinteres() { return numerocuoasinteres; }
    public void setNumerocuoasinteres(Integer numerocuoasinteres) { this.numerocuoasinteres = numerocuoasinteres; }
    public Integer getNumerocuotascapital() { return numerocuotascapital; }
    public void setNumerocuotascapital(Integer numerocuotascapital) { this.numerocuotascapital = numerocuotascapital; }
    public Integer getNumerorenovacion() { return numerorenovacion; }
    public void setNumerorenovacion(Integer numerorenovacion) { this.numerorenovacion = numerorenovacion; }
    public BigDecimal getTasaefectiva() { return tasaefectiva; }
    public void setTasaefectiva(BigDecimal tasaefectiva) { this.tasaefectiva = tasaefectiva; }
    public String getTasaanticipada() { return tasaanticipada; }
    public void setTasaanticipada(String tasaanticipada) { this.tasaanticipada = tasaanticipada; }
    public String getTasareajustable() { return tasareajustable; }
    public void setTasareajustable(String tasareajustable) { this.tasareajustable = tasareajustable; }
    public String getTasavariable() { return tasavariable; }
    public void setTasavariable(String tasavariable) { this.tasavariable = tasavariable; }
    public String getMantienetasa() { return mantienetasa; }
    public void setMantienetasa(String mantienetasa) { this.mantienetasa = mantienetasa; }
    public String getRenovacionautomatica() { return renovacionautomatica; }
    public void setRenovacionautomatica(String renovacionautomatica) { this.renovacionautomatica = renovacionautomatica; }
    public String getRenovaintereses() { return renovaintereses; }
    public void setRenovaintereses(String renovaintereses) { this.renovaintereses = renovaintereses; }
    public String getDepositocheques() { return depositocheques; }
    public void setDepositocheques(String depositocheques) { this.depositocheques = depositocheques; }
    public String getDocumentonegociable() { return documentonegociable; }
    public void setDocumentonegociable(String documentonegociable) { this.documentonegociable = documentonegociable; }
    public String getFusion() { return fusion; }
    public void setFusion(String fusion) { this.fusion = fusion; }
    public String getAjustecuota() { return ajustecuota; }
    public void setAjustecuota(String ajustecuota) { this.ajustecuota = ajustecuota; }
    public Integer getDiasefectivos() { return diasefectivos; }
    public void setDiasefectivos(Integer diasefectivos) { this.diasefectivos = diasefectivos; }
    public Date getFefectiva() { return fefectiva; }
    public void setFefectiva(Date fefectiva) { this.fefectiva = fefectiva; }
    public Integer getNumerocuotas() { return numerocuotas; }
    public void setNumerocuotas(Integer numerocuotas) { this.numerocuotas = numerocuotas; }
}
