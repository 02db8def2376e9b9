// Stand-in for the platform: payment (funding) instructions of an account, table TCUENTAPARAPAGOS.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTAPARAPAGOS")
public class Taccountforpayment extends PersistentBean {

    @EmbeddedId
    private TaccountforpaymentKey pk;
    private String ccuenta_debito;
    private String cformapago;
    private BigDecimal monto;

    public Taccountforpayment() {
    }

    public TaccountforpaymentKey getPk() {
        return pk;
    }

    public void setPk(TaccountforpaymentKey pk) {
        this.pk = pk;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String ccuenta_debito) {
        this.ccuenta_debito = ccuenta_debito;
    }

    public String getCformapago() {
        return cformapago;
    }

    public void setCformapago(String cformapago) {
        this.cformapago = cformapago;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }
}
