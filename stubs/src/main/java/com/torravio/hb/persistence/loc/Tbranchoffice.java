// Stand-in for the platform: branch office (TOFICINAS).
package com.torravio.hb.persistence.loc;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TOFICINAS")
public class Tbranchoffice extends PersistentBean {

    @EmbeddedId
    private TbranchofficeKey pk;
    private String nombre;
    private String establecimiento;
    private Integer numerodireccion;

    public Tbranchoffice() {
    }

    public TbranchofficeKey getPk() {
        return pk;
    }

    public void setPk(TbranchofficeKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }
}
