// Stand-in for the platform: key of a term solicitude.
package com.torravio.hb.persistence.soli.term;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TtermsolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TtermsolicitudeKey() {
    }

    public TtermsolicitudeKey(Long pCsolicitud, Integer pSecuencia, Integer pCpersona_compania, Timestamp pFhasta) {
        this.csolicitud = pCsolicitud;
        this.secuencia = pSecuencia;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
