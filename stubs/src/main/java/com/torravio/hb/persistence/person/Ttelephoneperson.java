// Stand-in for the platform: telephone of a person.
package com.torravio.hb.persistence.person;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTELEPHONEPERSON")
public class Ttelephoneperson extends PersistentBean {

    @EmbeddedId
    private TtelephonepersonKey pk;
    private String ctipotelefono;
    private String numerotelefono;

    public Ttelephoneperson() {
    }

    public TtelephonepersonKey getPk() {
        return pk;
    }

    public void setPk(TtelephonepersonKey pk) {
        this.pk = pk;
    }

    public String getCtipotelefono() {
        return ctipotelefono;
    }

    public void setCtipotelefono(String ctipotelefono) {
        this.ctipotelefono = ctipotelefono;
    }

    public String getNumerotelefono() {
        return numerotelefono;
    }

    public void setNumerotelefono(String numerotelefono) {
        this.numerotelefono = numerotelefono;
    }
}
