// Stand-in for the platform: key of a rate category of a solicitude.
package com.torravio.hb.persistence.soli;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TcategoryratesolicitudeKey extends PersistentKey {
    private Long csolicitud;
    private Integer secuencia;
    private String categoria;
    private String cgrupobalance;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private Integer cpersona_compania;

    public TcategoryratesolicitudeKey() {
    }

    public TcategoryratesolicitudeKey(Long pCsolicitud, Integer pSecuencia, String pCategoria, String pCgrupobalance, String pCategoria_capital, String pCgrupobalance_capital, Integer pCpersona_compania) {
        this.csolicitud = pCsolicitud;
        this.secuencia = pSecuencia;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.categoria_capital = pCategoria_capital;
        this.cgrupobalance_capital = pCgrupobalance_capital;
        this.cpersona_compania = pCpersona_compania;
    }

    public Long getCsolicitud() { return csolicitud; }
    public void setCsolicitud(Long csolicitud) { this.csolicitud = csolicitud; }
    public Integer getSecuencia() { return secuencia; }
    public void setSecuencia(Integer secuencia) { this.secuencia = secuencia; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public String getCategoria_capital() { return categoria_capital; }
    public void setCategoria_capital(String categoria_capital) { this.categoria_capital = categoria_capital; }
    public String getCgrupobalance_capital() { return cgrupobalance_capital; }
    public void setCgrupobalance_capital(String cgrupobalance_capital) { this.cgrupobalance_capital = cgrupobalance_capital; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
}
