// Stand-in for the platform: rate categories of a solicitude (table TSOLICITUDCATEGORIASTASAS).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDCATEGORIASTASAS")
public class Tcategoryratesolicitude extends PersistentBean {
    @EmbeddedId
    private TcategoryratesolicitudeKey pk;
    private String cmoneda;
    private String ctasareferencial;
    private BigDecimal tasabase;
    private String relacionmatematica;
    private BigDecimal margen;
    private BigDecimal margenminimo;
    private BigDecimal margenmaximo;
    private BigDecimal tasa;
    private Timestamp fhasta;

    public Tcategoryratesolicitude() {
    }

    public TcategoryratesolicitudeKey getPk() { return pk; }
    public void setPk(TcategoryratesolicitudeKey pk) { this.pk = pk; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public String getCtasareferencial() { return ctasareferencial; }
    public void setCtasareferencial(String ctasareferencial) { this.ctasareferencial = ctasareferencial; }
    public BigDecimal getTasabase() { return tasabase; }
    public void setTasabase(BigDecimal tasabase) { this.tasabase = tasabase; }
    public String getRelacionmatematica() { return relacionmatematica; }
    public void setRelacionmatematica(String relacionmatematica) { this.relacionmatematica = relacionmatematica; }
    public BigDecimal getMargen() { return margen; }
    public void setMargen(BigDecimal margen) { this.margen = margen; }
    public BigDecimal getMargenminimo() { return margenminimo; }
    public void setMargenminimo(BigDecimal margenminimo) { this.margenminimo = margenminimo; }
    public BigDecimal getMargenmaximo() { return margenmaximo; }
    public void setMargenmaximo(BigDecimal margenmaximo) { this.margenmaximo = margenmaximo; }
    public BigDecimal getTasa() { return tasa; }
    public void setTasa(BigDecimal tasa) { this.tasa = tasa; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
