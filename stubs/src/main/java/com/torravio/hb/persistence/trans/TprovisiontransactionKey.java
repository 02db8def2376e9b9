// Stand-in for the platform: key of the provision transaction of a category.
package com.torravio.hb.persistence.trans;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TprovisiontransactionKey extends PersistentKey {
    private String categoria;
    private String cgrupobalance;
    private Integer cpersona_compania;

    public TprovisiontransactionKey() {
    }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
