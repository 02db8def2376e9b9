// Stand-in for the platform: documents (certificates) printed for an account, table TCUENTADOCUMENTOS.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTADOCUMENTOS")
public class Tdocumentaccount extends PersistentBean {

    @EmbeddedId
    private TdocumentaccountKey pk;
    private String cmoneda;
    private String cusuario_anulacion;
    private String cusuario_autorizacion;
    private String cusuario_emision;
    private String cusuario_ingresocustodio;
    private String cusuario_oficialcuenta;
    private String cusuario_reimpresion;
    private Date fanulacion;
    private Date fautorizacion;
    private Timestamp fdesde;
    private Date femision;
    private Date fingresocustodio;
    private Date freimpresion;
    private String identificacionentrega;
    private BigDecimal monto;
    private String nombreentrega;
    private String observaciones;

    public Tdocumentaccount() {
    }

    public Tdocumentaccount(TdocumentaccountKey pk, Timestamp fdesde, String cmoneda, BigDecimal monto, Date femision, String cusuario_emision) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cmoneda = cmoneda;
        this.monto = monto;
        this.femision = femision;
        this.cusuario_emision = cusuario_emision;
    }

    public TdocumentaccountKey getPk() {
        return pk;
    }

    public void setPk(TdocumentaccountKey pk) {
        this.pk = pk;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCusuario_anulacion() {
        return cusuario_anulacion;
    }

    public void setCusuario_anulacion(String cusuario_anulacion) {
        this.cusuario_anulacion = cusuario_anulacion;
    }

    public String getCusuario_autorizacion() {
        return cusuario_autorizacion;
    }

    public void setCusuario_autorizacion(String cusuario_autorizacion) {
        this.cusuario_autorizacion = cusuario_autorizacion;
    }

    public String getCusuario_emision() {
        return cusuario_emision;
    }

    public void setCusuario_emision(String cusuario_emision) {
        this.cusuario_emision = cusuario_emision;
    }

    public String getCusuario_ingresocustodio() {
        return cusuario_ingresocustodio;
    }

    public void setCusuario_ingresocustodio(String cusuario_ingresocustodio) {
        this.cusuario_ingresocustodio = cusuario_ingresocustodio;
    }

    public String getCusuario_oficialcuenta() {
        return cusuario_oficialcuenta;
    }

    public void setCusuario_oficialcuenta(String cusuario_oficialcuenta) {
        this.cusuario_oficialcuenta = cusuario_oficialcuenta;
    }

    public String getCusuario_reimpresion() {
        return cusuario_reimpresion;
    }

    public void setCusuario_reimpresion(String cusuario_reimpresion) {
        this.cusuario_reimpresion = cusuario_reimpresion;
    }

    public Date getFanulacion() {
        return fanulacion;
    }

    public void setFanulacion(Date fanulacion) {
        this.fanulacion = fanulacion;
    }

    public Date getFautorizacion() {
        return fautorizacion;
    }

    public void setFautorizacion(Date fautorizacion) {
        this.fautorizacion = fautorizacion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFemision() {
        return femision;
    }

    public void setFemision(Date femision) {
        this.femision = femision;
    }

    public Date getFingresocustodio() {
        return fingresocustodio;
    }

    public void setFingresocustodio(Date fingresocustodio) {
        this.fingresocustodio = fingresocustodio;
    }

    public Date getFreimpresion() {
        return freimpresion;
    }

    public void setFreimpresion(Date freimpresion) {
        this.freimpresion = freimpresion;
    }

    public String getIdentificacionentrega() {
        return identificacionentrega;
    }

    public void setIdentificacionentrega(String identificacionentrega) {
        this.identificacionentrega = identificacionentrega;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getNombreentrega() {
        return nombreentrega;
    }

    public void setNombreentrega(String nombreentrega) {
        this.nombreentrega = nombreentrega;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
