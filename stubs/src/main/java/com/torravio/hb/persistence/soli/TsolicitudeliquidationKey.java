// Stand-in for the platform: key of a charge of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsolicitudeliquidationKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer sliquidacion;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TsolicitudeliquidationKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getSliquidacion() { return sliquidacion; }
    public void setSliquidacion(Integer sliquidacion) { this.sliquidacion = sliquidacion; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
