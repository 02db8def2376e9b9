// Stand-in for the platform: rate of each balance category of an account, table TCUENTACATEGORIASTASAS.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTACATEGORIASTASAS")
public class Tcategoriesratesaccount extends PersistentBean {

    @EmbeddedId
    private TcategoriesratesaccountKey pk;
    private Timestamp fdesde;
    private BigDecimal margen;
    private BigDecimal margenmaximo;
    private BigDecimal margenminimo;
    private String relacionmatematica;
    private BigDecimal tasa;
    private BigDecimal tasabase;
    private BigDecimal tasaefectiva;
    private BigDecimal tasainternaretorno;

    public Tcategoriesratesaccount() {
    }

    public Tcategoriesratesaccount(TcategoriesratesaccountKey pk, Timestamp fdesde, BigDecimal tasabase, String relacionmatematica, BigDecimal margen, BigDecimal tasa) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.tasabase = tasabase;
        this.relacionmatematica = relacionmatematica;
        this.margen = margen;
        this.tasa = tasa;
    }

    public TcategoriesratesaccountKey getPk() {
        return pk;
    }

    public void setPk(TcategoriesratesaccountKey pk) {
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

    public BigDecimal getMargenmaximo() {
        return margenmaximo;
    }

    public void setMargenmaximo(BigDecimal margenmaximo) {
        this.margenmaximo = margenmaximo;
    }

    public BigDecimal getMargenminimo() {
        return margenminimo;
    }

    public void setMargenminimo(BigDecimal margenminimo) {
        this.margenminimo = margenminimo;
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

    public BigDecimal getTasaefectiva() {
        return tasaefectiva;
    }

    public void setTasaefectiva(BigDecimal tasaefectiva) {
        this.tasaefectiva = tasaefectiva;
    }

    public BigDecimal getTasainternaretorno() {
        return tasainternaretorno;
    }

    public void setTasainternaretorno(BigDecimal tasainternaretorno) {
        this.tasainternaretorno = tasainternaretorno;
    }
}
