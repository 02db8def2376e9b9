// Stand-in for the platform: key of a maturation category.
package com.torravio.hb.persistence.fin;

import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TcategorymaturationKey extends PersistentKey {

    private String categoria;
    private String cgrupobalance;
    private String cestatuscuenta;

    public TcategorymaturationKey() {
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }
}
