// Stand-in for the platform: persons that are financial institutions.
package com.torravio.hb.persistence.person.juri;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "VFINANCIALINSTITUTIONPERSON")
public class Vfinancialinstitutionperson extends PersistentBean {

    @EmbeddedId
    private VfinancialinstitutionpersonKey pk;

    public Vfinancialinstitutionperson() {
    }

    public VfinancialinstitutionpersonKey getPk() {
        return pk;
    }

    public void setPk(VfinancialinstitutionpersonKey pk) {
        this.pk = pk;
    }
}
