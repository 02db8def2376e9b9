// Stand-in for the platform: system parameter of a company.
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSYSTEMPARAMETERCOMPANY")
public class Tsystemparametercompany extends PersistentBean {

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    private BigDecimal valornumerico;
    private String valortexto;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValornumerico() {
        return valornumerico;
    }

    public void setValornumerico(BigDecimal valornumerico) {
        this.valornumerico = valornumerico;
    }

    public String getValortexto() {
        return valortexto;
    }

    public void setValortexto(String valortexto) {
        this.valortexto = valortexto;
    }
}
