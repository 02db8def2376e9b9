// Stand-in for the platform: key of a transaction.
package com.torravio.hb.persistence.trans;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TransactionidKey extends PersistentKey {
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TransactionidKey() {
    }

    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
}
