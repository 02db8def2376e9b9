// Stand-in for the platform: currency (decimal places).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCURRENCYID")
public class Tcurrencyid extends PersistentBean {

    @Id
    private String cmoneda;
    private Integer numerodecimales;

    public Tcurrencyid() {
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getNumerodecimales() {
        return numerodecimales;
    }

    public void setNumerodecimales(Integer numerodecimales) {
        this.numerodecimales = numerodecimales;
    }
}
