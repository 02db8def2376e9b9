// Stand-in for the platform: frequency (number of days) (TFRECUENCIASID).
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFRECUENCIASID")
public class Tfrecuencyid extends PersistentBean {

    @Id
    @Column(name = "CFRECUENCIA")
    private Integer pk;
    private Integer numerodias;

    public Tfrecuencyid() {
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public Integer getNumerodias() {
        return numerodias;
    }

    public void setNumerodias(Integer numerodias) {
        this.numerodias = numerodias;
    }
}
