// Stand-in for the platform: referential (base) rates (table TREFERENTIALRATES).
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TREFERENTIALRATES")
public class Treferentialrates extends PersistentBean {
    @EmbeddedId
    private TreferentialratesKey pk;
    private BigDecimal tasa;

    public Treferentialrates() {
    }

    public TreferentialratesKey getPk() { return pk; }
    public void setPk(TreferentialratesKey pk) { this.pk = pk; }
    public BigDecimal getTasa() { return tasa; }
    public void setTasa(BigDecimal tasa) { this.tasa = tasa; }
}
