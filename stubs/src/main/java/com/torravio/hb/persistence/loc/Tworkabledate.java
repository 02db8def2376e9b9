// Stand-in for the platform: non-working date of a branch office.
package com.torravio.hb.persistence.loc;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TWORKABLEDATE")
public class Tworkabledate extends PersistentBean {

    @EmbeddedId
    private TworkabledateKey pk;

    public Tworkabledate() {
    }

    public TworkabledateKey getPk() {
        return pk;
    }

    public void setPk(TworkabledateKey pk) {
        this.pk = pk;
    }
}
