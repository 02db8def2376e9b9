// Stand-in for the platform: the transaction that posts the provision of a category (table TPROVISIONTRANSACTION).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPROVISIONTRANSACTION")
public class Tprovisiontransaction extends PersistentBean {
    @EmbeddedId
    private TprovisiontransactionKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public Tprovisiontransaction() {
    }

    public TprovisiontransactionKey getPk() { return pk; }
    public void setPk(TprovisiontransactionKey pk) { this.pk = pk; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
}
