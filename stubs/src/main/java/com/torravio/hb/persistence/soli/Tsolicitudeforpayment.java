// Stand-in for the platform: funds origins (payments in) of a solicitude (table TSOLICITUDPARAPAGOS).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDPARAPAGOS")
public class Tsolicitudeforpayment extends PersistentBean {
    @EmbeddedId
    private TsolicitudeforpaymentKey pk;
    private Timestamp fdesde;
    private String cformapago;
    private String cmoneda;
    private BigDecimal monto;
    private String ccuenta_debito;
    private String ccuenta_auxiliar;
    private String cconcepto;
    private String csubsistema_operacion;
    private String numeromensaje;

    public Tsolicitudeforpayment() {
    }

    public Tsolicitudeforpayment(TsolicitudeforpaymentKey pPk, Timestamp pFdesde, String pCformapago, String pCmoneda) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.cformapago = pCformapago;
        this.cmoneda = pCmoneda;
    }

    public TsolicitudeforpaymentKey getPk() { return pk; }
    public void setPk(TsolicitudeforpaymentKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public String getCformapago() { return cformapago; }
    public void setCformapago(String cformapago) { this.cformapago = cformapago; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public BigDecimal getMonto() { return monto; }
    public void setMonto(BigDecimal monto) { this.monto = monto; }
    public String getCcuenta_debito() { return ccuenta_debito; }
    public void setCcuenta_debito(String ccuenta_debito) { this.ccuenta_debito = ccuenta_debito; }
    public String getCcuenta_auxiliar() { return ccuenta_auxiliar; }
    public void setCcuenta_auxiliar(String ccuenta_auxiliar) { this.ccuenta_auxiliar = ccuenta_auxiliar; }
    public String getCconcepto() { return cconcepto; }
    public void setCconcepto(String cconcepto) { this.cconcepto = cconcepto; }
    public String getCsubsistema_operacion() { return csubsistema_operacion; }
    public void setCsubsistema_operacion(String csubsistema_operacion) { this.csubsistema_operacion = csubsistema_operacion; }
    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
}
