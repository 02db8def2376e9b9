// Stand-in for the platform: signatories of an account, table TSIGNATORYACCOUNT.
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSIGNATORYACCOUNT")
public class Tsignatoryaccount extends PersistentBean {

    @EmbeddedId
    private TsignatoryaccountKey pk;
    private Integer numerofirma;

    public Tsignatoryaccount() {
    }

    public TsignatoryaccountKey getPk() {
        return pk;
    }

    public void setPk(TsignatoryaccountKey pk) {
        this.pk = pk;
    }

    public Integer getNumerofirma() {
        return numerofirma;
    }

    public void setNumerofirma(Integer numerofirma) {
        this.numerofirma = numerofirma;
    }
}
