// Stand-in for the platform: key of an item definition of a transaction.
package com.torravio.hb.persistence.trans;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TitemdefinitionKey extends PersistentKey {
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;

    public TitemdefinitionKey() {
    }

    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Integer getRubro() { return rubro; }
    public void setRubro(Integer rubro) { this.rubro = rubro; }
}
