// Stand-in for the platform: frequency description by language (TFRECUENCIAS).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFRECUENCIAS")
public class Tfrecuency extends PersistentBean {

    @EmbeddedId
    private TfrecuencyKey pk;
    private String descripcion;

    public Tfrecuency() {
    }

    public TfrecuencyKey getPk() {
        return pk;
    }

    public void setPk(TfrecuencyKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
