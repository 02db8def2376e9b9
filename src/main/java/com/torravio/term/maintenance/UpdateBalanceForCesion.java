/*
 * Posts one financial transaction that moves a term account's balances to the person given in
 * CPERSONA_CESION. executeNormal loads the current account and registers fresh transaction and
 * balance data holders. It then looks up the subsystem event for the cession process and points
 * the request at that event's transaction. For each distinct category defined for that
 * transaction, it adds an item for every account balance of that category across all subaccounts,
 * through addItemRequest, which skips zero amounts. The transaction is built only when at least
 * one item was added.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Procesa la transaccion por la cesion de la cuenta a otra persona
 * 
 */
public class UpdateBalanceForCesion extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Set in executeNormal before any item is built; addItemRequest reads the company, account
     * number and currency from it.
     */
    private Taccount taccount;

    private AccountBalances accountbalances;

    /**
     * Overwritten for each matching balance, so after the loop it holds the values of the last
     * balance processed.
     */
    private BigDecimal amount;

    private Date fvencimiento;

    private Integer cperson;
    

    /**
     * Returns distinct category and balance group pairs, so one category can appear once per
     * group; the loop below handles each category only once.
     */
    private static final String HQL_CATEGORIES = "select distinct categoria,cgrupobalance from com.torravio.hb.persistence.trans.Titemdefinition T WHERE T.pk.csubsistema =:csubsistema "
            + "AND T.pk.ctransaccion =:ctransaccion";

    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {
        String ccuenta = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
        Integer cpersona_compania = pDetail.getCompany();
        cperson = pDetail.findFieldByName("CPERSONA_CESION").getIntegerValue();
        FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();
        // The default expiry timestamp in the key selects the current version of the account.
        TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cpersona_compania);
        taccount = (Taccount) Helper.getBean(Taccount.class, taccountKey);

        // The new holders are registered before any posting and are read back through their
        // getters when the FinancialTransaction is created.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        BalanceList<Tbalance> balanceForChange = null;
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                taccount.getCsubsistema(), ProcessTypes.UPDATE_CESION.getProcess(),
                taccount.getPk().getCpersona_compania());

        // Clears items the request carried over from the detail, so only the items built below are
        // posted under the event's subsystem, transaction and version.
        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());

        // Used only to resolve the item definition for each category, balance group and account
        // status.
        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
                event.getVersiontransaccion());

            balanceForChange = accountbalances.getTbalances();

            
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(UpdateBalanceForCesion.HQL_CATEGORIES);
            utilHB.setString("csubsistema", event.getCsubsistema_transaccion());
            utilHB.setString("ctransaccion", event.getCtransaccion());
            List<Object[]> categories=utilHB.getList();

            List<Integer> subaccounts = balanceForChange.getSubAccounts();
            // add returns false for a category already seen. For example, rows (X,G1) and (X,G2)
            // handle X once, and the inner loop still picks up X balances from both groups because
            // it matches on category only.
            Set<String> processedCategories = new HashSet<String>();

            for (Object[] categori : categories) {
                if (!processedCategories.add(categori[0].toString())) {
                    continue;
                }
                for (int i = 0; i < subaccounts.size(); i++) {
                    for (Tbalance balance : balanceForChange.getBalanceBySubAccount(subaccounts.get(i))) {
                        if (balance.getPk().getCategoria().equals(categori[0].toString())) {
                            amount = balance.getSaldomonedacuenta();
                            fvencimiento = balance.getFvencimiento();
                            // Sets the same cession person on each pass; it is the client person
                            // of the whole request.
                            pFinancialRequest.setClientperson(cperson);
                            Titemdefinition titemdefinition = transaction.getTitemdefinition(categori[0].toString(),
                                    balance.getPk().getCgrupobalance(), balance.getCestatuscuenta());
                            addItemRequest(pFinancialRequest, titemdefinition, amount, balance,fvencimiento);
                            }

                    }

                }
            }
            
        // When no matching balance is non-zero, nothing is posted.
        if (!pFinancialRequest.getItems().isEmpty())
        {
            new FinancialTransaction(pFinancialRequest,
                    TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }

        return pDetail;
    }

    private void addItemRequest(final FinancialRequest pFinancialRequest, final Titemdefinition pTitemdefinition,
            final BigDecimal pVAmount, Tbalance tbalance, Date fvencimiento) throws Exception {

        // compareTo is used instead of equals because BigDecimal equals counts scale, so 0.00
        // would not equal zero.
        if (pVAmount.compareTo(Constant.BD_ZERO) != 0) 
        {
            // The concept comes from the item definition, the company, account and currency from
            // the account, and the subaccount and expiration date from the balance being moved.
            ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount
                    .getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), tbalance.getPk()
                    .getSubcuenta(), pVAmount, taccount.getCmoneda());
            itemdeb.setExpirationdate(fvencimiento);
            pFinancialRequest.addItem(itemdeb);
		}
	}

    /**
     * Reversal returns the detail unchanged.
     */
    @Override
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }
}
