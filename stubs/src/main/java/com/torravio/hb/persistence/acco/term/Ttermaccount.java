// Stand-in for the platform: term deposit data of an account, one row per version (FHASTA 2999-12-31 marks the current one), table TCUENTAPLAZO.
package com.torravio.hb.persistence.acco.term;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTAPLAZO")
public class Ttermaccount extends PersistentBean {

    @EmbeddedId
    private TtermaccountKey pk;
    private String cbasecalculo;
    private Integer cfrecuencia_capital;
    private Integer cfrecuencia_interes;
    private Integer cfrecuencia_reajuste;
    private String ctipocuota;
    private String depositocheques;
    private Integer diadepago;
    private String documentonegociable;
    private Timestamp fdesde;
    private Date fproximoreajuste;
    private String fusion;
    private Date fvencimiento;
    private String mantienetasa;
    private BigDecimal monto;
    private BigDecimal montocheques;
    private BigDecimal montodebito;
    private BigDecimal montoefectivo;
    private BigDecimal montoinicial;
    private BigDecimal montotarifado;
    private BigDecimal montotransferencias;
    private Integer numerocuoasinteres;
    private Integer numerocuotascapital;
    private String numeromensaje;
    private Integer numerorenovacion;
    private Integer numerovecesarenovar;
    private String permitefusion;
    private String permiteprecancelacion;
    private Integer plazo;
    private String renovacionautomatica;
    private String renovaintereses;
    private String tasaanticipada;
    private BigDecimal tasaefectiva;
    private String tasareajustable;
    private String tasavariable;
    private Integer versioncontrol;

    public Ttermaccount() {
    }

    public Ttermaccount(TtermaccountKey pk, Integer numerorenovacion, Timestamp fdesde, BigDecimal monto, Integer plazo) {
        this.pk = pk;
        this.numerorenovacion = numerorenovacion;
        this.fdesde = fdesde;
        this.monto = monto;
        this.plazo = plazo;
    }

    public TtermaccountKey getPk() {
        return pk;
    }

    public void setPk(TtermaccountKey pk) {
        this.pk = pk;
    }

    public String getCbasecalculo() {
        return cbasecalculo;
    }

    public void setCbasecalculo(String cbasecalculo) {
        this.cbasecalculo = cbasecalculo;
    }

    public Integer getCfrecuencia_capital() {
        return cfrecuencia_capital;
    }

    public void setCfrecuencia_capital(Integer cfrecuencia_capital) {
        this.cfrecuencia_capital = cfrecuencia_capital;
    }

    public Integer getCfrecuencia_interes() {
        return cfrecuencia_interes;
    }

    public void setCfrecuencia_interes(Integer cfrecuencia_interes) {
        this.cfrecuencia_interes = cfrecuencia_interes;
    }

    public Integer getCfrecuencia_reajuste() {
        return cfrecuencia_reajuste;
    }

    public void setCfrecuencia_reajuste(Integer cfrecuencia_reajuste) {
        this.cfrecuencia_reajuste = cfrecuencia_reajuste;
    }

    public String getCtipocuota() {
        return ctipocuota;
    }

    public void setCtipocuota(String ctipocuota) {
        this.ctipocuota = ctipocuota;
    }

    public String getDepositocheques() {
        return depositocheques;
    }

    public void setDepositocheques(String depositocheques) {
        this.depositocheques = depositocheques;
    }

    public Integer getDiadepago() {
        return diadepago;
    }

    public void setDiadepago(Integer diadepago) {
        this.diadepago = diadepago;
    }

    public String getDocumentonegociable() {
        return documentonegociable;
    }

    public void setDocumentonegociable(String documentonegociable) {
        this.documentonegociable = documentonegociable;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFproximoreajuste() {
        return fproximoreajuste;
    }

    public void setFproximoreajuste(Date fproximoreajuste) {
        this.fproximoreajuste = fproximoreajuste;
    }

    public String getFusion() {
        return fusion;
    }

    public void setFusion(String fusion) {
        this.fusion = fusion;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public String getMantienetasa() {
        return mantienetasa;
    }

    public void setMantienetasa(String mantienetasa) {
        this.mantienetasa = mantienetasa;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public BigDecimal getMontocheques() {
        return montocheques;
    }

    public void setMontocheques(BigDecimal montocheques) {
        this.montocheques = montocheques;
    }

    public BigDecimal getMontodebito() {
        return montodebito;
    }

    public void setMontodebito(BigDecimal montodebito) {
        this.montodebito = montodebito;
    }

    public BigDecimal getMontoefectivo() {
        return montoefectivo;
    }

    public void setMontoefectivo(BigDecimal montoefectivo) {
        this.montoefectivo = montoefectivo;
    }

    public BigDecimal getMontoinicial() {
        return montoinicial;
    }

    public void setMontoinicial(BigDecimal montoinicial) {
        this.montoinicial = montoinicial;
    }

    public BigDecimal getMontotarifado() {
        return montotarifado;
    }

    public void setMontotarifado(BigDecimal montotarifado) {
        this.montotarifado = montotarifado;
    }

    public BigDecimal getMontotransferencias() {
        return montotransferencias;
    }

    public void setMontotransferencias(BigDecimal montotransferencias) {
        this.montotransferencias = montotransferencias;
    }

    public Integer getNumerocuoasinteres() {
        return numerocuoasinteres;
    }

    public void setNumerocuoasinteres(Integer numerocuoasinteres) {
        this.numerocuoasinteres = numerocuoasinteres;
    }

    public Integer getNumerocuotascapital() {
        return numerocuotascapital;
    }

    public void setNumerocuotascapital(Integer numerocuotascapital) {
        this.numerocuotascapital = numerocuotascapital;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getNumerorenovacion() {
        return numerorenovacion;
    }

    public void setNumerorenovacion(Integer numerorenovacion) {
        this.numerorenovacion = numerorenovacion;
    }

    public Integer getNumerovecesarenovar() {
        return numerovecesarenovar;
    }

    public void setNumerovecesarenovar(Integer numerovecesarenovar) {
        this.numerovecesarenovar = numerovecesarenovar;
    }

    public String getPermitefusion() {
        return permitefusion;
    }

    public void setPermitefusion(String permitefusion) {
        this.permitefusion = permitefusion;
    }

    public String getPermiteprecancelacion() {
        return permiteprecancelacion;
    }

    public void setPermiteprecancelacion(String permiteprecancelacion) {
        this.permiteprecancelacion = permiteprecancelacion;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer plazo) {
        this.plazo = plazo;
    }

    public String getRenovacionautomatica() {
        return renovacionautomatica;
    }

    public void setRenovacionautomatica(String renovacionautomatica) {
        this.renovacionautomatica = renovacionautomatica;
    }

    public String getRenovaintereses() {
        return renovaintereses;
    }

    public void setRenovaintereses(String renovaintereses) {
        this.renovaintereses = renovaintereses;
    }

    public String getTasaanticipada() {
        return tasaanticipada;
    }

    public void setTasaanticipada(String tasaanticipada) {
        this.tasaanticipada = tasaanticipada;
    }

    public BigDecimal getTasaefectiva() {
        return tasaefectiva;
    }

    public void setTasaefectiva(BigDecimal tasaefectiva) {
        this.tasaefectiva = tasaefectiva;
    }

    public String getTasareajustable() {
        return tasareajustable;
    }

    public void setTasareajustable(String tasareajustable) {
        this.tasareajustable = tasareajustable;
    }

    public String getTasavariable() {
        return tasavariable;
    }

    public void setTasavariable(String tasavariable) {
        this.tasavariable = tasavariable;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
