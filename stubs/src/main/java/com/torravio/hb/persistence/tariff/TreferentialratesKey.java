// Stand-in for the platform: key of a referential rate.
package com.torravio.hb.persistence.tariff;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TreferentialratesKey extends PersistentKey {
    private Integer cpersona_compania;
    private String ctasareferencial;
    private String cmoneda;

    public TreferentialratesKey() {
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCtasareferencial() { return ctasareferencial; }
    public void setCtasareferencial(String ctasareferencial) { this.ctasareferencial = ctasareferencial; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
}
