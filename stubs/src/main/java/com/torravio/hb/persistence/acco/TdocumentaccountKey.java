// Stand-in for the platform: composite key of Tdocumentaccount (ccuenta, fhasta, cpersona_compania, numerodocumento, ctipodocumentoproducto).
package com.torravio.hb.persistence.acco;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TdocumentaccountKey extends PersistentKey {

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String numerodocumento;
    private String ctipodocumentoproducto;

    public TdocumentaccountKey() {
    }

    public TdocumentaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania, String numerodocumento, String ctipodocumentoproducto) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.ctipodocumentoproducto = ctipodocumentoproducto;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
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

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getCtipodocumentoproducto() {
        return ctipodocumentoproducto;
    }

    public void setCtipodocumentoproducto(String ctipodocumentoproducto) {
        this.ctipodocumentoproducto = ctipodocumentoproducto;
    }
}
