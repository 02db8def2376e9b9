// Stand-in for the platform: composite key of Tcategoriesratesaccount (ccuenta, categoria_capital, cgrupobalance_capital, categoria, cgrupobalance, fhasta, cpersona_compania, ctasareferencial, cmoneda).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TcategoriesratesaccountKey extends PersistentKey {

    private String ccuenta;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private String categoria;
    private String cgrupobalance;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String ctasareferencial;
    private String cmoneda;

    public TcategoriesratesaccountKey() {
    }

    public TcategoriesratesaccountKey(String ccuenta, String categoria_capital, String cgrupobalance_capital, String categoria, String cgrupobalance, Timestamp fhasta, Integer cpersona_compania, String ctasareferencial, String cmoneda) {
        this.ccuenta = ccuenta;
        this.categoria_capital = categoria_capital;
        this.cgrupobalance_capital = cgrupobalance_capital;
        this.categoria = categoria;
        this.cgrupobalance = cgrupobalance;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.ctasareferencial = ctasareferencial;
        this.cmoneda = cmoneda;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCategoria_capital() {
        return categoria_capital;
    }

    public void setCategoria_capital(String categoria_capital) {
        this.categoria_capital = categoria_capital;
    }

    public String getCgrupobalance_capital() {
        return cgrupobalance_capital;
    }

    public void setCgrupobalance_capital(String cgrupobalance_capital) {
        this.cgrupobalance_capital = cgrupobalance_capital;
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

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public void setCtasareferencial(String ctasareferencial) {
        this.ctasareferencial = ctasareferencial;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }
}
