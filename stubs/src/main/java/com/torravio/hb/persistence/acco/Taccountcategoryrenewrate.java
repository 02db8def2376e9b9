// Stand-in for the platform: category rates agreed for the renewal of a term account, table TACCOUNTCATEGORYRENEWRATE.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTCATEGORYRENEWRATE")
public class Taccountcategoryrenewrate extends PersistentBean {

    @EmbeddedId
    private TaccountcategoryrenewrateKey pk;
    private Timestamp fdesde;
    private BigDecimal margen;
    private String relacionmatematica;
    private BigDecimal tasa;
    private BigDecimal tasabase;

    public Taccountcategoryrenewrate() {
    }

    public Taccountcategoryrenewrate(TaccountcategoryrenewrateKey pk, Timestamp fdesde, BigDecimal tasabase, String relacionmatematica, BigDecimal margen, BigDecimal tasa) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.tasabase = tasabase;
        this.relacionmatematica = relacionmatematica;
        this.margen = margen;
        this.tasa = tasa;
    }

    public TaccountcategoryrenewrateKey getPk() {
        return pk;
    }

    public void setPk(TaccountcategoryrenewrateKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getMargen() {
        return margen;
    }

    public void setMargen(BigDecimal margen) {
        this.margen = margen;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public void setRelacionmatematica(String relacionmatematica) {
        this.relacionmatematica = relacionmatematica;
    }

    public BigDecimal getTasa() {
        return tasa;
    }

    public void setTasa(BigDecimal tasa) {
        this.tasa = tasa;
    }

    public BigDecimal getTasabase() {
        return tasabase;
    }

    public void setTasabase(BigDecimal tasabase) {
        this.tasabase = tasabase;
    }
}
