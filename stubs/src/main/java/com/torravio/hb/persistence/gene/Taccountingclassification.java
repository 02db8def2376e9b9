// Stand-in for the platform: accounting classification (TCLASIFICACIONCONTABLE).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCLASIFICACIONCONTABLE")
public class Taccountingclassification extends PersistentBean {

    @EmbeddedId
    private TaccountingclassificationKey pk;
    private String descripcion;

    public Taccountingclassification() {
    }

    public TaccountingclassificationKey getPk() {
        return pk;
    }

    public void setPk(TaccountingclassificationKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
