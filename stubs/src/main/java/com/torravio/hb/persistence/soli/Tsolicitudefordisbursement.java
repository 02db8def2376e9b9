// Stand-in for the platform: disbursement destinations of a solicitude (table TSOLICITUDPARADESEMBOLSO).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDPARADESEMBOLSO")
public class Tsolicitudefordisbursement extends PersistentBean {
    @EmbeddedId
    private TsolicitudefordisbursementKey pk;
    private String categoria;
    private BigDecimal monto;

    public Tsolicitudefordisbursement() {
    }

    public TsolicitudefordisbursementKey getPk() { return pk; }
    public void setPk(TsolicitudefordisbursementKey pk) { this.pk = pk; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public BigDecimal getMonto() { return monto; }
    public void setMonto(BigDecimal monto) { this.monto = monto; }
}
