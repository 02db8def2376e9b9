// Stand-in for the platform: relationship of a person with a product (table TRELACIONPRODUCTO).
package com.torravio.hb.persistence.soli;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TRELACIONPRODUCTO")
public class Tproductrelationship extends PersistentBean {
    @EmbeddedId
    private TproductrelationshipKey pk;
    private String descripcion;

    public Tproductrelationship() {
    }

    public TproductrelationshipKey getPk() { return pk; }
    public void setPk(TproductrelationshipKey pk) { this.pk = pk; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
}
