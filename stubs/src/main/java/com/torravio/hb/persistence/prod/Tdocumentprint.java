// Stand-in for the platform: printed document of a product.
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDOCUMENTPRINT")
public class Tdocumentprint extends PersistentBean {

    @EmbeddedId
    private TdocumentprintKey pk;
    private String ctipodocumentoproducto;
    private String cformatoreporte;

    public Tdocumentprint() {
    }

    public TdocumentprintKey getPk() {
        return pk;
    }

    public void setPk(TdocumentprintKey pk) {
        this.pk = pk;
    }

    public String getCtipodocumentoproducto() {
        return ctipodocumentoproducto;
    }

    public void setCtipodocumentoproducto(String ctipodocumentoproducto) {
        this.ctipodocumentoproducto = ctipodocumentoproducto;
    }

    public String getCformatoreporte() {
        return cformatoreporte;
    }

    public void setCformatoreporte(String cformatoreporte) {
        this.cformatoreporte = cformatoreporte;
    }
}
