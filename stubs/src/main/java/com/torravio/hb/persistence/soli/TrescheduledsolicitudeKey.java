// Stand-in for the platform: key of an account to renew of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TrescheduledsolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer ssolicitudreprogramado;
    private Timestamp fhasta;

    public TrescheduledsolicitudeKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getSsolicitudreprogramado() { return ssolicitudreprogramado; }
    public void setSsolicitudreprogramado(Integer ssolicitudreprogramado) { this.ssolicitudreprogramado = ssolicitudreprogramado; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
