// Stand-in for the platform: promotional rate of a product.
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTPROMOTIONRATE")
public class Tproductpromotionrate extends PersistentBean {

    @EmbeddedId
    private TproductpromotionrateKey pk;
    private BigDecimal montomaximo;
    private Integer plazomaximo;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tproductpromotionrate() {
    }

    public TproductpromotionrateKey getPk() {
        return pk;
    }

    public void setPk(TproductpromotionrateKey pk) {
        this.pk = pk;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public void setMontomaximo(BigDecimal montomaximo) {
        this.montomaximo = montomaximo;
    }

    public Integer getPlazomaximo() {
        return plazomaximo;
    }

    public void setPlazomaximo(Integer plazomaximo) {
        this.plazomaximo = plazomaximo;
    }

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public void setCtasareferencial(String ctasareferencial) {
        this.ctasareferencial = ctasareferencial;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public void setRelacionmatematica(String relacionmatematica) {
        this.relacionmatematica = relacionmatematica;
    }

    public BigDecimal getMargen() {
        return margen;
    }

    public void setMargen(BigDecimal margen) {
        this.margen = margen;
    }
}
