// Stand-in for the platform: key of a frequency description.
package com.torravio.hb.persistence.gene;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TfrecuencyKey extends PersistentKey {

    private String cidioma;
    private Integer cfrecuencia;
    private Timestamp fhasta;

    public TfrecuencyKey() {
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
