// Stand-in for the platform: currency of a company product.
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTOMONEDA")
public class Tproductcurrency extends PersistentBean {

    @EmbeddedId
    private TproductcurrencyKey pk;
    private Integer versioncontrol;

    public Tproductcurrency() {
    }

    public TproductcurrencyKey getPk() {
        return pk;
    }

    public void setPk(TproductcurrencyKey pk) {
        this.pk = pk;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
