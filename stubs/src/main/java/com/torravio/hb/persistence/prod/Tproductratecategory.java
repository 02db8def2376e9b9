// Stand-in for the platform: rate category of a product.
package com.torravio.hb.persistence.prod;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTRATECATEGORY")
public class Tproductratecategory extends PersistentBean {

    @EmbeddedId
    private TproductratecategoryKey pk;
    private String categoria_capital;
    private String cgrupobalance_capital;

    public Tproductratecategory() {
    }

    public TproductratecategoryKey getPk() {
        return pk;
    }

    public void setPk(TproductratecategoryKey pk) {
        this.pk = pk;
    }

    public String getCategoria_capital() {
        return categoria_capital;
    }

    public void setCategoria_capital(String categoria_capital) {
        this.categoria_capital = categoria_capital;
    }

    public String getCgrupobalance_capital() {
        return cgrupobalance_capital;
    }

    public void setCgrupobalance_capital(String cgrupobalance_capital) {
        this.cgrupobalance_capital = cgrupobalance_capital;
    }
}
