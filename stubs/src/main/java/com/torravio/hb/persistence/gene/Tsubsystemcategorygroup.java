// Stand-in for the platform: balance category of a subsystem.
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSYSTEMCATEGORYGROUP")
public class Tsubsystemcategorygroup extends PersistentBean {

    @EmbeddedId
    private TsubsystemcategorygroupKey pk;
    private String origenmontocalculo;
    private String tipocategoria;

    public Tsubsystemcategorygroup() {
    }

    public TsubsystemcategorygroupKey getPk() {
        return pk;
    }

    public void setPk(TsubsystemcategorygroupKey pk) {
        this.pk = pk;
    }

    public String getOrigenmontocalculo() {
        return origenmontocalculo;
    }

    public void setOrigenmontocalculo(String origenmontocalculo) {
        this.origenmontocalculo = origenmontocalculo;
    }

    public String getTipocategoria() {
        return tipocategoria;
    }

    public void setTipocategoria(String tipocategoria) {
        this.tipocategoria = tipocategoria;
    }
}
