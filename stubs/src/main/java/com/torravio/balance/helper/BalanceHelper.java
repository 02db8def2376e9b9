// Stand-in for the platform: values accruals (provisions) of balance rows and reads past balances.
package com.torravio.balance.helper;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.fin.Tbalance;
import java.math.BigDecimal;
import java.sql.Date;

public class BalanceHelper {

    private static final String HQL_PAST = "from com.torravio.hb.persistence.fin.Tbalance t "
        + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta "
        + "and t.finicio <= :date order by t.pk.subcuenta, t.pk.categoria";

    /** The accrual valued at the date, never past its maturity. */
    public static BigDecimal getProvisionBalance(Tbalance pBalance, Date pDate, boolean pRound) throws Exception {
        return getProvisionBalance(pBalance, pDate, pRound, BalanceConstant.ACCRUAL_UP_PAYMENT);
    }

    /**
     * The accrual of the row: its balance plus interest adjustment less the provision already
     * discharged, plus the daily provision for each day from the row's date (fdesde, else finicio) to pDate, or
     * to maturity with ACCRUAL_UP_MATURITY; days never run past maturity. Rounded half up to two
     * decimals when asked.
     */
    public static BigDecimal getProvisionBalance(Tbalance pBalance, Date pDate, boolean pRound, String pAccrualTo)
            throws Exception {
        BigDecimal value = zero(pBalance.getSaldomonedacuenta()).add(zero(pBalance.getAjusteinteres()))
            .subtract(zero(pBalance.getMontodescargaprovision()));
        Date to = pBalance.getFvencimiento();
        if (BalanceConstant.ACCRUAL_UP_PAYMENT.equals(pAccrualTo) && pDate != null && to.after(pDate)) {
            to = pDate;
        }
        Date from = pBalance.getFdesde() == null ? pBalance.getFinicio() : pBalance.getFdesde();
        int days = new Dates(to).substract(new Dates(from));
        if (days > 0) {
            value = value.add(zero(pBalance.getProvisiondia()).multiply(new BigDecimal(days)));
        }
        return pRound ? value.setScale(2, BigDecimal.ROUND_HALF_UP) : value;
    }

    /** Daily interest compounded over the days: interest * ((1 + rate)^days - 1) / rate. */
    public static BigDecimal capitalizedInterest(BigDecimal pDailyRate, int pDays, BigDecimal pInterest) {
        if (pDailyRate == null || pDailyRate.signum() == 0) {
            return pInterest.multiply(new BigDecimal(pDays));
        }
        BigDecimal factor = pDailyRate.add(Constant.BD_ONE).pow(pDays).subtract(Constant.BD_ONE);
        return pInterest.multiply(factor).divide(pDailyRate, 10, BigDecimal.ROUND_HALF_UP);
    }

    public static boolean isNominalRate() throws Exception {
        return FinancialParameters.getInstance().getBooleanValue("nominalrate");
    }

    /** The current balance rows of the account that had started by the date. */
    @SuppressWarnings("unchecked")
    public BalanceList<Tbalance> getPastTbalance(String pAccount, Integer pCompany, Date pDate) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_PAST);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("company", pCompany);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setDate("date", pDate);
        BalanceList<Tbalance> list = new BalanceList<Tbalance>();
        list.addAll(utilHB.getList());
        return list;
    }

    private static BigDecimal zero(BigDecimal pValue) {
        return pValue == null ? Constant.BD_ZERO : pValue;
    }
}
