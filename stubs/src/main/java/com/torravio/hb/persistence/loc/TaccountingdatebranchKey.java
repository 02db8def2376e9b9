// Stand-in for the platform: key of a branch accounting date.
package com.torravio.hb.persistence.loc;

import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TaccountingdatebranchKey extends PersistentKey {

    private Integer cpersona_compania;
    private Integer csucursal;

    public TaccountingdatebranchKey() {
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
}
