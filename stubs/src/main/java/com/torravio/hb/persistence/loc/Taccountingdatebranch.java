// Stand-in for the platform: accounting date of a company branch.
package com.torravio.hb.persistence.loc;

import java.sql.Date;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TACCOUNTINGDATEBRANCH")
public class Taccountingdatebranch extends PersistentBean {

    @EmbeddedId
    private TaccountingdatebranchKey pk;
    private Date fcontable;

    public Taccountingdatebranch() {
    }

    public TaccountingdatebranchKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdatebranchKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }
}
