// Stand-in for the platform: the items (rubros) a transaction posts (table TITEMDEFINITION).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TITEMDEFINITION")
public class Titemdefinition extends PersistentBean {
    @EmbeddedId
    private TitemdefinitionKey pk;
    private String categoria;
    private String cgrupobalance;
    private String cestatuscuenta;
    private String debitocredito;
    private Integer rubro_par;
    private String tienetarifario;
    private String cconcepto;
    private Integer cpersona_compania;

    public Titemdefinition() {
    }

    public TitemdefinitionKey getPk() { return pk; }
    public void setPk(TitemdefinitionKey pk) { this.pk = pk; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public String getCestatuscuenta() { return cestatuscuenta; }
    public void setCestatuscuenta(String cestatuscuenta) { this.cestatuscuenta = cestatuscuenta; }
    public String getDebitocredito() { return debitocredito; }
    public void setDebitocredito(String debitocredito) { this.debitocredito = debitocredito; }
    public Integer getRubro_par() { return rubro_par; }
    public void setRubro_par(Integer rubro_par) { this.rubro_par = rubro_par; }
    public String getTienetarifario() { return tienetarifario; }
    public void setTienetarifario(String tienetarifario) { this.tienetarifario = tienetarifario; }
    public String getCconcepto() { return cconcepto; }
    public void setCconcepto(String cconcepto) { this.cconcepto = cconcepto; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
