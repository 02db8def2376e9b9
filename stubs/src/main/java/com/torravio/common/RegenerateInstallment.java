// Stand-in for the platform: regenerates an account's installment table from a pending quota on (rate change, capital payment).
package com.torravio.common;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class RegenerateInstallment {

    private final Taccount taccount;
    private final BigDecimal principal;
    private final List<Tcategoriesratesaccount> rates;
    private final String calculationBase;
    private final String installmentType;
    private final boolean record;
    private AccountInstallment accountInstallment;

    /** Regenerates and records the table. */
    public RegenerateInstallment(Taccount pTaccount, BigDecimal pPrincipal, List<Tcategoriesratesaccount> pRates,
            String pCalculationBase, String pInstallmentType, String pOption) {
        this(pTaccount, pPrincipal, pRates, pCalculationBase, pInstallmentType, true, pOption);
    }

    /** With pRecord false the table is only computed (getAccountInstallment), nothing is stored. */
    public RegenerateInstallment(Taccount pTaccount, BigDecimal pPrincipal, List<Tcategoriesratesaccount> pRates,
            String pCalculationBase, String pInstallmentType, boolean pRecord, String pOption) {
        taccount = pTaccount;
        principal = pPrincipal;
        rates = pRates;
        calculationBase = pCalculationBase;
        installmentType = pInstallmentType;
        record = pRecord;
    }

    /**
     * Generates pQuotas quotas over pTerm days from pStart (AccountInstallment), numbered from
     * pFirstQuota on. When recording, the quotas, their categories and balance rows replace the
     * account's current ones of the same numbers (FinancialInstallment), and the request gets one
     * item per capital category with a value, on the item its transaction defines for that category
     * (none when it defines none), for the caller to post. The stand-in's table spreads the term
     * evenly: pFirstDue (the pending quota's due date) and pOption are not used.
     */
    public void process(FinancialRequest pFinancialRequest, Integer pTerm, Integer pQuotas, Integer pCapitalFrequency,
            Integer pInterestFrequency, Date pStart, Integer pPayday, Integer pFirstQuota, Date pFirstDue,
            Object pOption) throws Exception {
        accountInstallment = new AccountInstallment(taccount, rates, principal, pTerm, pQuotas, pCapitalFrequency,
            pInterestFrequency, installmentType, calculationBase, pStart, pPayday);
        accountInstallment.generate();
        AccountInstallment.InstallmentTable table = accountInstallment.getInstallmentTable();
        int shift = pFirstQuota - 1;
        for (QuotaBean quota : table.getListQuotaBean()) {
            quota.getPk().setSubcuenta(quota.getPk().getSubcuenta() + shift);
        }
        for (QuotaCategoryBean category : table.getQuotaCategoryBean()) {
            category.getPk().setSubcuenta(category.getPk().getSubcuenta() + shift);
        }
        if (!record) {
            return;
        }
        new FinancialInstallment().processByAccount(taccount, FinancialInstallment.BALANCERECORD, pFinancialRequest,
            table.getListQuotaBean(), table.getQuotaCategoryBean(), pStart);
        List<Titemdefinition> items = new Transaction(pFinancialRequest.getSubsystem(),
            pFinancialRequest.getTransaction(), pFinancialRequest.getVersion()).getTitemsdefinition();
        for (QuotaCategoryBean category : table.getQuotaCategoryBean()) {
            if (category.isInterest() || category.getValorcategoria().signum() == 0) {
                continue;
            }
            for (Titemdefinition item : items) {
                if (category.getPk().getCategoria().equals(item.getCategoria())) {
                    ItemRequest credit = new ItemRequest(item.getPk().getRubro(), taccount.getPk().getCpersona_compania(),
                        taccount.getPk().getCcuenta(), category.getPk().getSubcuenta(), category.getValorcategoria(),
                        taccount.getCmoneda());
                    credit.setExpirationdate(table.getEndpaydate());
                    pFinancialRequest.addItem(credit);
                    break;
                }
            }
        }
    }

    public AccountInstallment getAccountInstallment() {
        return accountInstallment;
    }
}
