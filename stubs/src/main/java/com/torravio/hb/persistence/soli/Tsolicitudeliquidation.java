// Stand-in for the platform: charges liquidated with a solicitude (table TSOLICITUDLIQUIDACION).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDLIQUIDACION")
public class Tsolicitudeliquidation extends PersistentBean {
    @EmbeddedId
    private TsolicitudeliquidationKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private String cmoneda;
    private BigDecimal valortarifario;
    private BigDecimal valoraplicado;
    private BigDecimal porcentajetarifario;
    private BigDecimal porcentajeaplicado;
    private BigDecimal tasatarifario;
    private BigDecimal tasataaplicada;
    private String caja;
    private String debito;
    private String transferencia;
    private String cuota;
    private String descuento;
    private String distribuyecuota;
    private String disminuyeentrega;
    private String incremento;
    private String negociable;
    private Timestamp fefectiva;
    private Date fliquidacion;
    private String numeromensaje;

    public Tsolicitudeliquidation() {
    }

    public TsolicitudeliquidationKey getPk() { return pk; }
    public void setPk(TsolicitudeliquidationKey pk) { this.pk = pk; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Integer getRubro() { return rubro; }
    public void setRubro(Integer rubro) { this.rubro = rubro; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public BigDecimal getValortarifario() { return valortarifario; }
    public void setValortarifario(BigDecimal valortarifario) { this.valortarifario = valortarifario; }
    public BigDecimal getValoraplicado() { return valoraplicado; }
    public void setValoraplicado(BigDecimal valoraplicado) { this.valoraplicado = valoraplicado; }
    public BigDecimal getPorcentajetarifario() { return porcentajetarifario; }
    public void setPorcentajetarifario(BigDecimal porcentajetarifario) { this.porcentajetarifario = porcentajetarifario; }
    public BigDecimal getPorcentajeaplicado() { return porcentajeaplicado; }
    public void setPorcentajeaplicado(BigDecimal porcentajeaplicado) { this.porcentajeaplicado = porcentajeaplicado; }
    public BigDecimal getTasatarifario() { return tasatarifario; }
    public void setTasatarifario(BigDecimal tasatarifario) { this.tasatarifario = tasatarifario; }
    public BigDecimal getTasataaplicada() { return tasataaplicada; }
    public void setTasataaplicada(BigDecimal tasataaplicada) { this.tasataaplicada = tasataaplicada; }
    public String getCaja() { return caja; }
    public void setCaja(String caja) { this.caja = caja; }
    public String getDebito() { return debito; }
    public void setDebito(String debito) { this.debito = debito; }
    public String getTransferencia() { return transferencia; }
    public void setTransferencia(String transferencia) { this.transferencia = transferencia; }
    public String getCuota() { return cuota; }
    public void setCuota(String cuota) { this.cuota = cuota; }
    public String getDescuento() { return descuento; }
    public void setDescuento(String descuento) { this.descuento = descuento; }
    public String getDistribuyecuota() { return distribuyecuota; }
    public void setDistribuyecuota(String distribuyecuota) { this.distribuyecuota = distribuyecuota; }
    public String getDisminuyeentrega() { return disminuyeentrega; }
    public void setDisminuyeentrega(String disminuyeentrega) { this.disminuyeentrega = disminuyeentrega; }
    public String getIncremento() { return incremento; }
    public void setIncremento(String incremento) { this.incremento = incremento; }
    public String getNegociable() { return negociable; }
    public void setNegociable(String negociable) { this.negociable = negociable; }
    public Timestamp getFefectiva() { return fefectiva; }
    public void setFefectiva(Timestamp fefectiva) { this.fefectiva = fefectiva; }
    public Date getFliquidacion() { return fliquidacion; }
    public void setFliquidacion(Date fliquidacion) { this.fliquidacion = fliquidacion; }
    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
}
