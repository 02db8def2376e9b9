// Stand-in for the platform: persons related to a solicitude (table TSOLICITUDPERSONAS).
package com.torravio.hb.persistence.soli;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDPERSONAS")
public class Tpersonsolicitude extends PersistentBean {
    @EmbeddedId
    private TpersonsolicitudeKey pk;
    private String crelacionproducto;

    public Tpersonsolicitude() {
    }

    public TpersonsolicitudeKey getPk() { return pk; }
    public void setPk(TpersonsolicitudeKey pk) { this.pk = pk; }
    public String getCrelacionproducto() { return crelacionproducto; }
    public void setCrelacionproducto(String crelacionproducto) { this.crelacionproducto = crelacionproducto; }
}
