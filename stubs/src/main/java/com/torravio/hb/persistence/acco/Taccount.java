// Stand-in for the platform: account master, one row per version (FHASTA 2999-12-31 marks the current one), table TCUENTA.
package com.torravio.hb.persistence.acco;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTA")
public class Taccount extends PersistentBean {

    @EmbeddedId
    private TaccountKey pk;
    private String cagrupacioncontable;
    private String cclasificacioncontable;
    private String ccondicionoperativa;
    private String cdestinofondos;
    private String cestatuscuenta;
    private String cgrupoproducto;
    private String cindicadoroperacionexenta;
    private String cmoneda;
    private Integer coficina;
    private Integer coficina_apertura;
    private Integer coficinaexterna;
    private Integer cpersona_asesorexterno;
    private Integer cpersona_cliente;
    private String cproducto;
    private String cproductopromocion;
    private Long csolicitud;
    private String csubsistema;
    private Integer csucursal;
    private Integer csucursal_apertura;
    private String ctarifario;
    private String ctarifariotasa;
    private String ctipobanca;
    private String ctiposegmento;
    private String cuentaanterior;
    private String cuentainterbancaria;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private String cusuario_oficialcuenta;
    private String exoneradoimpuesto;
    private Date fapertura;
    private Date fcancelacion;
    private Timestamp fdesde;
    private Integer nivelseguridad;
    private String nombrecuenta;
    private String numeromensaje;
    private Integer versioncontrol;

    public Taccount() {
    }

    public Taccount(TaccountKey pk, Timestamp fdesde, String cuentaanterior, String cuentainterbancaria) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cuentaanterior = cuentaanterior;
        this.cuentainterbancaria = cuentainterbancaria;
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }

    public String getCagrupacioncontable() {
        return cagrupacioncontable;
    }

    public void setCagrupacioncontable(String cagrupacioncontable) {
        this.cagrupacioncontable = cagrupacioncontable;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public void setCclasificacioncontable(String cclasificacioncontable) {
        this.cclasificacioncontable = cclasificacioncontable;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public String getCdestinofondos() {
        return cdestinofondos;
    }

    public void setCdestinofondos(String cdestinofondos) {
        this.cdestinofondos = cdestinofondos;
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

    public String getCindicadoroperacionexenta() {
        return cindicadoroperacionexenta;
    }

    public void setCindicadoroperacionexenta(String cindicadoroperacionexenta) {
        this.cindicadoroperacionexenta = cindicadoroperacionexenta;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCoficina_apertura() {
        return coficina_apertura;
    }

    public void setCoficina_apertura(Integer coficina_apertura) {
        this.coficina_apertura = coficina_apertura;
    }

    public Integer getCoficinaexterna() {
        return coficinaexterna;
    }

    public void setCoficinaexterna(Integer coficinaexterna) {
        this.coficinaexterna = coficinaexterna;
    }

    public Integer getCpersona_asesorexterno() {
        return cpersona_asesorexterno;
    }

    public void setCpersona_asesorexterno(Integer cpersona_asesorexterno) {
        this.cpersona_asesorexterno = cpersona_asesorexterno;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCproductopromocion() {
        return cproductopromocion;
    }

    public void setCproductopromocion(String cproductopromocion) {
        this.cproductopromocion = cproductopromocion;
    }

    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long csolicitud) {
        this.csolicitud = csolicitud;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCsucursal_apertura() {
        return csucursal_apertura;
    }

    public void setCsucursal_apertura(Integer csucursal_apertura) {
        this.csucursal_apertura = csucursal_apertura;
    }

    public String getCtarifario() {
        return ctarifario;
    }

    public void setCtarifario(String ctarifario) {
        this.ctarifario = ctarifario;
    }

    public String getCtarifariotasa() {
        return ctarifariotasa;
    }

    public void setCtarifariotasa(String ctarifariotasa) {
        this.ctarifariotasa = ctarifariotasa;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getCtiposegmento() {
        return ctiposegmento;
    }

    public void setCtiposegmento(String ctiposegmento) {
        this.ctiposegmento = ctiposegmento;
    }

    public String getCuentaanterior() {
        return cuentaanterior;
    }

    public void setCuentaanterior(String cuentaanterior) {
        this.cuentaanterior = cuentaanterior;
    }

    public String getCuentainterbancaria() {
        return cuentainterbancaria;
    }

    public void setCuentainterbancaria(String cuentainterbancaria) {
        this.cuentainterbancaria = cuentainterbancaria;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String cusuario_ingreso) {
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public String getCusuario_modificacion() {
        return cusuario_modificacion;
    }

    public void setCusuario_modificacion(String cusuario_modificacion) {
        this.cusuario_modificacion = cusuario_modificacion;
    }

    public String getCusuario_oficialcuenta() {
        return cusuario_oficialcuenta;
    }

    public void setCusuario_oficialcuenta(String cusuario_oficialcuenta) {
        this.cusuario_oficialcuenta = cusuario_oficialcuenta;
    }

    public String getExoneradoimpuesto() {
        return exoneradoimpuesto;
    }

    public void setExoneradoimpuesto(String exoneradoimpuesto) {
        this.exoneradoimpuesto = exoneradoimpuesto;
    }

    public Date getFapertura() {
        return fapertura;
    }

    public void setFapertura(Date fapertura) {
        this.fapertura = fapertura;
    }

    public Date getFcancelacion() {
        return fcancelacion;
    }

    public void setFcancelacion(Date fcancelacion) {
        this.fcancelacion = fcancelacion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getNivelseguridad() {
        return nivelseguridad;
    }

    public void setNivelseguridad(Integer nivelseguridad) {
        this.nivelseguridad = nivelseguridad;
    }

    public String getNombrecuenta() {
        return nombrecuenta;
    }

    public void setNombrecuenta(String nombrecuenta) {
        this.nombrecuenta = nombrecuenta;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
