// Stand-in for the platform: term deposit product parameters, table TPRODUCTCATCHMENTTERM.
package com.torravio.hb.persistence.acco.term;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPRODUCTCATCHMENTTERM")
public class Tproductcatchmentterm extends PersistentBean {

    @EmbeddedId
    private TproductcatchmenttermKey pk;
    private String cbasecalculo;
    private Integer cfrecuencia_reajuste;
    private String cordencategoriacuota;
    private String ctipocuota;
    private Integer diasefectivos;
    private String documentonegociable;
    private String mantienenumero;
    private String mantienetasa;
    private String permiteprecancelacion;
    private String tasaanticipada;
    private String tasareajustable;
    private String tasavariable;

    public Tproductcatchmentterm() {
    }

    public TproductcatchmenttermKey getPk() {
        return pk;
    }

    public void setPk(TproductcatchmenttermKey pk) {
        this.pk = pk;
    }

    public String getCbasecalculo() {
        return cbasecalculo;
    }

    public void setCbasecalculo(String cbasecalculo) {
        this.cbasecalculo = cbasecalculo;
    }

    public Integer getCfrecuencia_reajuste() {
        return cfrecuencia_reajuste;
    }

    public void setCfrecuencia_reajuste(Integer cfrecuencia_reajuste) {
        this.cfrecuencia_reajuste = cfrecuencia_reajuste;
    }

    public String getCordencategoriacuota() {
        return cordencategoriacuota;
    }

    public void setCordencategoriacuota(String cordencategoriacuota) {
        this.cordencategoriacuota = cordencategoriacuota;
    }

    public String getCtipocuota() {
        return ctipocuota;
    }

    public void setCtipocuota(String ctipocuota) {
        this.ctipocuota = ctipocuota;
    }

    public Integer getDiasefectivos() {
        return diasefectivos;
    }

    public void setDiasefectivos(Integer diasefectivos) {
        this.diasefectivos = diasefectivos;
    }

    public String getDocumentonegociable() {
        return documentonegociable;
    }

    public void setDocumentonegociable(String documentonegociable) {
        this.documentonegociable = documentonegociable;
    }

    public String getMantienenumero() {
        return mantienenumero;
    }

    public void setMantienenumero(String mantienenumero) {
        this.mantienenumero = mantienenumero;
    }

    public String getMantienetasa() {
        return mantienetasa;
    }

    public void setMantienetasa(String mantienetasa) {
        this.mantienetasa = mantienetasa;
    }

    public String getPermiteprecancelacion() {
        return permiteprecancelacion;
    }

    public void setPermiteprecancelacion(String permiteprecancelacion) {
        this.permiteprecancelacion = permiteprecancelacion;
    }

    public String getTasaanticipada() {
        return tasaanticipada;
    }

    public void setTasaanticipada(String tasaanticipada) {
        this.tasaanticipada = tasaanticipada;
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
