// Stand-in for the platform: persons related to an account, table TCUENTASPERSONA.
package com.torravio.hb.persistence.acco.person;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount extends PersistentBean {

    @EmbeddedId
    private TpersonaccountKey pk;
    private String crelacionproducto;
    private Timestamp fdesde;
    private Integer numerodireccion;
    private BigDecimal participacion;
    private Integer prioridad;
    private String titularidad;

    public Tpersonaccount() {
    }

    public Tpersonaccount(TpersonaccountKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(TpersonaccountKey pk) {
        this.pk = pk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String crelacionproducto) {
        this.crelacionproducto = crelacionproducto;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public BigDecimal getParticipacion() {
        return participacion;
    }

    public void setParticipacion(BigDecimal participacion) {
        this.participacion = participacion;
    }

    public Integer getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(Integer prioridad) {
        this.prioridad = prioridad;
    }

    public String getTitularidad() {
        return titularidad;
    }

    public void setTitularidad(String titularidad) {
        this.titularidad = titularidad;
    }
}
