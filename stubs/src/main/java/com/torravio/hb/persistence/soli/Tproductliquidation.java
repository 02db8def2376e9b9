// Stand-in for the platform: liquidation settings of a product (table TPRODUCTOLIQUIDACION).
package com.torravio.hb.persistence.soli;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TPRODUCTOLIQUIDACION")
public class Tproductliquidation extends PersistentBean {
    @EmbeddedId
    private TproductliquidationKey pk;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private String cuota;

    public Tproductliquidation() {
    }

    public TproductliquidationKey getPk() { return pk; }
    public void setPk(TproductliquidationKey pk) { this.pk = pk; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Integer getRubro() { return rubro; }
    public void setRubro(Integer rubro) { this.rubro = rubro; }
    public String getCuota() { return cuota; }
    public void setCuota(String cuota) { this.cuota = cuota; }
}
