// Stand-in for the platform: billing-point serial range (TPUNTOSFACTURACIONSERIE).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPUNTOSFACTURACIONSERIE")
public class Trangebillingpoints extends PersistentBean {

    @EmbeddedId
    private TrangebillingpointsKey pk;
    private String establecimiento;
    private String numeroautorizacion;
    private Long serieactual;
    private Long seriehasta;

    public Trangebillingpoints() {
    }

    public TrangebillingpointsKey getPk() {
        return pk;
    }

    public void setPk(TrangebillingpointsKey pk) {
        this.pk = pk;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public String getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public void setNumeroautorizacion(String numeroautorizacion) {
        this.numeroautorizacion = numeroautorizacion;
    }

    public Long getSerieactual() {
        return serieactual;
    }

    public void setSerieactual(Long serieactual) {
        this.serieactual = serieactual;
    }

    public Long getSeriehasta() {
        return seriehasta;
    }

    public void setSeriehasta(Long seriehasta) {
        this.seriehasta = seriehasta;
    }
}
