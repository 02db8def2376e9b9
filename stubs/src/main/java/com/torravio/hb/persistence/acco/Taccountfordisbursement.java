// Stand-in for the platform: disbursement instructions of an account, table TCUENTAPARADESEMBOLSO.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTAPARADESEMBOLSO")
public class Taccountfordisbursement extends PersistentBean {

    @EmbeddedId
    private TaccountfordisbursementKey pk;
    private String categoria;
    private String cconcepto;
    private String ccuenta_auxiliar;
    private String ccuenta_credito;
    private String cformadesembolso;
    private String cgrupobalance;
    private String cmoneda;
    private String codigocontable;
    private Integer cpersona_banco;
    private Integer cpersona_beneficiario;
    private String csubsistema_operacion;
    private String ctipocuentaordenpago;
    private String cuentaordenpago;
    private String eventocancelacion;
    private Timestamp fdesde;
    private String identificacionbeneficiario;
    private BigDecimal monto;
    private String nombrebeneficiario;
    private BigDecimal porcentaje;
    private Integer versioncontrol;

    public Taccountfordisbursement() {
    }

    public TaccountfordisbursementKey getPk() {
        return pk;
    }

    public void setPk(TaccountfordisbursementKey pk) {
        this.pk = pk;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String cconcepto) {
        this.cconcepto = cconcepto;
    }

    public String getCcuenta_auxiliar() {
        return ccuenta_auxiliar;
    }

    public void setCcuenta_auxiliar(String ccuenta_auxiliar) {
        this.ccuenta_auxiliar = ccuenta_auxiliar;
    }

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String ccuenta_credito) {
        this.ccuenta_credito = ccuenta_credito;
    }

    public String getCformadesembolso() {
        return cformadesembolso;
    }

    public void setCformadesembolso(String cformadesembolso) {
        this.cformadesembolso = cformadesembolso;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }

    public Integer getCpersona_banco() {
        return cpersona_banco;
    }

    public void setCpersona_banco(Integer cpersona_banco) {
        this.cpersona_banco = cpersona_banco;
    }

    public Integer getCpersona_beneficiario() {
        return cpersona_beneficiario;
    }

    public void setCpersona_beneficiario(Integer cpersona_beneficiario) {
        this.cpersona_beneficiario = cpersona_beneficiario;
    }

    public String getCsubsistema_operacion() {
        return csubsistema_operacion;
    }

    public void setCsubsistema_operacion(String csubsistema_operacion) {
        this.csubsistema_operacion = csubsistema_operacion;
    }

    public String getCtipocuentaordenpago() {
        return ctipocuentaordenpago;
    }

    public void setCtipocuentaordenpago(String ctipocuentaordenpago) {
        this.ctipocuentaordenpago = ctipocuentaordenpago;
    }

    public String getCuentaordenpago() {
        return cuentaordenpago;
    }

    public void setCuentaordenpago(String cuentaordenpago) {
        this.cuentaordenpago = cuentaordenpago;
    }

    public String getEventocancelacion() {
        return eventocancelacion;
    }

    public void setEventocancelacion(String eventocancelacion) {
        this.eventocancelacion = eventocancelacion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getIdentificacionbeneficiario() {
        return identificacionbeneficiario;
    }

    public void setIdentificacionbeneficiario(String identificacionbeneficiario) {
        this.identificacionbeneficiario = identificacionbeneficiario;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getNombrebeneficiario() {
        return nombrebeneficiario;
    }

    public void setNombrebeneficiario(String nombrebeneficiario) {
        this.nombrebeneficiario = nombrebeneficiario;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(BigDecimal porcentaje) {
        this.porcentaje = porcentaje;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
