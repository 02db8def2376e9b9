// Stand-in for the platform: value-date provision balance (TSALDOSPORFECHAVALOR).
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;
import java.sql.Date;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOSPORFECHAVALOR")
public class Tvaluedatebalance extends PersistentBean {

    @EmbeddedId
    private TvaluedatebalanceKey pk;
    private String cmoneda_cuenta;
    private Date fvalordesde;
    private Date fvencimiento;
    private BigDecimal provisiondia;
    private BigDecimal provisionayer;
    private BigDecimal tasaaplicada;
    private BigDecimal tasadia;
    private BigDecimal montoparaprovision;
    private BigDecimal saldomonedacuenta;
    private String principal;

    public Tvaluedatebalance() {
    }

    public Tvaluedatebalance(TvaluedatebalanceKey pk, String cmoneda_cuenta) {
        this.pk = pk;
        this.cmoneda_cuenta = cmoneda_cuenta;
    }

    public TvaluedatebalanceKey getPk() {
        return pk;
    }

    public void setPk(TvaluedatebalanceKey pk) {
        this.pk = pk;
    }

    public String getCmoneda_cuenta() {
        return cmoneda_cuenta;
    }

    public void setCmoneda_cuenta(String cmoneda_cuenta) {
        this.cmoneda_cuenta = cmoneda_cuenta;
    }

    public Date getFvalordesde() {
        return fvalordesde;
    }

    public void setFvalordesde(Date fvalordesde) {
        this.fvalordesde = fvalordesde;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public BigDecimal getProvisiondia() {
        return provisiondia;
    }

    public void setProvisiondia(BigDecimal provisiondia) {
        this.provisiondia = provisiondia;
    }

    public BigDecimal getProvisionayer() {
        return provisionayer;
    }

    public void setProvisionayer(BigDecimal provisionayer) {
        this.provisionayer = provisionayer;
    }

    public BigDecimal getTasaaplicada() {
        return tasaaplicada;
    }

    public void setTasaaplicada(BigDecimal tasaaplicada) {
        this.tasaaplicada = tasaaplicada;
    }

    public BigDecimal getTasadia() {
        return tasadia;
    }

    public void setTasadia(BigDecimal tasadia) {
        this.tasadia = tasadia;
    }

    public BigDecimal getMontoparaprovision() {
        return montoparaprovision;
    }

    public void setMontoparaprovision(BigDecimal montoparaprovision) {
        this.montoparaprovision = montoparaprovision;
    }

    public BigDecimal getSaldomonedacuenta() {
        return saldomonedacuenta;
    }

    public void setSaldomonedacuenta(BigDecimal saldomonedacuenta) {
        this.saldomonedacuenta = saldomonedacuenta;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
