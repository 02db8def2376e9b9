// Stand-in for the platform: conditions agreed for the renewal of a term account, table TRENEWCONDITIONSTERMACCOUNT.
package com.torravio.hb.persistence.acco.term;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TRENEWCONDITIONSTERMACCOUNT")
public class Trenewconditionstermaccount extends PersistentBean {

    @EmbeddedId
    private TrenewconditionstermaccountKey pk;
    private String cbasecalculo;
    private Integer cfrecuencia_capital;
    private Integer cfrecuencia_interes;
    private Integer cfrecuencia_reajuste;
    private String ctipocuota;
    private String cusuario_modificacion;
    private Integer diadepago;
    private Timestamp fdesde;
    private BigDecimal monto;
    private Integer numerocuoasinteres;
    private Integer numerocuotascapital;
    private String numeromensaje;
    private Integer numerorenovacion;
    private Integer plazo;
    private String tasareajustable;
    private String tasavariable;

    public Trenewconditionstermaccount() {
    }

    public Trenewconditionstermaccount(TrenewconditionstermaccountKey pk, Integer numerorenovacion, Timestamp fdesde, BigDecimal monto, Integer plazo) {
        this.pk = pk;
        this.numerorenovacion = numerorenovacion;
        this.fdesde = fdesde;
        this.monto = monto;
        this.plazo = plazo;
    }

    public TrenewconditionstermaccountKey getPk() {
        return pk;
    }

    public void setPk(TrenewconditionstermaccountKey pk) {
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

    public String getCusuario_modificacion() {
        return cusuario_modificacion;
    }

    public void setCusuario_modificacion(String cusuario_modificacion) {
        this.cusuario_modificacion = cusuario_modificacion;
    }

    public Integer getDiadepago() {
        return diadepago;
    }

    public void setDiadepago(Integer diadepago) {
        this.diadepago = diadepago;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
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

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer plazo) {
        this.plazo = plazo;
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
}
