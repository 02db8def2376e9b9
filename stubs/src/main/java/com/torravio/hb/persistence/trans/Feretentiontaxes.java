// Stand-in for the platform: tax line of an electronic withholding voucher (table FERETENTIONTAXES).
package com.torravio.hb.persistence.trans;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "FERETENTIONTAXES")
public class Feretentiontaxes extends PersistentBean {
    @EmbeddedId
    private FeretentiontaxesKey pk;
    private BigDecimal baseimponible;
    private String coddocsustento;
    private Date fechaemisiondocsustento;
    private String numdocsustento;
    private BigDecimal porcentajeretener;
    private BigDecimal valorretenido;

    public Feretentiontaxes() {
    }

    public FeretentiontaxesKey getPk() { return pk; }
    public void setPk(FeretentiontaxesKey pk) { this.pk = pk; }
    public BigDecimal getBaseimponible() { return baseimponible; }
    public void setBaseimponible(BigDecimal baseimponible) { this.baseimponible = baseimponible; }
    public String getCoddocsustento() { return coddocsustento; }
    public void setCoddocsustento(String coddocsustento) { this.coddocsustento = coddocsustento; }
    public Date getFechaemisiondocsustento() { return fechaemisiondocsustento; }
    public void setFechaemisiondocsustento(Date fechaemisiondocsustento) { this.fechaemisiondocsustento = fechaemisiondocsustento; }
    public String getNumdocsustento() { return numdocsustento; }
    public void setNumdocsustento(String numdocsustento) { this.numdocsustento = numdocsustento; }
    public BigDecimal getPorcentajeretener() { return porcentajeretener; }
    public void setPorcentajeretener(BigDecimal porcentajeretener) { this.porcentajeretener = porcentajeretener; }
    public BigDecimal getValorretenido() { return valorretenido; }
    public void setValorretenido(BigDecimal valorretenido) { this.valorretenido = valorretenido; }
}
