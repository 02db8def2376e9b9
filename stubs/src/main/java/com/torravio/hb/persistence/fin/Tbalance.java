// Stand-in for the platform: balance row of an account (TSALDOS).
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;
import java.sql.Date;
import com.torravio.hb.persistence.PersistentBean;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOS")
public class Tbalance extends PersistentBean {

    @EmbeddedId
    private TbalanceKey pk;
    private Date fdesde;
    private String csubsistema;
    private String codigocontable;
    private Date fvencimiento;
    private Date finicio;
    private String ctipobanca;
    private String principal;
    private Date fcontablehasta;
    private String cgrupoproducto;
    private String cproducto;
    private String cusuario;
    private String cestatuscuenta;
    private String cclasificacioncontable;
    private Integer cpersona_cliente;
    private String cmoneda_oficial;
    private String ctiposaldocategoria;
    private String cagrupacioncontable;
    private String cestadooperacion;
    private String disminuyesaldo;
    private String codigoplazo;
    private BigDecimal saldomonedacuenta;
    private BigDecimal saldomonedaoficial;
    private BigDecimal montodescargaprovision;
    private BigDecimal montodescargaprovisionoficial;
    private BigDecimal ajusteinteres;
    private BigDecimal capitalreducido;
    private BigDecimal provisiondia;

    public Tbalance() {
    }

    public Tbalance(TbalanceKey pk, Date fdesde, String csubsistema, String codigocontable,
            Date fvencimiento, Date finicio, String ctipobanca, String principal) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.csubsistema = csubsistema;
        this.codigocontable = codigocontable;
        this.fvencimiento = fvencimiento;
        this.finicio = finicio;
        this.ctipobanca = ctipobanca;
        this.principal = principal;
    }

    public TbalanceKey getPk() {
        return pk;
    }

    public void setPk(TbalanceKey pk) {
        this.pk = pk;
    }

    public Date getFdesde() {
        return fdesde;
    }

    public void setFdesde(Date fdesde) {
        this.fdesde = fdesde;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public Date getFinicio() {
        return finicio;
    }

    public void setFinicio(Date finicio) {
        this.finicio = finicio;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public Date getFcontablehasta() {
        return fcontablehasta;
    }

    public void setFcontablehasta(Date fcontablehasta) {
        this.fcontablehasta = fcontablehasta;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public void setCclasificacioncontable(String cclasificacioncontable) {
        this.cclasificacioncontable = cclasificacioncontable;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getCmoneda_oficial() {
        return cmoneda_oficial;
    }

    public void setCmoneda_oficial(String cmoneda_oficial) {
        this.cmoneda_oficial = cmoneda_oficial;
    }

    public String getCtiposaldocategoria() {
        return ctiposaldocategoria;
    }

    public void setCtiposaldocategoria(String ctiposaldocategoria) {
        this.ctiposaldocategoria = ctiposaldocategoria;
    }

    public String getCagrupacioncontable() {
        return cagrupacioncontable;
    }

    public void setCagrupacioncontable(String cagrupacioncontable) {
        this.cagrupacioncontable = cagrupacioncontable;
    }

    public String getCestadooperacion() {
        return cestadooperacion;
    }

    public void setCestadooperacion(String cestadooperacion) {
        this.cestadooperacion = cestadooperacion;
    }

    public String getDisminuyesaldo() {
        return disminuyesaldo;
    }

    public void setDisminuyesaldo(String disminuyesaldo) {
        this.disminuyesaldo = disminuyesaldo;
    }

    public String getCodigoplazo() {
        return codigoplazo;
    }

    public void setCodigoplazo(String codigoplazo) {
        this.codigoplazo = codigoplazo;
    }

    public BigDecimal getSaldomonedacuenta() {
        return saldomonedacuenta;
    }

    public void setSaldomonedacuenta(BigDecimal saldomonedacuenta) {
        this.saldomonedacuenta = saldomonedacuenta;
    }

    public BigDecimal getSaldomonedaoficial() {
        return saldomonedaoficial;
    }

    public void setSaldomonedaoficial(BigDecimal saldomonedaoficial) {
        this.saldomonedaoficial = saldomonedaoficial;
    }

    public BigDecimal getMontodescargaprovision() {
        return montodescargaprovision;
    }

    public void setMontodescargaprovision(BigDecimal montodescargaprovision) {
        this.montodescargaprovision = montodescargaprovision;
    }

    public BigDecimal getMontodescargaprovisionoficial() {
        return montodescargaprovisionoficial;
    }

    public void setMontodescargaprovisionoficial(BigDecimal montodescargaprovisionoficial) {
        this.montodescargaprovisionoficial = montodescargaprovisionoficial;
    }

    public BigDecimal getAjusteinteres() {
        return ajusteinteres;
    }

    public void setAjusteinteres(BigDecimal ajusteinteres) {
        this.ajusteinteres = ajusteinteres;
    }

    public BigDecimal getCapitalreducido() {
        return capitalreducido;
    }

    public void setCapitalreducido(BigDecimal capitalreducido) {
        this.capitalreducido = capitalreducido;
    }

    public BigDecimal getProvisiondia() {
        return provisiondia;
    }

    public void setProvisiondia(BigDecimal provisiondia) {
        this.provisiondia = provisiondia;
    }
}
