// Stand-in for the platform: key of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TsolicitudeKey() {
    }

    public TsolicitudeKey(Long pCsolicitud, Integer pSecuencia, Timestamp pFhasta, Integer pCpersona_compania) {
        this.csolicitud = pCsolicitud;
        this.secuencia = pSecuencia;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
