// Stand-in for the platform: key of a person address.
package com.torravio.hb.persistence.person;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonKey extends PersistentKey {

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }

    public TaddresspersonKey(Integer cpersona, Integer numerodireccion, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.numerodireccion = numerodireccion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
