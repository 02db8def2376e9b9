/*
 * Posts a garnishment debit against a term deposit as part of a garnishment order. execute turns
 * the detail into a financial request and passes it to processPay under the term event
 * GARNISHMENTORDERTERMD. processPay looks up that event for the company, clears the request's
 * items and stamps the event's subsystem, transaction and version on the request. It then adds one
 * debit item for the amount through addItemRequest. Finally it installs a fresh TransactionData
 * and BalanceData and runs a FinancialTransaction with them.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.general.maintenance.AbstractGarnishmentOrder;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;

public class LiquidationDisburmentTerm implements AbstractGarnishmentOrder {

    public void execute(
            Detail detail,
            BigDecimal montoembargar,
            String numeroprovidencia,
            String numerooficio,
            String ccuenta,
            Integer cpersonacompania,
            String cconcepto)
            throws Exception {

        // Only the detail's company, account, amount and concept reach the posting.
        FinancialRequest financialR = detail.toFinancialRequest();

        processPay(financialR, detail.getCompany(), ccuenta, montoembargar, cconcepto, GARNISHMENTORDERTERMD);
    }

    private void processPay(
            FinancialRequest freq,
            Integer company,
            String ccuenta,
            BigDecimal monto,
            String cconcepto,
            String Evento)
            throws Exception {

        // The event supplies both the transaction identity and the item code used for the debit.
        final Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                SubsystemTypes.TERM.getCode(),
                Evento,
                company);
        freq.cleanItems();
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setVersion(event.getVersiontransaccion());
        // The sequence is read from the current transaction data before it is replaced further
        // down, so the new posting continues the existing movement sequence.
        if (TransactionHelper.getTransactionData().getFinancialTransaction() != null) {

            Integer sequencemovement = TransactionHelper.getTransactionData().getFinancialTransaction()
                    .getFinancialResponse().getSequencemovement();

            freq.setSequencemovement(sequencemovement);
        }
        addItemRequest(freq, event.getRubro(), ccuenta, monto, cconcepto);

        // Provision calculation is turned off and a new message id is generated for each posting.
        freq.setCalculateprovision(false);
        freq.setMessageId(MessageIdGenerator.getInstance().generateId(""));
        // New transaction and balance data are installed before the transaction runs, so later
        // calls to the helper getters on this path see these new objects.
        final TransactionData td = new TransactionData();
        final BalanceData pBalanceData = new BalanceData();
        TransactionHelper.setTransactionData(td);
        TransactionBalance.setBalanceData(pBalanceData);
        new FinancialTransaction(freq, td, pBalanceData);
    }

    public void addItemRequest(
            FinancialRequest financialRequest,
            Integer item,
            String ccuenta,
            BigDecimal amount,
            String cconcepto)
            throws Exception {

        final Integer company = financialRequest.getCompany();
        // A null account adds no item, leaving the request posted with no items.
        if (ccuenta != null) {

            final Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(ccuenta, company);
            // The term account is read only to take its maturity date for the item.
            final Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
                    tdebitAccount.getPk().getCpersona_compania(),
                    tdebitAccount.getPk().getCcuenta());

            final ItemRequest itemdeb = new ItemRequest(
                    item,
                    company,
                    ccuenta,
                    Constant.BD_SUBACCOUNT,
                    amount,
                    tdebitAccount.getCmoneda());
            // Marked as repeating debit "D" with the concept from the order and the deposit's
            // maturity as expiration date.
            itemdeb.setRepeating(true);
            itemdeb.setDebitcredit("D");
            itemdeb.setConcept(cconcepto);
            itemdeb.setExpirationdate(ttermaccount.getFvencimiento());
            financialRequest.addItem(itemdeb);
        }

    }

    private static final String GARNISHMENTORDERTERMD = "GARNISHMENTORDERTERMD";
}
