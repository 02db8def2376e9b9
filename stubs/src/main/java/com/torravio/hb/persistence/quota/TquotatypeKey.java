// Stand-in for the platform: key of a quota type.
package com.torravio.hb.persistence.quota;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TquotatypeKey extends PersistentKey {

    private String cidioma;
    private String ctipocuota;
    private Timestamp fhasta;

    public TquotatypeKey() {
    }

    public TquotatypeKey(String cidioma, String ctipocuota, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ctipocuota = ctipocuota;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCtipocuota() {
        return ctipocuota;
    }

    public void setCtipocuota(String ctipocuota) {
        this.ctipocuota = ctipocuota;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
