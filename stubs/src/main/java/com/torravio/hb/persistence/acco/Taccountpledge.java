// Stand-in for the platform: account pledged as guarantee of another account, table TACCOUNTPLEDGE.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TACCOUNTPLEDGE")
public class Taccountpledge extends PersistentBean {

    @EmbeddedId
    private TaccountpledgeKey pk;
    private String ccuenta_pignorada;
    private String numeromensaje;
    private BigDecimal valorpignorado;

    public Taccountpledge() {
    }

    public TaccountpledgeKey getPk() {
        return pk;
    }

    public void setPk(TaccountpledgeKey pk) {
        this.pk = pk;
    }

    public String getCcuenta_pignorada() {
        return ccuenta_pignorada;
    }

    public void setCcuenta_pignorada(String ccuenta_pignorada) {
        this.ccuenta_pignorada = ccuenta_pignorada;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public BigDecimal getValorpignorado() {
        return valorpignorado;
    }

    public void setValorpignorado(BigDecimal valorpignorado) {
        this.valorpignorado = valorpignorado;
    }
}
