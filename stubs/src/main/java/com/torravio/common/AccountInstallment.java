// Stand-in for the platform: generates a term account's installment table (interest quotas, capital at maturity).
package com.torravio.common;

import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import com.torravio.hb.persistence.acco.loan.TquotascategoriesaccountKey;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class AccountInstallment {

    /** Partition of current quota rows. */
    public static final String PARTITION = "299912";

    /** The generated table. */
    public static class InstallmentTable {
        private final List<QuotaBean> quotas = new ArrayList<QuotaBean>();
        private final List<QuotaCategoryBean> categories = new ArrayList<QuotaCategoryBean>();
        private Date endpaydate;
        private Integer totaldays = 0;

        public List<QuotaBean> getQuotasBean() {
            return quotas;
        }

        public List<QuotaBean> getListQuotaBean() {
            return quotas;
        }

        public List<QuotaCategoryBean> getQuotaCategoryBean() {
            return categories;
        }

        public Date getEndpaydate() {
            return endpaydate;
        }

        public Integer getTotaldays() {
            return totaldays;
        }
    }

    private final Taccount taccount;
    private final List<Tcategoriesratesaccount> rates;
    private final BigDecimal principal;
    private final Integer term;
    private final Integer quotas;
    private final String calculationBase;
    private final Date start;
    private final Integer payday;
    private final InstallmentTable table = new InstallmentTable();

    public AccountInstallment(Taccount pTaccount, List<Tcategoriesratesaccount> pRates, BigDecimal pPrincipal,
            Integer pTerm, Integer pQuotas, Integer pCapitalFrequency, Integer pInterestFrequency, String pInstallmentType,
            String pCalculationBase, Date pStart, Integer pPayday) {
        taccount = pTaccount;
        rates = pRates;
        principal = pPrincipal;
        term = pTerm;
        quotas = pQuotas == null || pQuotas < 1 ? 1 : pQuotas;
        calculationBase = pCalculationBase;
        start = pStart;
        payday = pPayday;
    }

    /**
     * Splits the term into equal interest quotas (the last ends at the term, a pay day fixing the
     * day of month of the others); each quota's interest is principal * rate / 100 * days / year
     * at the first rate category, rounded half up to 2 decimals; the capital is paid with the last.
     */
    public void generate() throws Exception {
        CalculationBase base = CalculationBase.getCalculationBase(calculationBase);
        Tcategoriesratesaccount rate = rates.get(0);
        Dates from = new Dates(start, base);
        for (int i = 1; i <= quotas; i++) {
            Dates to = new Dates(start, base);
            to.addDaysBased(term * i / quotas, i == quotas ? null : payday);
            int days = to.substract(from);
            BigDecimal interest = principal.multiply(rate.getTasa()).multiply(new BigDecimal(days))
                .divide(new BigDecimal(100L * base.getYearDays()), 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal capital = i == quotas ? principal : BigDecimal.ZERO;
            table.quotas.add(new QuotaBean(new TquotasaccountKey(taccount.getPk().getCcuenta(), i, 0, PARTITION,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania()), from.getDate(),
                to.getDate(), days, capital, interest));
            table.categories.add(category(i, rate.getPk().getCategoria_capital(), rate.getPk().getCgrupobalance_capital(),
                capital, false));
            table.categories.add(category(i, rate.getPk().getCategoria(), rate.getPk().getCgrupobalance(), interest, true));
            table.totaldays += days;
            table.endpaydate = to.getDate();
            from = to;
        }
    }

    private QuotaCategoryBean category(int pQuota, String pCategory, String pGroup, BigDecimal pValue, boolean pInterest) {
        return new QuotaCategoryBean(new TquotascategoriesaccountKey(taccount.getPk().getCcuenta(), pQuota, 0, PARTITION,
            pCategory, pGroup, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania()), pValue,
            pInterest);
    }

    public InstallmentTable getInstallmentTable() {
        return table;
    }
}
