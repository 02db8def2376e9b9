// Stand-in for the platform: key of a liquidation setting of a product.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TproductliquidationKey extends PersistentKey {
    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private Integer sliquidacion;
    private Timestamp fhasta;

    public TproductliquidationKey() {
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCgrupoproducto() { return cgrupoproducto; }
    public void setCgrupoproducto(String cgrupoproducto) { this.cgrupoproducto = cgrupoproducto; }
    public String getCproducto() { return cproducto; }
    public void setCproducto(String cproducto) { this.cproducto = cproducto; }
    public Integer getSliquidacion() { return sliquidacion; }
    public void setSliquidacion(Integer sliquidacion) { this.sliquidacion = sliquidacion; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
