// Stand-in for the platform: composite key of Tquotacategoryorder (cpersona_compania, csubsistema, cordencategoriacuota, categoria, cgrupobalance, fhasta).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TquotacategoryorderKey extends PersistentKey {

    private Integer cpersona_compania;
    private String csubsistema;
    private String cordencategoriacuota;
    private String categoria;
    private String cgrupobalance;
    private Timestamp fhasta;

    public TquotacategoryorderKey() {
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

    public String getCordencategoriacuota() {
        return cordencategoriacuota;
    }

    public void setCordencategoriacuota(String cordencategoriacuota) {
        this.cordencategoriacuota = cordencategoriacuota;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
