// Stand-in for the platform: checks of other places deposited into an account, table TCUENTACHEQUESREMESAS.
package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TCUENTACHEQUESREMESAS")
public class Tremitcheckaccount extends PersistentBean {

    @EmbeddedId
    private TremitcheckaccountKey pk;
    private String ccuenta;
    private String confirmado;
    private Integer cpersona_compania;
    private String ctipocuentacamara;
    private String devuelto;
    private Date faliberar;
    private Date fconfirmacion;
    private Date fdevolucion;
    private String numeromensaje;
    private String rutatransito;
    private BigDecimal valorcheque;

    public Tremitcheckaccount() {
    }

    public TremitcheckaccountKey getPk() {
        return pk;
    }

    public void setPk(TremitcheckaccountKey pk) {
        this.pk = pk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getConfirmado() {
        return confirmado;
    }

    public void setConfirmado(String confirmado) {
        this.confirmado = confirmado;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCtipocuentacamara() {
        return ctipocuentacamara;
    }

    public void setCtipocuentacamara(String ctipocuentacamara) {
        this.ctipocuentacamara = ctipocuentacamara;
    }

    public String getDevuelto() {
        return devuelto;
    }

    public void setDevuelto(String devuelto) {
        this.devuelto = devuelto;
    }

    public Date getFaliberar() {
        return faliberar;
    }

    public void setFaliberar(Date faliberar) {
        this.faliberar = faliberar;
    }

    public Date getFconfirmacion() {
        return fconfirmacion;
    }

    public void setFconfirmacion(Date fconfirmacion) {
        this.fconfirmacion = fconfirmacion;
    }

    public Date getFdevolucion() {
        return fdevolucion;
    }

    public void setFdevolucion(Date fdevolucion) {
        this.fdevolucion = fdevolucion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String rutatransito) {
        this.rutatransito = rutatransito;
    }

    public BigDecimal getValorcheque() {
        return valorcheque;
    }

    public void setValorcheque(BigDecimal valorcheque) {
        this.valorcheque = valorcheque;
    }
}
