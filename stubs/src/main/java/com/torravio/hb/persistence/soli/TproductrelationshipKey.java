// Stand-in for the platform: key of a product relationship.
package com.torravio.hb.persistence.soli;

import java.sql.Timestamp;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TproductrelationshipKey extends PersistentKey {
    private String cidioma;
    private String crelacionproducto;
    private Timestamp fhasta;

    public TproductrelationshipKey() {
    }

    public TproductrelationshipKey(String pCidioma, String pCrelacionproducto, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.crelacionproducto = pCrelacionproducto;
        this.fhasta = pFhasta;
    }

    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public String getCrelacionproducto() { return crelacionproducto; }
    public void setCrelacionproducto(String crelacionproducto) { this.crelacionproducto = crelacionproducto; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
}
