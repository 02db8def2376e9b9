// Stand-in for the platform: key of an accounting classification.
package com.torravio.hb.persistence.gene;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TaccountingclassificationKey extends PersistentKey {

    private String csubsistema;
    private String cidioma;
    private String cclasificacioncontable;
    private Timestamp fhasta;

    public TaccountingclassificationKey() {
    }

    public TaccountingclassificationKey(String csubsistema, String cidioma, String cclasificacioncontable,
            Timestamp fhasta) {
        this.csubsistema = csubsistema;
        this.cidioma = cidioma;
        this.cclasificacioncontable = cclasificacioncontable;
        this.fhasta = fhasta;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public void setCclasificacioncontable(String cclasificacioncontable) {
        this.cclasificacioncontable = cclasificacioncontable;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
