// Stand-in for the platform: user (TUSUARIOS).
package com.torravio.hb.persistence.safe;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOS")
public class Tuser extends PersistentBean {

    @EmbeddedId
    private TuserKey pk;
    private Integer cpersona;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }
}
