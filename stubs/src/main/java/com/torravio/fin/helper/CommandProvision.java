// Stand-in for the platform: a product's provision (daily interest accrual) rule, called by the provision engine.
package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.fin.tariff.Rate;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public abstract class CommandProvision {

    protected TransactionData transactionData;
    protected FinancialHelper financialhelper;
    protected Taccount taccount;
    /** Interest paid in advance: the rate is turned into its equivalent in arrears over the term. */
    protected boolean isAdvancedInterest;
    /** Daily rate of the last interest calculated. */
    protected BigDecimal dailyRate;

    /** The provision items of the balance, each filled with its daily interest. */
    public abstract List<ProvisionItem> calculate(Transaction pTransaction, Taccount pTaccount, Tbalance pTbalance,
            Date pValuedate, boolean pProvisionaNormal) throws Exception;

    /** Daily interest of the amount at the annual rate (percent) on the base, for the term pFrom to pTo. */
    protected BigDecimal calculateInterest(BigDecimal pAmount, BigDecimal pRate, String pBase, Date pFrom, Date pTo)
            throws Exception {
        CalculationBase base = CalculationBase.getCalculationBase(pBase);
        Rate rate = new Rate(base);
        BigDecimal annual = pRate;
        if (isAdvancedInterest) {
            annual = rate.arrears(pRate, new Dates(pTo, base).substract(new Dates(pFrom, base)));
        }
        BigDecimal interest = rate.calculateDailyprovision(pAmount, annual, pFrom, pTo, null);
        dailyRate = rate.getDailyRate();
        return interest;
    }

    /** Daily interest that spreads a quota's interest value evenly over its days on the base. */
    protected BigDecimal calculateInterestByQuotaValue(BigDecimal pValue, BigDecimal pRate, String pBase, Date pFrom,
            Date pTo) throws Exception {
        CalculationBase base = CalculationBase.getCalculationBase(pBase);
        dailyRate = new Rate(base).dailyRate(pRate);
        int days = new Dates(pTo, base).substract(new Dates(pFrom, base));
        return pValue.divide(new BigDecimal(Math.max(days, 1)), Rate.SCALE, BigDecimal.ROUND_HALF_UP);
    }
}
