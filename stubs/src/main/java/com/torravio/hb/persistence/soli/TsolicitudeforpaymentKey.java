// Stand-in for the platform: key of a funds origin of a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TsolicitudeforpaymentKey extends PersistentKey {
    private Integer cpersona_compania;
    private Integer secuencia;
    private Long csolicitud;
    private Integer ssolicitudpago;
    private Timestamp fhasta;

    public TsolicitudeforpaymentKey() {
    }

    public TsolicitudeforpaymentKey(Integer pCpersona_compania, Integer pSecuencia, Long pCsolicitud, Integer pSsolicitudpago, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.secuencia = pSecuencia;
        this.csolicitud = pCsolicitud;
        this.ssolicitudpago = pSsolicitudpago;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSsolicitudpago() { return ssolicitudpago; }
    public void setSsolicitudpago(Integer ssolicitudpago) { this.ssolicitudpago = ssolicitudpago; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
