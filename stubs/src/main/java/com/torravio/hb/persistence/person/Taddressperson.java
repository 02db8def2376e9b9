// Stand-in for the platform: address of a person (TPERSONADIRECCIONES).
package com.torravio.hb.persistence.person;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson extends PersistentBean {

    @EmbeddedId
    private TaddresspersonKey pk;
    private String ctipodireccion;
    private String direccion;

    public Taddressperson() {
    }

    public TaddresspersonKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersonKey pk) {
        this.pk = pk;
    }

    public String getCtipodireccion() {
        return ctipodireccion;
    }

    public void setCtipodireccion(String ctipodireccion) {
        this.ctipodireccion = ctipodireccion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
}
