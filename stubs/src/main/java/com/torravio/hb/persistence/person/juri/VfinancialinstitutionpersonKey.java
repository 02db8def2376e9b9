// Stand-in for the platform: key of a financial institution person.
package com.torravio.hb.persistence.person.juri;

import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class VfinancialinstitutionpersonKey extends PersistentKey {

    private Integer cpersona;

    public VfinancialinstitutionpersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }
}
