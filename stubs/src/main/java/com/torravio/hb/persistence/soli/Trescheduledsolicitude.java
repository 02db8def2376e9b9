// Stand-in for the platform: accounts to renew (rescheduled) of a solicitude (table TSOLICITUDCUENTASARENOVAR).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDCUENTASARENOVAR")
public class Trescheduledsolicitude extends PersistentBean {
    @EmbeddedId
    private TrescheduledsolicitudeKey pk;
    private String ccuenta;
    private BigDecimal valorreprogramado;

    public Trescheduledsolicitude() {
    }

    public TrescheduledsolicitudeKey getPk() { return pk; }
    public void setPk(TrescheduledsolicitudeKey pk) { this.pk = pk; }
    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public BigDecimal getValorreprogramado() { return valorreprogramado; }
    public void setValorreprogramado(BigDecimal valorreprogramado) { this.valorreprogramado = valorreprogramado; }
}
