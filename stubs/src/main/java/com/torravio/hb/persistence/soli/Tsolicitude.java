// Stand-in for the platform: solicitude (application) for a product (table TSOLICITUD).
package com.torravio.hb.persistence.soli;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUD")
public class Tsolicitude extends PersistentBean {
    @EmbeddedId
    private TsolicitudeKey pk;
    private Integer cpersona_cliente;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cmoneda;
    private String ctipobanca;
    private String ccuenta;
    private String cestatussolicitud;
    private String cindicadoroperacionexenta;
    private Date fsolicitud;
    private Date fapertura;

    public Tsolicitude() {
    }

    public TsolicitudeKey getPk() { return pk; }
    public void setPk(TsolicitudeKey pk) { this.pk = pk; }
    public Integer getCpersona_cliente() { return cpersona_cliente; }
    public void setCpersona_cliente(Integer cpersona_cliente) { this.cpersona_cliente = cpersona_cliente; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCgrupoproducto() { return cgrupoproducto; }
    public void setCgrupoproducto(String cgrupoproducto) { this.cgrupoproducto = cgrupoproducto; }
    public String getCproducto() { return cproducto; }
    public void setCproducto(String cproducto) { this.cproducto = cproducto; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public String getCtipobanca() { return ctipobanca; }
    public void setCtipobanca(String ctipobanca) { this.ctipobanca = ctipobanca; }
    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public String getCestatussolicitud() { return cestatussolicitud; }
    public void setCestatussolicitud(String cestatussolicitud) { this.cestatussolicitud = cestatussolicitud; }
    public String getCindicadoroperacionexenta() { return cindicadoroperacionexenta; }
    public void setCindicadoroperacionexenta(String cindicadoroperacionexenta) { this.cindicadoroperacionexenta = cindicadoroperacionexenta; }
    public Date getFsolicitud() { return fsolicitud; }
    public void setFsolicitud(Date fsolicitud) { this.fsolicitud = fsolicitud; }
    public Date getFapertura() { return fapertura; }
    public void setFapertura(Date fapertura) { this.fapertura = fapertura; }
}
