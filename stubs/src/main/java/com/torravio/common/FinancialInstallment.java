// Stand-in for the platform: stores a generated installment table for an account, and its balance rows.
package com.torravio.common;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

public class FinancialInstallment {

    /** Option that also records the balance rows (TSALDOS) of the quotas. */
    public static final String BALANCERECORD = "BALANCERECORD";

    /**
     * Saves the quotas (TCUENTACUOTAS) and their categories; with BALANCERECORD each quota
     * category also gets its balance row: the capital as its balance, the interest as an accrual
     * (ACC) of zero balance whose daily provision spreads the quota's interest over its days.
     */
    public void processByAccount(Taccount pTaccount, String pOption, FinancialRequest pFinancialRequest,
            List<QuotaBean> pQuotas, List<QuotaCategoryBean> pCategories, Date pDate) throws Exception {
        Timestamp now = ApplicationDates.getDBTimestamp();
        BigDecimal principal = BigDecimal.ZERO;
        for (QuotaBean q : pQuotas) {
            principal = principal.add(q.getCapital());
        }
        for (QuotaBean q : pQuotas) {
            Tquotasaccount quota = new Tquotasaccount(q.getPk(), q.getDias(), q.getDias(), pTaccount.getCmoneda(), now,
                pFinancialRequest.getMessageId());
            quota.setCapital(q.getCapital());
            quota.setCapitalreducido(q.getCapital());
            quota.setInteres(q.getInteres());
            quota.setFvencimiento(q.getFvencimiento());
            Helper.saveOrUpdate(quota);
        }
        for (QuotaCategoryBean c : pCategories) {
            Tquotascategoriesaccount category = new Tquotascategoriesaccount(c.getPk(), now);
            category.setValorcategoria(c.getValorcategoria());
            category.setValordeudorcategoria(c.getValorcategoria());
            Helper.saveOrUpdate(category);
            if (BALANCERECORD.equals(pOption)) {
                Helper.saveOrUpdate(balance(pTaccount, c,
                    pQuotas.get(c.getPk().getSubcuenta() - pQuotas.get(0).getPk().getSubcuenta()), principal));
            }
        }
    }

    private Tbalance balance(Taccount pTaccount, QuotaCategoryBean pCategory, QuotaBean pQuota, BigDecimal pPrincipal) {
        TbalanceKey key = new TbalanceKey(pTaccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_DATE,
            AccountInstallment.PARTITION, pCategory.getPk().getCategoria(), pCategory.getPk().getSubcuenta(), 0,
            pCategory.getPk().getCgrupobalance(), pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda(),
            pTaccount.getPk().getCpersona_compania());
        Tbalance balance = new Tbalance(key, pQuota.getFinicio(), pTaccount.getCsubsistema(), null,
            pQuota.getFvencimiento(), pQuota.getFinicio(), pTaccount.getCtipobanca(), "1");
        balance.setCestatuscuenta(pTaccount.getCestatuscuenta());
        balance.setCgrupoproducto(pTaccount.getCgrupoproducto());
        balance.setCproducto(pTaccount.getCproducto());
        balance.setCmoneda_oficial(pTaccount.getCmoneda());
        balance.setCapitalreducido(pPrincipal);
        if (pCategory.isInterest()) {
            balance.setCtiposaldocategoria("ACC");
            balance.setSaldomonedacuenta(BigDecimal.ZERO);
            balance.setProvisiondia(pCategory.getValorcategoria().divide(new BigDecimal(Math.max(pQuota.getDias(), 1)),
                10, BigDecimal.ROUND_HALF_UP));
        } else {
            balance.setCtiposaldocategoria("SAL");
            balance.setSaldomonedacuenta(pCategory.getValorcategoria());
        }
        return balance;
    }
}
