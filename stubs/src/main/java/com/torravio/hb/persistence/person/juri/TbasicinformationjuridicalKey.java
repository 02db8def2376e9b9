// Stand-in for the platform: key of a juridical person row.
package com.torravio.hb.persistence.person.juri;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TbasicinformationjuridicalKey extends PersistentKey {

    private Integer cpersona;
    private Timestamp fhasta;

    public TbasicinformationjuridicalKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
