// Stand-in for the platform: disbursement made from an account, table TCUENTADESEMBOLSO.
package com.torravio.hb.persistence.acco;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTADESEMBOLSO")
public class Taccountdisbursement extends PersistentBean {

    @EmbeddedId
    private TaccountdisbursementKey pk;
    private String ccuenta_credito;
    private String cformadesembolso;
    private String cmoneda;
    private BigDecimal monto;
    private String numeromensaje;
    private Integer subcuenta;
    private Integer versioncontrol;

    public Taccountdisbursement() {
    }

    public TaccountdisbursementKey getPk() {
        return pk;
    }

    public void setPk(TaccountdisbursementKey pk) {
        this.pk = pk;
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer subcuenta) {
        this.subcuenta = subcuenta;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
