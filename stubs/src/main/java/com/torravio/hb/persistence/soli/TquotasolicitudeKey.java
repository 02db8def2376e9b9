// Stand-in for the platform: key of a quota of a solicitude.
package com.torravio.hb.persistence.soli;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TquotasolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer subcuenta;
    private Integer cpersona_compania;

    public TquotasolicitudeKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getSubcuenta() { return subcuenta; }
    public void setSubcuenta(Integer subcuenta) { this.subcuenta = subcuenta; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
