// Stand-in for the platform: composite key of Tremitcheckaccount (numerocheque, particion).
package com.torravio.hb.persistence.acco.view;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class TremitcheckaccountKey extends PersistentKey {

    private Long numerocheque;
    private String particion;

    public TremitcheckaccountKey() {
    }

    public Long getNumerocheque() {
        return numerocheque;
    }

    public void setNumerocheque(Long numerocheque) {
        this.numerocheque = numerocheque;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String particion) {
        this.particion = particion;
    }
}
