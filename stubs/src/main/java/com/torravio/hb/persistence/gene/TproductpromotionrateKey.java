// Stand-in for the platform: key of a promotional rate.
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TproductpromotionrateKey extends PersistentKey {

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cproductopromocion;
    private String categoria;
    private String cgrupobalance;
    private String cmoneda;
    private Integer cfrecuencia;
    private BigDecimal montominimo;
    private Integer plazominimo;

    public TproductpromotionrateKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCproductopromocion() {
        return cproductopromocion;
    }

    public void setCproductopromocion(String cproductopromocion) {
        this.cproductopromocion = cproductopromocion;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public BigDecimal getMontominimo() {
        return montominimo;
    }

    public void setMontominimo(BigDecimal montominimo) {
        this.montominimo = montominimo;
    }

    public Integer getPlazominimo() {
        return plazominimo;
    }

    public void setPlazominimo(Integer plazominimo) {
        this.plazominimo = plazominimo;
    }
}
