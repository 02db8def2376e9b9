// Stand-in for the platform: key of a person telephone.
package com.torravio.hb.persistence.person;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TtelephonepersonKey extends PersistentKey {

    private Integer cpersona;
    private Integer stelefono;
    private Timestamp fhasta;

    public TtelephonepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getStelefono() {
        return stelefono;
    }

    public void setStelefono(Integer stelefono) {
        this.stelefono = stelefono;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
