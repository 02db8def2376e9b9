// Stand-in for the platform: enterprise type.
package com.torravio.hb.persistence.person.juri;

import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TENTERPRISETYPEID")
public class Tenterprisetypeid extends PersistentBean {

    @Id
    private String ctipoempresa;
    private String codigotipocliente;

    public Tenterprisetypeid() {
    }

    public String getCtipoempresa() {
        return ctipoempresa;
    }

    public void setCtipoempresa(String ctipoempresa) {
        this.ctipoempresa = ctipoempresa;
    }

    public String getCodigotipocliente() {
        return codigotipocliente;
    }

    public void setCodigotipocliente(String codigotipocliente) {
        this.codigotipocliente = codigotipocliente;
    }
}
