// Stand-in for the platform: one quota of a generated installment table.
package com.torravio.common;

import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import java.math.BigDecimal;
import java.sql.Date;

public class QuotaBean {

    private final TquotasaccountKey pk;
    private final Date finicio;
    private final Date fvencimiento;
    private final Integer dias;
    private final BigDecimal capital;
    private final BigDecimal interes;

    public QuotaBean(TquotasaccountKey pPk, Date pFinicio, Date pFvencimiento, Integer pDias, BigDecimal pCapital,
            BigDecimal pInteres) {
        pk = pPk;
        finicio = pFinicio;
        fvencimiento = pFvencimiento;
        dias = pDias;
        capital = pCapital;
        interes = pInteres;
    }

    public TquotasaccountKey getPk() {
        return pk;
    }

    public Date getFinicio() {
        return finicio;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public Integer getDias() {
        return dias;
    }

    public BigDecimal getCapital() {
        return capital;
    }

    public BigDecimal getInteres() {
        return interes;
    }
}
