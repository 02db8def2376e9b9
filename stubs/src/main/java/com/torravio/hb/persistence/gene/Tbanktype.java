// Stand-in for the platform: bank type (TTIPOSBANCA).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSBANCA")
public class Tbanktype extends PersistentBean {

    @EmbeddedId
    private TbanktypeKey pk;
    private String descripcion;

    public Tbanktype() {
    }

    public TbanktypeKey getPk() {
        return pk;
    }

    public void setPk(TbanktypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
