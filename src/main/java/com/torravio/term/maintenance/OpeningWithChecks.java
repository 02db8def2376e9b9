/*
 * Posts the cheque totals reported by HoldChecks for a term deposit account against its EFE_TERM
 * balances. executeNormal reads CCUENTA, gets the local and remit totals at the accounting date,
 * and loads the account and its term record. Each non-zero total picks its own confirmation event,
 * points the shared FinancialRequest at that event's transaction, and for every non-zero EFE_TERM
 * balance builds one FinancialTransaction holding a single item from addItemRequest. Reversal does
 * nothing.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.view.check.HoldChecks;

import java.math.BigDecimal;

public class OpeningWithChecks extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private Taccount taccount;

    private String ccuenta;

    /**
     * Holds the balance of the last EFE_TERM row examined; it only decides whether to post and
     * keeps its value between calls.
     */
    private BigDecimal plaefe;

    private Ttermaccount ttermaccount;

    public Detail executeNormal(Detail pDetail) throws Exception {

        FinancialRequest pFinancialRequest;
        ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
        // Built once and shared by both blocks; each block cleans the items and resets subsystem,
        // transaction and version, so the remit posting never carries local items.
        pFinancialRequest = pDetail.toFinancialRequest();
        HoldChecks hc = new HoldChecks();
        // Both totals use the same account, company and accounting date; a zero total skips its
        // whole block.
        BigDecimal local = hc.getLocalValues(ccuenta, pDetail.getCompany(), pDetail.getAccountingDate());
        BigDecimal remit = hc.getRemitValues(ccuenta, pDetail.getCompany(), pDetail.getAccountingDate());

        TaccountKey key = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
        // Account row keyed by the default expiry timestamp; its company and account number feed
        // the term lookup and every posted item.
        this.taccount = (Taccount) Helper.getBean(Taccount.class, key);
        this.ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(),
                this.taccount.getPk().getCcuenta());
        // One AccountBalances at the default expiry date serves both the local and remit blocks.
        AccountBalances accountbalances = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
        BalanceList<Tbalance> balanceForPayment = null;

        if (local.compareTo(Constant.BD_ZERO) != 0) {
            // The event for the TERM subsystem and the local-confirmation process supplies the
            // subsystem, transaction and version used for this posting.
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                    SubsystemTypes.TERM.getCode(),
                    ProcessTypes.CONFIRM_LOCAL_TERM.getProcess(),
                    this.taccount.getPk().getCpersona_compania());
            pFinancialRequest.cleanItems();
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
                    event.getCtransaccion(), event.getVersiontransaccion());
            BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();
            // With no balances the method returns at once, so the remit block is skipped too even
            // when remit is non-zero.
            if (getTbalances == null) {
                return pDetail;
            }

            balanceForPayment = getTbalances.getBalanceByCategory(
                    BalanceTypes.EFE_TERM.getCategory(),
                    "2");
            // Each balance is handled separately: with two non-zero balances and a local total of
            // 100, two transactions of 100 each are built.
            for (Tbalance tbalance : balanceForPayment) {
                plaefe = tbalance.getSaldomonedacuenta();
                Titemdefinition titemdefinition = transaction.getTitemdefinition(
                        BalanceTypes.EFE_TERM.getCategory(),
                        tbalance.getPk().getCgrupobalance(),
                        tbalance.getCestatuscuenta());
                // A zero balance, at any scale, is skipped. The amount posted is the cheque total;
                // the balance only decides whether to post.
                if (plaefe.compareTo(Constant.BD_ZERO) != 0) {
                    pFinancialRequest.cleanItems();
                    addItemRequest(pFinancialRequest, titemdefinition, local, tbalance);
                    // Ejecucion de la transaccion
                    if (!pFinancialRequest.getItems().isEmpty()) {
                        // The transaction is built from the request and the current transaction
                        // and balance data; the object itself is not kept.
                        new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
                                TransactionBalance.getBalanceData());
                    }
                }
            }
        }
        // Same steps as the local block, using the remit-confirmation event and the remit total.
        if (remit.compareTo(Constant.BD_ZERO) != 0) {
            Tsubsystemtransactionevent event = FinancialHelper
                    .getInstance()
                    .getTsubsystemtransactionevent(
                            SubsystemTypes.TERM.getCode(),
                            ProcessTypes.CONFIRM_REMIT_TERM.getProcess(),
                            this.taccount.getPk().getCpersona_compania());

            pFinancialRequest.cleanItems();
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
                    event.getCtransaccion(), event.getVersiontransaccion());
            BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();
            if (getTbalances == null) {
                // Returns early as in the local block; being the last step, the result equals the
                // normal return.
                return pDetail;
            }
            balanceForPayment = getTbalances.getBalanceByCategory(
                    BalanceTypes.EFE_TERM.getCategory(), "2");
            for (Tbalance tbalance : balanceForPayment) {
                plaefe = tbalance.getSaldomonedacuenta();
                Titemdefinition titemdefinition = transaction.getTitemdefinition(
                        BalanceTypes.EFE_TERM.getCategory(),
                        tbalance.getPk().getCgrupobalance(),
                        tbalance.getCestatuscuenta());
                if (plaefe.compareTo(Constant.BD_ZERO) != 0) {
                    pFinancialRequest.cleanItems();
                    addItemRequest(pFinancialRequest, titemdefinition, remit, tbalance);
                    if (!pFinancialRequest.getItems().isEmpty()) {
                        new FinancialTransaction(pFinancialRequest,
                                TransactionHelper.getTransactionData(),
                                TransactionBalance.getBalanceData());
                    }
                }
            }
        }
        return pDetail;
    }

    /**
     * Adds one repeating item for the loaded account in its currency, with the term record's
     * numerocuoasinteres and maturity date; a zero amount adds nothing, leaving the request empty
     * so the caller posts nothing.
     */
    private void addItemRequest(final FinancialRequest pFinancialRequest,
                                final Titemdefinition pTitemdefinition,
                                final BigDecimal pVAmount, final Tbalance pTbalance)
            throws Exception {

        if (!(pVAmount.compareTo(Constant.BD_ZERO) == 0)) {
            ItemRequest itemcre = new ItemRequest(2,
                    this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(),
                    this.ttermaccount.getNumerocuoasinteres(), pVAmount,
                    this.taccount.getCmoneda());
            itemcre.setRepeating(true);
            itemcre.setExpirationdate(this.ttermaccount.getFvencimiento());
            pFinancialRequest.addItem(itemcre);
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
