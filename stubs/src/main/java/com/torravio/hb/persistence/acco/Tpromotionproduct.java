// Stand-in for the platform: product promotion in force between two dates, table TPROMOTIONPRODUCT.
package com.torravio.hb.persistence.acco;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPROMOTIONPRODUCT")
public class Tpromotionproduct extends PersistentBean {

    @EmbeddedId
    private TpromotionproductKey pk;
    private Date finicio;
    private Date fvencimiento;

    public Tpromotionproduct() {
    }

    public TpromotionproductKey getPk() {
        return pk;
    }

    public void setPk(TpromotionproductKey pk) {
        this.pk = pk;
    }

    public Date getFinicio() {
        return finicio;
    }

    public void setFinicio(Date finicio) {
        this.finicio = finicio;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }
}
