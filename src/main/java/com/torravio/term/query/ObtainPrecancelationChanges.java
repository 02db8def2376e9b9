/*
 * Computes precancellation tax figures for the account in the CCUENTA field and writes them back
 * to the request as named fields. getPrecancelationMath loads the account and runs a fresh
 * BalancePrecancelation, storing it in the balance field; getTaxtoPay and
 * getSuggestedInterestValue read that field, so they depend on that order. The tax percent comes
 * from a Tariff built from the account and the subsystem event for OBTAIN_TAX_PERCENT. From it the
 * class derives the tax to pay, an optional suggested interest and tax, the tax on paid-quota
 * interest, and two day counts. The arithmetic is done in double and then wrapped in BigDecimal.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.common.BalancePrecancelation;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class ObtainPrecancelationChanges extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Replaced on every execution; it is read only after balance.calculate has run.
     */
    private BalancePrecancelation balance = null;

    /**
     * All paid quotas of the account at the default expiry, in ascending subaccount order.
     */
    private static final String HQL_TQUOTASACCOUNT = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount a "
            + "where a.pk.ccuenta = :account and a.fpago is not null and a.pk.fhasta = :expireDate order by a.pk.subcuenta";

    /**
     * Returns the quotas whose fpago equals the latest payment date among the account's paid
     * quotas; several rows may tie.
     */
    private static final String HQL_TQUOTASACCOUNT1 = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount a "
            + "where a.pk.ccuenta = :account and a.pk.fhasta = :expireDate "
            + "and a.fpago = (select max(b.fpago) "
            + "from com.torravio.hb.persistence.acco.loan.Tquotasaccount b "
            + "where a.pk.ccuenta = b.pk.ccuenta and b.pk.fhasta = :expireDate and b.fpago is not null)";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        this.getPrecancelationMath(pDetail);
        return pDetail;
    }

    /**
     * The balance must be calculated before calculatePrecancelationMath, whose helpers read
     * balance.
     */
    private void getPrecancelationMath(Detail pDetail) throws Exception {

        balance = new BalancePrecancelation();
        Taccount taccount = this.getTaccount(pDetail);
        balance.calculate(taccount, pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion(),
                pDetail.getChannel(), pDetail.getOriginbranch());
        //Cargar los datos para los calculos matematicos
        this.calculatePrecancelationMath(pDetail, taccount);

    }

    private Taccount getTaccount(Detail pDetail) {
        Taccount taccount = null;
        String ccuenta = null;
        // A missing field and a null value both raise the same DPL025 error that a missing account
        // raises.
        if (pDetail.findFieldByName("CCUENTA") == null || pDetail.findFieldByName("CCUENTA").getStringValue() == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        } else {
            ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
        }

        TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(),
                pDetail.getCompany());
        taccount = (Taccount) Helper.getSession().get(Taccount.class,
                taccountKey);

        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }
        return taccount;

    }

    private void calculatePrecancelationMath(Detail pDetail, Taccount taccount) throws Exception {
        Tariff rate = null;
        BigDecimal percent = null;
        BigDecimal suggestedPercent = null;

        //Parametros del calculo de la tasa
        Integer pCompany = taccount.getPk().getCpersona_compania();
        String pProductGroup = taccount.getCgrupoproducto();
        String pProduct = taccount.getCproducto();
        String pStatus = null;
        pStatus = AccountStatusTypes.ACTIVE.getStatus();
        String pCurrency = taccount.getCmoneda();
        Tsubsystemtransactionevent event = null;

        // Subsystem, transaction, version and rubro for the tariff all come from this event, and
        // the channel comes from the request.
        event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pDetail.getSubsystem(),
                EventTypes.OBTAIN_TAX_PERCENT.getEvent(), pDetail.getCompany());

        String pSubsystem = event.getCsubsistema_transaccion();
        String pTransaction = event.getCtransaccion();
        String pVersion = event.getVersiontransaccion();
        Integer pRubro = event.getRubro();
        String pChanel = pDetail.getChannel();

        // Account status is always passed as ACTIVE, with an amount of 1.
        rate = new Tariff(pCompany, pProductGroup, pProduct, pStatus, pCurrency, pSubsystem, pTransaction, pVersion,
                pRubro, pChanel, new BigDecimal(1));

        //Calculo del porcentaje de impuesto
        percent = rate.calculate();

        if (pDetail.findFieldByName("TASASUGERIDA") != null && pDetail.findFieldByName("TASASUGERIDA").getValue() != null) {
            // Parsed through Double and then new BigDecimal(double), so the value is a binary
            // approximation; for example, 0.1 is not exactly 0.1.
            Double convert = Double.parseDouble(pDetail.findFieldByName("TASASUGERIDA").getStringValue());
            suggestedPercent = new BigDecimal(convert.doubleValue());
        }

        BigDecimal taxToPay = null;
        BigDecimal interestValue = null;
        BigDecimal suggestedTax = null;
        BigDecimal taxNotPay = null;

        taxToPay = this.getTaxtoPay(percent);
        taxNotPay = this.getTaxNotPay(percent, taccount.getPk().getCcuenta());

        double elapsedDaysExpire = this.getElapsedDaysExpire(taccount.getPk().getCcuenta(), pDetail);

        double elapsedDaysOpening = this.getElapsedDaysOpening(taccount, pDetail);

        // Without a suggested rate, the output fields are set to empty strings rather than zero.
        if (suggestedPercent != null) {
            interestValue = this.getSuggestedInterestValue(suggestedPercent, elapsedDaysOpening);
            suggestedTax = this.getSuggestedTax(percent, interestValue);

            pDetail.findFieldByNameCreate("VALORSUGERIDO").setValue(interestValue);
            pDetail.findFieldByNameCreate("IMPUESTOSUGERIDO").setValue(suggestedTax);
        } else {
            interestValue = BigDecimal.ZERO;
            suggestedTax = BigDecimal.ZERO;
            pDetail.findFieldByNameCreate("VALORSUGERIDO").setValue("");
            pDetail.findFieldByNameCreate("IMPUESTOSUGERIDO").setValue("");
        }

        // These four fields are written whether or not a suggested rate was given.
        pDetail.findFieldByNameCreate("IMPUESTOAPAGAR").setValue(taxToPay);
        pDetail.findFieldByNameCreate("DIASTRANSCURRIDOS1").setValue(elapsedDaysExpire);
        pDetail.findFieldByNameCreate("DIASTRANSCURRIDOS2").setValue(elapsedDaysOpening);
        pDetail.findFieldByNameCreate("IMPUESTONOPAGADO").setValue(taxNotPay);

    }

    /**
     * vInteres times percent, with no division by 100; for example, 200 and 0.12 give 24.
     */
    private BigDecimal getTaxtoPay(BigDecimal percent) {
        Double taxToPayValue = null;
        taxToPayValue = balance.getvInteres().doubleValue() * percent.doubleValue();

        return new BigDecimal(taxToPayValue.doubleValue());
    }

    /**
     * Capital times percent times days, divided by 100; for example, capital 1000, percent 5 and
     * 30 days give 1500.
     */
    private BigDecimal getSuggestedInterestValue(BigDecimal percent, double elapsedDays) {
        Double interestValueResult = null;

        interestValueResult = (balance.getvCapital().doubleValue() * percent.doubleValue() * elapsedDays) / 100;

        return new BigDecimal(interestValueResult.doubleValue());
    }

    /**
     * Interest times percent, with no scaling. For example, interest 150 and percent 0.02 give 3.
     */
    private BigDecimal getSuggestedTax(BigDecimal percent, BigDecimal suggestedInterestValue) {
        Double suggestedTaxValue = null;

        suggestedTaxValue = (suggestedInterestValue.doubleValue() * percent.doubleValue());

        return new BigDecimal(suggestedTaxValue.doubleValue());
    }

    /**
     * Sums the interest of every paid quota and multiplies it by percent; for example, 10 plus 15
     * at 0.12 gives 3. Any query failure is logged and zero is returned.
     */
    private BigDecimal getTaxNotPay(BigDecimal percent, String caccount) {
        BigDecimal taxNotPay = BigDecimal.ZERO;
        List<Tquotasaccount> quotasAccount = null;
        Double sumInterest = 0.0;
        Double taxNotPayValue = null;

        try {
            UtilHB util = new UtilHB();
            util.setSentence(HQL_TQUOTASACCOUNT);
            util.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
            util.setString("account", caccount);
            quotasAccount = util.getList();
            // A null list gives zero, and an empty list also ends at zero because the sum stays
            // 0.0.
            if (quotasAccount == null) {
                taxNotPay = BigDecimal.ZERO;
            } else {
                for (Tquotasaccount quotas : quotasAccount) {
                    sumInterest = sumInterest + quotas.getInteres().doubleValue();
                }
                taxNotPayValue = sumInterest * percent.doubleValue();
                taxNotPay = new BigDecimal(taxNotPayValue.doubleValue());
            }
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e, e);
            taxNotPay = BigDecimal.ZERO;
        }

        return taxNotPay;
    }

    /**
     * Uses the due date of the last row returned by the latest-payment query and counts days from
     * it to the accounting date.
     */
    private double getElapsedDaysExpire(String caccount, Detail pDetail) {
        long elapsedDays = 0;
        Date expireDate = null;
        double days = 0;
        List<Tquotasaccount> quotasAccount = null;

        try {
            UtilHB util = new UtilHB();
            util.setSentence(HQL_TQUOTASACCOUNT1);
            util.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
            util.setString("account", caccount);
            quotasAccount = util.getList();
            if (quotasAccount != null) {
                for (Tquotasaccount quotas : quotasAccount) {
                    expireDate = quotas.getFvencimiento();
                }
            }
            // With no rows, expireDate stays null, the subtraction throws, and the catch below
            // returns 0.
            elapsedDays = pDetail.getAccountingdate().getTime() - expireDate.getTime();
            // The long division truncates before Math.floor runs; for example, 129600000 ms (1.5
            // days) gives 1, and a negative 1.5 days gives -1.
            days = Math.floor(elapsedDays / 86400000);

        } catch (Exception e) {
            TorravioLogger.getLogger().error(e, e);
            days = 0;
        }

        return days;
    }

    /**
     * Days from the account opening date to the accounting date, truncated the same way; unlike
     * the due-date count, exceptions propagate to the caller.
     */
    private double getElapsedDaysOpening(Taccount account, Detail pDetail) throws Exception {

        long elapsedDays = 0;
        double days = 0;

        elapsedDays = pDetail.getAccountingdate().getTime() - account.getFapertura().getTime();
        days = Math.floor(elapsedDays / 86400000);

        return days;
    }

}
