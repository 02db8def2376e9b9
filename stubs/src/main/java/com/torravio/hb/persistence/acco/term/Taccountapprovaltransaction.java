// Stand-in for the platform: transaction of an account waiting for approval, table TCUENTAAPROBACIONTRANSACCION.
package com.torravio.hb.persistence.acco.term;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTAAPROBACIONTRANSACCION")
public class Taccountapprovaltransaction extends PersistentBean {

    @EmbeddedId
    private TaccountapprovaltransactionKey pk;
    private String cestatussolicitud;
    private Integer coficina_aprobacion;
    private Integer coficina_ingreso;
    private String csubsistema;
    private Integer csucursal_aprobacion;
    private Integer csucursal_ingreso;
    private String cusuario_aprobacion;
    private String cusuario_ingreso;
    private Date faprobacion;
    private Timestamp fdesde;
    private String observaciones;

    public Taccountapprovaltransaction() {
    }

    public Taccountapprovaltransaction(TaccountapprovaltransactionKey pk, Timestamp fdesde, String cusuario_ingreso) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public TaccountapprovaltransactionKey getPk() {
        return pk;
    }

    public void setPk(TaccountapprovaltransactionKey pk) {
        this.pk = pk;
    }

    public String getCestatussolicitud() {
        return cestatussolicitud;
    }

    public void setCestatussolicitud(String cestatussolicitud) {
        this.cestatussolicitud = cestatussolicitud;
    }

    public Integer getCoficina_aprobacion() {
        return coficina_aprobacion;
    }

    public void setCoficina_aprobacion(Integer coficina_aprobacion) {
        this.coficina_aprobacion = coficina_aprobacion;
    }

    public Integer getCoficina_ingreso() {
        return coficina_ingreso;
    }

    public void setCoficina_ingreso(Integer coficina_ingreso) {
        this.coficina_ingreso = coficina_ingreso;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public Integer getCsucursal_aprobacion() {
        return csucursal_aprobacion;
    }

    public void setCsucursal_aprobacion(Integer csucursal_aprobacion) {
        this.csucursal_aprobacion = csucursal_aprobacion;
    }

    public Integer getCsucursal_ingreso() {
        return csucursal_ingreso;
    }

    public void setCsucursal_ingreso(Integer csucursal_ingreso) {
        this.csucursal_ingreso = csucursal_ingreso;
    }

    public String getCusuario_aprobacion() {
        return cusuario_aprobacion;
    }

    public void setCusuario_aprobacion(String cusuario_aprobacion) {
        this.cusuario_aprobacion = cusuario_aprobacion;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String cusuario_ingreso) {
        this.cusuario_ingreso = cusuario_ingreso;
    }

    public Date getFaprobacion() {
        return faprobacion;
    }

    public void setFaprobacion(Date faprobacion) {
        this.faprobacion = faprobacion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
