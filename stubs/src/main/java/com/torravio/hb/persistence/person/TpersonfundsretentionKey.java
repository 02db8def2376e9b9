// Stand-in for the platform: key of a person funds retention.
package com.torravio.hb.persistence.person;

import java.sql.Timestamp;
import com.torravio.hb.persistence.PersistentKey;
import javax.persistence.Embeddable;

@Embeddable
public class TpersonfundsretentionKey extends PersistentKey {

    private Integer cpersona;
    private String numeroprovidencia;
    private String numerooficio;
    private Timestamp fhasta;

    public TpersonfundsretentionKey() {
    }

    public TpersonfundsretentionKey(Integer cpersona, String numeroprovidencia, String numerooficio,
            Timestamp fhasta) {
        this.cpersona = cpersona;
        this.numeroprovidencia = numeroprovidencia;
        this.numerooficio = numerooficio;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getNumeroprovidencia() {
        return numeroprovidencia;
    }

    public void setNumeroprovidencia(String numeroprovidencia) {
        this.numeroprovidencia = numeroprovidencia;
    }

    public String getNumerooficio() {
        return numerooficio;
    }

    public void setNumerooficio(String numerooficio) {
        this.numerooficio = numerooficio;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }
}
