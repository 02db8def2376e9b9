// Stand-in for the platform: product (TPRODUCTO).
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTO")
public class Tproduct extends PersistentBean {

    @EmbeddedId
    private TproductKey pk;
    private String descripcion;
    private String siglas;

    public Tproduct() {
    }

    public TproductKey getPk() {
        return pk;
    }

    public void setPk(TproductKey pk) {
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
