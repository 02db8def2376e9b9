// Stand-in for the platform: person (TPERSONA).
package com.torravio.hb.persistence.person;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONA")
public class Tperson extends PersistentBean {

    @EmbeddedId
    private TpersonKey pk;
    private String identificacion;
    private String ctipoidentificacion;
    private String nombrelegal;
    private String ctipopersona;
    private String exoneradoimpuesto;
    private String cactividad;

    public Tperson() {
    }

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String nombrelegal) {
        this.nombrelegal = nombrelegal;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getExoneradoimpuesto() {
        return exoneradoimpuesto;
    }

    public void setExoneradoimpuesto(String exoneradoimpuesto) {
        this.exoneradoimpuesto = exoneradoimpuesto;
    }

    public String getCactividad() {
        return cactividad;
    }

    public void setCactividad(String cactividad) {
        this.cactividad = cactividad;
    }
}
