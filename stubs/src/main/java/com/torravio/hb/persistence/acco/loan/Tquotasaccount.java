// Stand-in for the platform: quotas (installments) of an account, table TCUENTACUOTAS.
package com.torravio.hb.persistence.acco.loan;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTACUOTAS")
public class Tquotasaccount extends PersistentBean {

    @EmbeddedId
    private TquotasaccountKey pk;
    private BigDecimal acciones;
    private BigDecimal capital;
    private BigDecimal capitalreducido;
    private BigDecimal cargo;
    private String cmoneda;
    private BigDecimal comision;
    private String estatuspago;
    private Date fabono;
    private Timestamp fdesde;
    private Date fpago;
    private Date fvencimiento;
    private BigDecimal interes;
    private Integer numerodiascalendario;
    private Integer numerodiasprovision;
    private String numeromensaje;
    private String numeromensaje_caducidad;
    private BigDecimal seguro;
    private Integer versioncontrol;

    public Tquotasaccount() {
    }

    public Tquotasaccount(TquotasaccountKey pk, Integer numerodiasprovision, Integer numerodiascalendario, String cmoneda, Timestamp fdesde, String numeromensaje) {
        this.pk = pk;
        this.numerodiasprovision = numerodiasprovision;
        this.numerodiascalendario = numerodiascalendario;
        this.cmoneda = cmoneda;
        this.fdesde = fdesde;
        this.numeromensaje = numeromensaje;
    }

    public TquotasaccountKey getPk() {
        return pk;
    }

    public void setPk(TquotasaccountKey pk) {
        this.pk = pk;
    }

    public BigDecimal getAcciones() {
        return acciones;
    }

    public void setAcciones(BigDecimal acciones) {
        this.acciones = acciones;
    }

    public BigDecimal getCapital() {
        return capital;
    }

    public void setCapital(BigDecimal capital) {
        this.capital = capital;
    }

    public BigDecimal getCapitalreducido() {
        return capitalreducido;
    }

    public void setCapitalreducido(BigDecimal capitalreducido) {
        this.capitalreducido = capitalreducido;
    }

    public BigDecimal getCargo() {
        return cargo;
    }

    public void setCargo(BigDecimal cargo) {
        this.cargo = cargo;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getComision() {
        return comision;
    }

    public void setComision(BigDecimal comision) {
        this.comision = comision;
    }

    public String getEstatuspago() {
        return estatuspago;
    }

    public void setEstatuspago(String estatuspago) {
        this.estatuspago = estatuspago;
    }

    public Date getFabono() {
        return fabono;
    }

    public void setFabono(Date fabono) {
        this.fabono = fabono;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFpago() {
        return fpago;
    }

    public void setFpago(Date fpago) {
        this.fpago = fpago;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public BigDecimal getInteres() {
        return interes;
    }

    public void setInteres(BigDecimal interes) {
        this.interes = interes;
    }

    public Integer getNumerodiascalendario() {
        return numerodiascalendario;
    }

    public void setNumerodiascalendario(Integer numerodiascalendario) {
        this.numerodiascalendario = numerodiascalendario;
    }

    public Integer getNumerodiasprovision() {
        return numerodiasprovision;
    }

    public void setNumerodiasprovision(Integer numerodiasprovision) {
        this.numerodiasprovision = numerodiasprovision;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public String getNumeromensaje_caducidad() {
        return numeromensaje_caducidad;
    }

    public void setNumeromensaje_caducidad(String numeromensaje_caducidad) {
        this.numeromensaje_caducidad = numeromensaje_caducidad;
    }

    public BigDecimal getSeguro() {
        return seguro;
    }

    public void setSeguro(BigDecimal seguro) {
        this.seguro = seguro;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
