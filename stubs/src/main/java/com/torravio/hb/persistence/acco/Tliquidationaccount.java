// Stand-in for the platform: settlement items of an account, table TLIQUIDATIONACCOUNT.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TLIQUIDATIONACCOUNT")
public class Tliquidationaccount extends PersistentBean {

    @EmbeddedId
    private TliquidationaccountKey pk;
    private String caja;
    private String cmoneda;
    private String csubsistema;
    private String ctransaccion;
    private String cuota;
    private String debito;
    private String descuento;
    private String disminuyeentrega;
    private String distribuyecuota;
    private Timestamp fdesde;
    private Timestamp fefectiva;
    private String incremento;
    private String negociable;
    private String numeromensaje;
    private BigDecimal porcentajeaplicado;
    private BigDecimal porcentajetarifario;
    private Integer rubro;
    private BigDecimal tasataaplicada;
    private BigDecimal tasatarifario;
    private String transferencia;
    private BigDecimal valoraplicado;
    private BigDecimal valortarifario;
    private String versiontransaccion;

    public Tliquidationaccount() {
    }

    public Tliquidationaccount(TliquidationaccountKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TliquidationaccountKey getPk() {
        return pk;
    }

    public void setPk(TliquidationaccountKey pk) {
        this.pk = pk;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getCuota() {
        return cuota;
    }

    public void setCuota(String cuota) {
        this.cuota = cuota;
    }

    public String getDebito() {
        return debito;
    }

    public void setDebito(String debito) {
        this.debito = debito;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getDisminuyeentrega() {
        return disminuyeentrega;
    }

    public void setDisminuyeentrega(String disminuyeentrega) {
        this.disminuyeentrega = disminuyeentrega;
    }

    public String getDistribuyecuota() {
        return distribuyecuota;
    }

    public void setDistribuyecuota(String distribuyecuota) {
        this.distribuyecuota = distribuyecuota;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Timestamp getFefectiva() {
        return fefectiva;
    }

    public void setFefectiva(Timestamp fefectiva) {
        this.fefectiva = fefectiva;
    }

    public String getIncremento() {
        return incremento;
    }

    public void setIncremento(String incremento) {
        this.incremento = incremento;
    }

    public String getNegociable() {
        return negociable;
    }

    public void setNegociable(String negociable) {
        this.negociable = negociable;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public BigDecimal getPorcentajeaplicado() {
        return porcentajeaplicado;
    }

    public void setPorcentajeaplicado(BigDecimal porcentajeaplicado) {
        this.porcentajeaplicado = porcentajeaplicado;
    }

    public BigDecimal getPorcentajetarifario() {
        return porcentajetarifario;
    }

    public void setPorcentajetarifario(BigDecimal porcentajetarifario) {
        this.porcentajetarifario = porcentajetarifario;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
    }

    public BigDecimal getTasataaplicada() {
        return tasataaplicada;
    }

    public void setTasataaplicada(BigDecimal tasataaplicada) {
        this.tasataaplicada = tasataaplicada;
    }

    public BigDecimal getTasatarifario() {
        return tasatarifario;
    }

    public void setTasatarifario(BigDecimal tasatarifario) {
        this.tasatarifario = tasatarifario;
    }

    public String getTransferencia() {
        return transferencia;
    }

    public void setTransferencia(String transferencia) {
        this.transferencia = transferencia;
    }

    public BigDecimal getValoraplicado() {
        return valoraplicado;
    }

    public void setValoraplicado(BigDecimal valoraplicado) {
        this.valoraplicado = valoraplicado;
    }

    public BigDecimal getValortarifario() {
        return valortarifario;
    }

    public void setValortarifario(BigDecimal valortarifario) {
        this.valortarifario = valortarifario;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }
}
