// Stand-in for the platform: document number range handed to a user.
package com.torravio.hb.persistence.safe;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSERHANDEDDOCUMENT")
public class Tuserhandeddocument extends PersistentBean {

    @EmbeddedId
    private TuserhandeddocumentKey pk;
    private Integer csucursal;
    private Integer coficina;
    private String estatusentrega;
    private Long numerodocumentoinicial;
    private Long numerodocumentofinal;

    public Tuserhandeddocument() {
    }

    public TuserhandeddocumentKey getPk() {
        return pk;
    }

    public void setPk(TuserhandeddocumentKey pk) {
        this.pk = pk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getEstatusentrega() {
        return estatusentrega;
    }

    public void setEstatusentrega(String estatusentrega) {
        this.estatusentrega = estatusentrega;
    }

    public Long getNumerodocumentoinicial() {
        return numerodocumentoinicial;
    }

    public void setNumerodocumentoinicial(Long numerodocumentoinicial) {
        this.numerodocumentoinicial = numerodocumentoinicial;
    }

    public Long getNumerodocumentofinal() {
        return numerodocumentofinal;
    }

    public void setNumerodocumentofinal(Long numerodocumentofinal) {
        this.numerodocumentofinal = numerodocumentofinal;
    }
}
