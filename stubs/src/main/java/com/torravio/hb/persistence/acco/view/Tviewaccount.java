// Stand-in for the platform: demand (view) account data, table TVIEWACCOUNT.
package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TVIEWACCOUNT")
public class Tviewaccount extends PersistentBean {

    @EmbeddedId
    private TviewaccountKey pk;
    private String capitalizaencorte;
    private String cbasecalculoactiva;
    private String cbasecalculopasiva;
    private Integer cfrecuencia_corte;
    private Integer coficina;
    private Integer csucursal;
    private String cusuario_ingreso;
    private BigDecimal depositoinicial;
    private Integer diacorte;
    private String estadocuenta;
    private Timestamp fdesde;
    private String liberavencimiento;
    private String menordeedad;
    private Integer plazo;
    private String requieresubcuenta;
    private String retenerestadocuenta;
    private String sobrecheques;
    private String sobregirocontratado;
    private String sobregiroocasional;
    private String transaccional;

    public Tviewaccount() {
    }

    public Tviewaccount(TviewaccountKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TviewaccountKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountKey pk) {
        this.pk = pk;
    }

    public String getCapitalizaencorte() {
        return capitalizaencorte;
    }

    public void setCapitalizaencorte(String capitalizaencorte) {
        this.capitalizaencorte = capitalizaencorte;
    }

    public String getCbasecalculoactiva() {
        return cbasecalculoactiva;
    }

    public void setCbasecalculoactiva(String cbasecalculoactiva) {
        this.cbasecalculoactiva = cbasecalculoactiva;
    }

    public String getCbasecalculopasiva() {
        return cbasecalculopasiva;
    }

    public void setCbasecalculopasiva(String cbasecalculopasiva) {
        this.cbasecalculopasiva = cbasecalculopasiva;
    }

    public Integer getCfrecuencia_corte() {
        return cfrecuencia_corte;
    }

    public void setCfrecuencia_corte(Integer cfrecuencia_corte) {
        this.cfrecuencia_corte = cfrecuencia_corte;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String cusuario_ingreso) {
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public BigDecimal getDepositoinicial() {
        return depositoinicial;
    }

    public void setDepositoinicial(BigDecimal depositoinicial) {
        this.depositoinicial = depositoinicial;
    }

    public Integer getDiacorte() {
        return diacorte;
    }

    public void setDiacorte(Integer diacorte) {
        this.diacorte = diacorte;
    }

    public String getEstadocuenta() {
        return estadocuenta;
    }

    public void setEstadocuenta(String estadocuenta) {
        this.estadocuenta = estadocuenta;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getLiberavencimiento() {
        return liberavencimiento;
    }

    public void setLiberavencimiento(String liberavencimiento) {
        this.liberavencimiento = liberavencimiento;
    }

    public String getMenordeedad() {
        return menordeedad;
    }

    public void setMenordeedad(String menordeedad) {
        this.menordeedad = menordeedad;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer plazo) {
        this.plazo = plazo;
    }

    public String getRequieresubcuenta() {
        return requieresubcuenta;
    }

    public void setRequieresubcuenta(String requieresubcuenta) {
        this.requieresubcuenta = requieresubcuenta;
    }

    public String getRetenerestadocuenta() {
        return retenerestadocuenta;
    }

    public void setRetenerestadocuenta(String retenerestadocuenta) {
        this.retenerestadocuenta = retenerestadocuenta;
    }

    public String getSobrecheques() {
        return sobrecheques;
    }

    public void setSobrecheques(String sobrecheques) {
        this.sobrecheques = sobrecheques;
    }

    public String getSobregirocontratado() {
        return sobregirocontratado;
    }

    public void setSobregirocontratado(String sobregirocontratado) {
        this.sobregirocontratado = sobregirocontratado;
    }

    public String getSobregiroocasional() {
        return sobregiroocasional;
    }

    public void setSobregiroocasional(String sobregiroocasional) {
        this.sobregiroocasional = sobregiroocasional;
    }

    public String getTransaccional() {
        return transaccional;
    }

    public void setTransaccional(String transaccional) {
        this.transaccional = transaccional;
    }
}
