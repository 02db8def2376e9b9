// Stand-in for the platform: key of a non-working date.
package com.torravio.hb.persistence.loc;

import java.sql.Date;
import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TworkabledateKey extends PersistentKey {

    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private Date fecha;
    private Timestamp fhasta;

    public TworkabledateKey() {
    }

    public TworkabledateKey(Integer cpersona_compania, Integer csucursal, Integer coficina, Date fecha,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.fecha = fecha;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
