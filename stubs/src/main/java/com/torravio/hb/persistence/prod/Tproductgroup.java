// Stand-in for the platform: product group (TGRUPOSPRODUCTO).
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGRUPOSPRODUCTO")
public class Tproductgroup extends PersistentBean {

    @EmbeddedId
    private TproductgroupKey pk;
    private String descripcion;
    private String siglas;

    public Tproductgroup() {
    }

    public TproductgroupKey getPk() {
        return pk;
    }

    public void setPk(TproductgroupKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getSiglas() {
        return siglas;
    }

    public void setSiglas(String siglas) {
        this.siglas = siglas;
    }
}
