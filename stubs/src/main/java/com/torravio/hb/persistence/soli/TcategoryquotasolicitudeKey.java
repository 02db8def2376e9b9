// Stand-in for the platform: key of a quota category of a solicitude.
package com.torravio.hb.persistence.soli;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TcategoryquotasolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private Integer subcuenta;
    private String categoria;
    private String cgrupobalance;
    private Integer cpersona_compania;

    public TcategoryquotasolicitudeKey() {
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public Integer getSubcuenta() { return subcuenta; }
    public void setSubcuenta(Integer subcuenta) { this.subcuenta = subcuenta; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
