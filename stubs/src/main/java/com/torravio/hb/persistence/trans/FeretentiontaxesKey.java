// Stand-in for the platform: key of a tax line of an electronic withholding voucher.
package com.torravio.hb.persistence.trans;

import javax.persistence.Embeddable;

import com.torravio.hb.persistence.PersistentKey;

@Embeddable
public class FeretentiontaxesKey extends PersistentKey {
    private Long feretention;
    private String codigo;
    private String codigoretencion;

    public FeretentiontaxesKey() {
    }

    public FeretentiontaxesKey(Long pFeretention, String pCodigo, String pCodigoretencion) {
        this.feretention = pFeretention;
        this.codigo = pCodigo;
        this.codigoretencion = pCodigoretencion;
    }

    public Long getFeretention() { return feretention; }
    public void setFeretention(Long feretention) { this.feretention = feretention; }
    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getCodigoretencion() { return codigoretencion; }
    public void setCodigoretencion(String codigoretencion) { this.codigoretencion = codigoretencion; }
}
