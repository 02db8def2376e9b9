// Stand-in for the platform: basic information of a juridical person.
package com.torravio.hb.persistence.person.juri;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBASICINFORMATIONJURIDICAL")
public class Tbasicinformationjuridical extends PersistentBean {

    @EmbeddedId
    private TbasicinformationjuridicalKey pk;
    private String ctipoempresa;
    private String sinfinesdelucro;
    private String controlado;

    public Tbasicinformationjuridical() {
    }

    public TbasicinformationjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationjuridicalKey pk) {
        this.pk = pk;
    }

    public String getCtipoempresa() {
        return ctipoempresa;
    }

    public void setCtipoempresa(String ctipoempresa) {
        this.ctipoempresa = ctipoempresa;
    }

    public String getSinfinesdelucro() {
        return sinfinesdelucro;
    }

    public void setSinfinesdelucro(String sinfinesdelucro) {
        this.sinfinesdelucro = sinfinesdelucro;
    }

    public String getControlado() {
        return controlado;
    }

    public void setControlado(String controlado) {
        this.controlado = controlado;
    }
}
