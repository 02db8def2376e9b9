// Stand-in for the platform: key of a billing-point serial range.
package com.torravio.hb.persistence.gene;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TrangebillingpointsKey extends PersistentKey {

    private Integer cpersona_compania;
    private String cpuntotrabajo;
    private Integer csucursal;
    private String ctipodocumentofacturacion;
    private Timestamp fhasta;

    public TrangebillingpointsKey() {
    }

    public TrangebillingpointsKey(Integer cpersona_compania, String cpuntotrabajo, Integer csucursal,
            String ctipodocumentofacturacion, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cpuntotrabajo = cpuntotrabajo;
        this.csucursal = csucursal;
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String ctipodocumentofacturacion) {
        this.ctipodocumentofacturacion = ctipodocumentofacturacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
