// Stand-in for the platform: key of a handed document range.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TuserhandeddocumentKey extends PersistentKey {

    private Integer cpersona_compania;
    private String ctipodocumentoproducto;
    private String cusuario;
    private Timestamp fhasta;

    public TuserhandeddocumentKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCtipodocumentoproducto() {
        return ctipodocumentoproducto;
    }

    public void setCtipodocumentoproducto(String ctipodocumentoproducto) {
        this.ctipodocumentoproducto = ctipodocumentoproducto;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
