// Stand-in for the platform: category values of the quotas of a solicitude (table TSOLICITUDCUOTASCATEGORIAS).
package com.torravio.hb.persistence.soli;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TSOLICITUDCUOTASCATEGORIAS")
public class Tcategoryquotasolicitude extends PersistentBean {
    @EmbeddedId
    private TcategoryquotasolicitudeKey pk;
    private BigDecimal valorcategoria;
    private BigDecimal valordeudorcategoria;

    public Tcategoryquotasolicitude() {
    }

    public TcategoryquotasolicitudeKey getPk() { return pk; }
    public void setPk(TcategoryquotasolicitudeKey pk) { this.pk = pk; }
    public BigDecimal getValorcategoria() { return valorcategoria; }
    public void setValorcategoria(BigDecimal valorcategoria) { this.valorcategoria = valorcategoria; }
    public BigDecimal getValordeudorcategoria() { return valordeudorcategoria; }
    public void setValordeudorcategoria(BigDecimal valordeudorcategoria) { this.valordeudorcategoria = valordeudorcategoria; }
}
