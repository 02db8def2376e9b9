// Stand-in for the platform: daily interest of an amount at an annual rate on a calculation base.
package com.torravio.fin.tariff;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.common.helper.CalculationBase;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Date;

public class Rate {

    /** Scale of daily rates and daily interest. */
    public static final int SCALE = 10;
    private final CalculationBase base;
    private BigDecimal dailyRate;

    public Rate(CalculationBase pBase) {
        base = pBase;
    }

    /**
     * The daily rate of an annual rate in percent: rate / 100 / days of the year when rates are
     * nominal, else the daily rate that compounds to it over the year: (1 + rate / 100)^(1 / days) - 1.
     */
    public BigDecimal dailyRate(BigDecimal pAnnualRate) throws Exception {
        BigDecimal annual = pAnnualRate.divide(new BigDecimal(100), MathContext.DECIMAL64);
        if (BalanceHelper.isNominalRate()) {
            dailyRate = annual.divide(new BigDecimal(base.getYearDays()), MathContext.DECIMAL64);
        } else {
            double d = Math.pow(1 + annual.doubleValue(), 1d / base.getYearDays()) - 1;
            dailyRate = new BigDecimal(d, MathContext.DECIMAL64);
        }
        return dailyRate;
    }

    /** The interest of one day on the amount (the dates bound the accrual; the amount is fixed in it). */
    public BigDecimal calculateDailyprovision(BigDecimal pAmount, BigDecimal pAnnualRate, Date pFrom, Date pTo,
            String pCurrency) throws Exception {
        return pAmount.multiply(dailyRate(pAnnualRate)).setScale(SCALE, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * As above for interest paid in advance every pFrequencyDays: the advance rate r becomes the
     * equivalent rate in arrears r / (1 - r * days / year).
     */
    public BigDecimal calculateDailyprovisionFreq(BigDecimal pAmount, BigDecimal pAnnualRate, Date pFrom, Date pTo,
            Integer pFrequencyDays, String pCurrency) throws Exception {
        return calculateDailyprovision(pAmount, arrears(pAnnualRate, pFrequencyDays), pFrom, pTo, pCurrency);
    }

    /** The rate in arrears equivalent to an advance rate over the days. */
    public BigDecimal arrears(BigDecimal pAnnualRate, int pDays) {
        BigDecimal part = pAnnualRate.multiply(new BigDecimal(pDays))
            .divide(new BigDecimal(100L * base.getYearDays()), MathContext.DECIMAL64);
        return pAnnualRate.divide(BigDecimal.ONE.subtract(part), MathContext.DECIMAL64);
    }

    public BigDecimal getDailyRate() {
        return dailyRate;
    }
}
