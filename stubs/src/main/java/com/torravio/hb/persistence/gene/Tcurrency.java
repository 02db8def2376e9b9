// Stand-in for the platform: currency description by language (TMONEDAS).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMONEDAS")
public class Tcurrency extends PersistentBean {

    @EmbeddedId
    private TcurrencyKey pk;
    private String descripcion;

    public Tcurrency() {
    }

    public TcurrencyKey getPk() {
        return pk;
    }

    public void setPk(TcurrencyKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
