// Stand-in for the platform: quota type (TTIPOSCUOTA).
package com.torravio.hb.persistence.quota;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSCUOTA")
public class Tquotatype extends PersistentBean {

    @EmbeddedId
    private TquotatypeKey pk;
    private String descripcion;

    public Tquotatype() {
    }

    public TquotatypeKey getPk() {
        return pk;
    }

    public void setPk(TquotatypeKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
