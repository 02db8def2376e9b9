// Stand-in for the platform: maturation items of a balance category.
package com.torravio.hb.persistence.fin;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORYMATURATION")
public class Tcategorymaturation extends PersistentBean {

    @EmbeddedId
    private TcategorymaturationKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro_credito;
    private Integer rubro_debito;

    public Tcategorymaturation() {
    }

    public TcategorymaturationKey getPk() {
        return pk;
    }

    public void setPk(TcategorymaturationKey pk) {
        this.pk = pk;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Integer getRubro_credito() {
        return rubro_credito;
    }

    public void setRubro_credito(Integer rubro_credito) {
        this.rubro_credito = rubro_credito;
    }

    public Integer getRubro_debito() {
        return rubro_debito;
    }

    public void setRubro_debito(Integer rubro_debito) {
        this.rubro_debito = rubro_debito;
    }
}
