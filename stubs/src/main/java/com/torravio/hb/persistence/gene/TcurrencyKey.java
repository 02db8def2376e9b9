// Stand-in for the platform: key of a currency description.
package com.torravio.hb.persistence.gene;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TcurrencyKey extends PersistentKey {

    private String cidioma;
    private String cmoneda;
    private Timestamp fhasta;

    public TcurrencyKey() {
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
