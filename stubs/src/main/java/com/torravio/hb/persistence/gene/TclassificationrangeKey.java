// Stand-in for the platform: key of a classification range.
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TclassificationrangeKey extends PersistentKey {

    private String csubsistema;
    private String cclasificacioncontable;
    private String cestatuscuenta;
    private String cestadooperacion;
    private String codigoplazo;

    public TclassificationrangeKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public void setCclasificacioncontable(String cclasificacioncontable) {
        this.cclasificacioncontable = cclasificacioncontable;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCestadooperacion() {
        return cestadooperacion;
    }

    public void setCestadooperacion(String cestadooperacion) {
        this.cestadooperacion = cestadooperacion;
    }

    public String getCodigoplazo() {
        return codigoplazo;
    }

    public void setCodigoplazo(String codigoplazo) {
        this.codigoplazo = codigoplazo;
    }
}
