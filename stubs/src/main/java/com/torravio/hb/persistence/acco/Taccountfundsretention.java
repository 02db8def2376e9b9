// Stand-in for the platform: funds retained on an account by court order, table TACCOUNTFUNDSRETENTION.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTFUNDSRETENTION")
public class Taccountfundsretention extends PersistentBean {

    @EmbeddedId
    private TaccountfundsretentionKey pk;
    private String cconcepto;
    private Integer coficina;
    private Integer cpersona;
    private Integer csucursal;
    private String cusuario;
    private String estatusretencion;
    private Date fcontable;
    private Timestamp fdesde;
    private BigDecimal montoliberado;
    private BigDecimal montopendiente;
    private String numeromensaje;
    private BigDecimal valorretencion;

    public Taccountfundsretention() {
    }

    public Taccountfundsretention(TaccountfundsretentionKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TaccountfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TaccountfundsretentionKey pk) {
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

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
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

    public String getEstatusretencion() {
        return estatusretencion;
    }

    public void setEstatusretencion(String estatusretencion) {
        this.estatusretencion = estatusretencion;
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

    public BigDecimal getValorretencion() {
        return valorretencion;
    }

    public void setValorretencion(BigDecimal valorretencion) {
        this.valorretencion = valorretencion;
    }
}
