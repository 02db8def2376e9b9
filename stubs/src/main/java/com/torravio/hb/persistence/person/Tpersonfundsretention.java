// Stand-in for the platform: funds retention ordered on a person.
package com.torravio.hb.persistence.person;

import java.math.BigDecimal;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONFUNDSRETENTION")
public class Tpersonfundsretention extends PersistentBean {

    @EmbeddedId
    private TpersonfundsretentionKey pk;
    private BigDecimal montoretenido;
    private BigDecimal montopendiente;

    public Tpersonfundsretention() {
    }

    public TpersonfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TpersonfundsretentionKey pk) {
        this.pk = pk;
    }

    public BigDecimal getMontoretenido() {
        return montoretenido;
    }

    public void setMontoretenido(BigDecimal montoretenido) {
        this.montoretenido = montoretenido;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal montopendiente) {
        this.montopendiente = montopendiente;
    }
}
