// Stand-in for the platform: key of the transaction of a subsystem event.
package com.torravio.hb.persistence.trans;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsubsystemtransactioneventKey extends PersistentKey {
    private String cevento;
    private String csubsistema;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TsubsystemtransactioneventKey() {
    }

    public TsubsystemtransactioneventKey(String pCevento, String pCsubsistema, Integer pCpersona_compania, Timestamp pFhasta) {
        this.cevento = pCevento;
        this.csubsistema = pCsubsistema;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public String getCevento() { return cevento; }
    public void setCevento(String cevento) { this.cevento = cevento; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
