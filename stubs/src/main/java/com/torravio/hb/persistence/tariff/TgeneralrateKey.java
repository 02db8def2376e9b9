// Stand-in for the platform: key of a general rate tariff row.
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TgeneralrateKey extends PersistentKey {
    private String ctarifariotasa;
    private Integer cpersona_compania;
    private String categoria;
    private String cgrupobalance;
    private String cmoneda;
    private BigDecimal montominimo;
    private Integer plazominimo;

    public TgeneralrateKey() {
    }

    public String getCtarifariotasa() { return ctarifariotasa; }
    public void setCtarifariotasa(String ctarifariotasa) { this.ctarifariotasa = ctarifariotasa; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public BigDecimal getMontominimo() { return montominimo; }
    public void setMontominimo(BigDecimal montominimo) { this.montominimo = montominimo; }
    public Integer getPlazominimo() { return plazominimo; }
    public void setPlazominimo(Integer plazominimo) { this.plazominimo = plazominimo; }
}
