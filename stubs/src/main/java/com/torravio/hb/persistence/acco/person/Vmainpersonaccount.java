// Stand-in for the platform: accounts with their main person, table VCUENTASPERSONAPRINCIPAL.
package com.torravio.hb.persistence.acco.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "VCUENTASPERSONAPRINCIPAL")
public class Vmainpersonaccount extends PersistentBean {

    @EmbeddedId
    private VmainpersonaccountKey pk;
    private String cestatuscuenta;
    private String cgrupoproducto;
    private String cmoneda;
    private Integer cpersona;
    private Integer cpersona_compania;
    private String cproducto;
    private String descripcionproducto;
    private String identificacion;
    private String nombrelegal;

    public Vmainpersonaccount() {
    }

    public VmainpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(VmainpersonaccountKey pk) {
        this.pk = pk;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getDescripcionproducto() {
        return descripcionproducto;
    }

    public void setDescripcionproducto(String descripcionproducto) {
        this.descripcionproducto = descripcionproducto;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String nombrelegal) {
        this.nombrelegal = nombrelegal;
    }
}
