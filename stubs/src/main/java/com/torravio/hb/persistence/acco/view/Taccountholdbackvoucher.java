// Stand-in for the platform: tax withholding vouchers of the quotas of an account, table TCUENTACOMPROBANTERETENCION.
package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTACOMPROBANTERETENCION")
public class Taccountholdbackvoucher extends PersistentBean {

    @EmbeddedId
    private TaccountholdbackvoucherKey pk;
    private String anulada;
    private String cconceptoretencionfuente;
    private String cmoneda;
    private String concepto;
    private String cpuntotrabajo;
    private Integer csucursal;
    private String ctipodocumentofacturacion;
    private String cusuario_anulacion;
    private Date fanulacion;
    private Timestamp fdesde;
    private Date frealemision;
    private String numeroautorizacion;
    private String numerocomprobante;
    private Long numeroserie;
    private BigDecimal porcentajeretencion;
    private BigDecimal valorcapital;
    private BigDecimal valorinteres;
    private BigDecimal valorretenido;

    public Taccountholdbackvoucher() {
    }

    public Taccountholdbackvoucher(TaccountholdbackvoucherKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TaccountholdbackvoucherKey getPk() {
        return pk;
    }

    public void setPk(TaccountholdbackvoucherKey pk) {
        this.pk = pk;
    }

    public String getAnulada() {
        return anulada;
    }

    public void setAnulada(String anulada) {
        this.anulada = anulada;
    }

    public String getCconceptoretencionfuente() {
        return cconceptoretencionfuente;
    }

    public void setCconceptoretencionfuente(String cconceptoretencionfuente) {
        this.cconceptoretencionfuente = cconceptoretencionfuente;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String ctipodocumentofacturacion) {
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
    }

    public String getCusuario_anulacion() {
        return cusuario_anulacion;
    }

    public void setCusuario_anulacion(String cusuario_anulacion) {
        this.cusuario_anulacion = cusuario_anulacion;
    }

    public Date getFanulacion() {
        return fanulacion;
    }

    public void setFanulacion(Date fanulacion) {
        this.fanulacion = fanulacion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFrealemision() {
        return frealemision;
    }

    public void setFrealemision(Date frealemision) {
        this.frealemision = frealemision;
    }

    public String getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public void setNumeroautorizacion(String numeroautorizacion) {
        this.numeroautorizacion = numeroautorizacion;
    }

    public String getNumerocomprobante() {
        return numerocomprobante;
    }

    public void setNumerocomprobante(String numerocomprobante) {
        this.numerocomprobante = numerocomprobante;
    }

    public Long getNumeroserie() {
        return numeroserie;
    }

    public void setNumeroserie(Long numeroserie) {
        this.numeroserie = numeroserie;
    }

    public BigDecimal getPorcentajeretencion() {
        return porcentajeretencion;
    }

    public void setPorcentajeretencion(BigDecimal porcentajeretencion) {
        this.porcentajeretencion = porcentajeretencion;
    }

    public BigDecimal getValorcapital() {
        return valorcapital;
    }

    public void setValorcapital(BigDecimal valorcapital) {
        this.valorcapital = valorcapital;
    }

    public BigDecimal getValorinteres() {
        return valorinteres;
    }

    public void setValorinteres(BigDecimal valorinteres) {
        this.valorinteres = valorinteres;
    }

    public BigDecimal getValorretenido() {
        return valorretenido;
    }

    public void setValorretenido(BigDecimal valorretenido) {
        this.valorretenido = valorretenido;
    }
}
