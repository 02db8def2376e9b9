// Stand-in for the platform: key of a person of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TpersonsolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TpersonsolicitudeKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
