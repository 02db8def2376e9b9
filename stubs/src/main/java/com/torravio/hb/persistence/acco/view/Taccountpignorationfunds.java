// Stand-in for the platform: funds pledged on an account, table TACCOUNTPIGNORATIONFUNDS.
package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTPIGNORATIONFUNDS")
public class Taccountpignorationfunds extends PersistentBean {

    @EmbeddedId
    private TaccountpignorationfundsKey pk;
    private String cconcepto;
    private Integer coficina;
    private Integer csucursal;
    private String cusuario;
    private String estatuspignoracion;
    private Date fcontable;
    private Timestamp fdesde;
    private BigDecimal montoliberado;
    private BigDecimal montopendiente;
    private String numeromensaje;
    private BigDecimal valorpignoracion;
    private Integer versioncontrol;

    public Taccountpignorationfunds() {
    }

    public Taccountpignorationfunds(TaccountpignorationfundsKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TaccountpignorationfundsKey getPk() {
        return pk;
    }

    public void setPk(TaccountpignorationfundsKey pk) {
        this.pk = pk;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String cconcepto) {
        this.cconcepto = cconcepto;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getEstatuspignoracion() {
        return estatuspignoracion;
    }

    public void setEstatuspignoracion(String estatuspignoracion) {
        this.estatuspignoracion = estatuspignoracion;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getMontoliberado() {
        return montoliberado;
    }

    public void setMontoliberado(BigDecimal montoliberado) {
        this.montoliberado = montoliberado;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal montopendiente) {
        this.montopendiente = montopendiente;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public BigDecimal getValorpignoracion() {
        return valorpignoracion;
    }

    public void setValorpignoracion(BigDecimal valorpignoracion) {
        this.valorpignoracion = valorpignoracion;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
