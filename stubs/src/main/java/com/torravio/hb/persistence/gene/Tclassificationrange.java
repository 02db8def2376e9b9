// Stand-in for the platform: term ranges of an accounting classification (TRANGOSCLASIFICACION).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANGOSCLASIFICACION")
public class Tclassificationrange extends PersistentBean {

    @EmbeddedId
    private TclassificationrangeKey pk;
    private Integer plazominimo;
    private Integer plazomaximo;

    public Tclassificationrange() {
    }

    public TclassificationrangeKey getPk() {
        return pk;
    }

    public void setPk(TclassificationrangeKey pk) {
        this.pk = pk;
    }

    public Integer getPlazominimo() {
        return plazominimo;
    }

    public void setPlazominimo(Integer plazominimo) {
        this.plazominimo = plazominimo;
    }

    public Integer getPlazomaximo() {
        return plazomaximo;
    }

    public void setPlazomaximo(Integer plazomaximo) {
        this.plazomaximo = plazomaximo;
    }
}
