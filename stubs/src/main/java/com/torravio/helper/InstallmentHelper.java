// Stand-in for the platform: reads an account's installment table (TCUENTACUOTAS and its categories) and rates.
package com.torravio.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import java.math.BigDecimal;
import java.util.List;

public class InstallmentHelper {

    private static final InstallmentHelper INSTANCE = new InstallmentHelper();
    private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t "
        + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta ";
    private static final String HQL_CATEGORIES = "from com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount t "
        + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta "
        + "order by t.pk.subcuenta, t.pk.categoria";
    private BigDecimal tirAnnual;

    public static InstallmentHelper getInstance() {
        return INSTANCE;
    }

    private static UtilHB query(String pSentence, Taccount pTaccount) {
        UtilHB utilHB = new UtilHB(pSentence);
        utilHB.setString("account", pTaccount.getPk().getCcuenta());
        utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB;
    }

    /** The current quotas of the account, by subaccount. */
    @SuppressWarnings("unchecked")
    public List<Tquotasaccount> getListQuotas(Taccount pTaccount) throws Exception {
        return query(HQL_QUOTAS + "order by t.pk.subcuenta", pTaccount).getList();
    }

    @SuppressWarnings("unchecked")
    public List<Tquotascategoriesaccount> getListQuotasCategory(Taccount pTaccount) throws Exception {
        return query(HQL_CATEGORIES, pTaccount).getList();
    }

    public Tquotasaccount getQuota(Taccount pTaccount, Integer pSubaccount) throws Exception {
        UtilHB utilHB = query(HQL_QUOTAS + "and t.pk.subcuenta = :subaccount", pTaccount);
        utilHB.setInteger("subaccount", pSubaccount);
        return (Tquotasaccount) utilHB.getObject();
    }

    /** The first quota not yet paid (no payment date), or null. */
    public Tquotasaccount getQuotaPendiente(Taccount pTaccount) throws Exception {
        return (Tquotasaccount) query(HQL_QUOTAS + "and t.fpago is null order by t.pk.subcuenta", pTaccount).getObject();
    }

    /**
     * The effective annual rate (percent) of a nominal rate paid once after the term in days:
     * ((1 + rate / 100 * term / year)^(year / term) - 1) * 100, rounded half up to the decimals.
     */
    public BigDecimal getEffectiveRate(BigDecimal pRate, Integer pTerm, CalculationBase pBase, int pDecimals)
            throws Exception {
        double year = pBase.getYearDays();
        double periodic = pRate.doubleValue() / 100 * pTerm / year;
        double effective = (Math.pow(1 + periodic, year / pTerm) - 1) * 100;
        tirAnnual = new BigDecimal(effective).setScale(pDecimals, BigDecimal.ROUND_HALF_UP);
        return tirAnnual;
    }

    /** The annual internal rate of return of the last effective rate worked out (for a deposit paid once, the same). */
    public BigDecimal getTirAnnual() {
        return tirAnnual;
    }
}
