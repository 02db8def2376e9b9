// Stand-in for the platform: key of a disbursement destination of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsolicitudefordisbursementKey extends PersistentKey {
    private Integer cpersona_compania;
    private Integer secuencia;
    private Long csolicitud;
    private Integer ssolicituddesembolso;
    private Timestamp fhasta;

    public TsolicitudefordisbursementKey() {
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSsolicituddesembolso() { return ssolicituddesembolso; }
    public void setSsolicituddesembolso(Integer ssolicituddesembolso) { this.ssolicituddesembolso = ssolicituddesembolso; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
