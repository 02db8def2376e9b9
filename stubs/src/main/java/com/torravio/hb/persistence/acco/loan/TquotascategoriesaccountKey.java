// Stand-in for the platform: composite key of Tquotascategoriesaccount (ccuenta, subcuenta, ssubcuenta, fparticion, categoria, cgrupobalance, fhasta, cpersona_compania).
package com.torravio.hb.persistence.acco.loan;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TquotascategoriesaccountKey extends PersistentKey {

    private String ccuenta;
    private Integer subcuenta;
    private Integer ssubcuenta;
    private String fparticion;
    private String categoria;
    private String cgrupobalance;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TquotascategoriesaccountKey() {
    }

    public TquotascategoriesaccountKey(String ccuenta, Integer subcuenta, Integer ssubcuenta, String fparticion, String categoria, String cgrupobalance, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.subcuenta = subcuenta;
        this.ssubcuenta = ssubcuenta;
        this.fparticion = fparticion;
        this.categoria = categoria;
        this.cgrupobalance = cgrupobalance;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer subcuenta) {
        this.subcuenta = subcuenta;
    }

    public Integer getSsubcuenta() {
        return ssubcuenta;
    }

    public void setSsubcuenta(Integer ssubcuenta) {
        this.ssubcuenta = ssubcuenta;
    }

    public String getFparticion() {
        return fparticion;
    }

    public void setFparticion(String fparticion) {
        this.fparticion = fparticion;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }
}
