// Stand-in for the platform: key of a bank type.
package com.torravio.hb.persistence.gene;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TbanktypeKey extends PersistentKey {

    private String ctipobanca;
    private Timestamp fhasta;

    public TbanktypeKey() {
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
