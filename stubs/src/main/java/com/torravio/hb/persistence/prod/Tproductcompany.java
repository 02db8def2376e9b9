// Stand-in for the platform: product offered by a company.
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTCOMPANY")
public class Tproductcompany extends PersistentBean {

    @EmbeddedId
    private TproductcompanyKey pk;

    public Tproductcompany() {
    }

    public TproductcompanyKey getPk() {
        return pk;
    }

    public void setPk(TproductcompanyKey pk) {
        this.pk = pk;
    }
}
