// Stand-in for the platform: key of an account renewed by a solicitude.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TrenovationsolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private String ccuenta_renovar;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TrenovationsolicitudeKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public String getCcuenta_renovar() { return ccuenta_renovar; }
    public void setCcuenta_renovar(String ccuenta_renovar) { this.ccuenta_renovar = ccuenta_renovar; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
