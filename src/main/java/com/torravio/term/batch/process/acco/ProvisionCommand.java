/*
 * Posts provisions for the batch account's subaccounts, but only when the action map holds the
 * provision process. A native query over tsaldos lists the subaccounts whose balances start
 * between the accounting date and the next accounting date and mature after the next accounting
 * date. For each subaccount, its provision balances are provisioned one at a time: the balance's
 * start date becomes the value date, quota values are gathered per category, GeneralProvision
 * runs, and the provision balances are saved. The batchrequest field, the shared FinancialRequest
 * and TransactionHelper's transaction data carry dates between calls. A balance that starts after
 * the accounting date moves the accounting date to the next accounting date.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.provision.GeneralProvision;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.loan.TquotascategoriesaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ProvisionCommand implements ProcessorAccountBatchCommand {

    private BatchRequest batchrequest;

    /**
     * Besides the date window and the account and company, the query filters on fixed status,
     * subsystem, group and category values and excludes subaccount 1 and below.
     */
    private static final String SQL_PROVISION = "select sal.subcuenta from tsaldos sal  where sal.fhasta = :v_timestamp  and sal.particion =:vParticion  and sal.ctiposaldocategoria = 'SAL' and sal.cestatuscuenta = '002'  and sal.csubsistema = '05'  and sal.cgrupobalance = '2'  and sal.finicio >= :accountingdate  and sal.finicio <= :dateto  and sal.fvencimiento > :dateto  and sal.subcuenta > 1  and sal.ccuenta = :account and sal.cpersona_compania = :company";

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess)
            throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.PROVISION.getProcess());
        if (action == null) {
            return;
        }

        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION")
                .setValue(ProcessTypes.PROVISION.getProcess());

        this.batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
        // One FinancialRequest object is reused for every subaccount and balance, so the dates and
        // the quota map set for one balance stay on it until the next balance overwrites them.
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest()
                .cloneMe();

        Taccount taccount = TransactionHelper.getTransactionData().getAccount(
                this.batchrequest.getCompany(), this.batchrequest.getAccount());
        // Balances are loaded once for the account with the default expiry date and then split per
        // subaccount inside the loop.
        AccountBalances accountBalances = new AccountBalances(taccount,
                FormatDates.getDefaultExpiryDate());
        ScrollableResults rSet = getSubAccounts(this.batchrequest);
        try {
        while (rSet.next()) {
            Object[] obj = rSet.get();
            // The native query returns the subaccount as a BigDecimal, which is converted through
            // its string form. For example, 3 becomes "3" and then 3, while a value with a
            // fraction such as 3.0 would throw NumberFormatException.
            Integer subacco = Integer.valueOf(((BigDecimal) obj[0]).toString());
            BalanceList<Tbalance> tbalancesbysubacco = accountBalances.getTbalances()
                    .getBalanceBySubAccount(subacco, Integer.valueOf(0));
            provisionBySubaccount(pGeneralRequest, financialRequest, tbalancesbysubacco);
        }
        } finally {
            // Closing in finally releases the cursor even when provisioning a subaccount throws.
            rSet.close();
        }

    }

    private void provisionBySubaccount(GeneralRequest pGeneralRequest,
            FinancialRequest pFinancialRequest, BalanceList<Tbalance> pTbalanceBySubaccount)
                    throws Exception {

        // Only the provision balances of the subaccount are processed, one provisionByCategory
        // call per balance.
        BalanceList<Tbalance> lprovisionbalance = pTbalanceBySubaccount.getProvisionBalance();

        for (Tbalance tbalance : lprovisionbalance) {
            provisionByCategory(pGeneralRequest, pFinancialRequest, tbalance);
        }
    }

    /**
     * @param pGeneralRequest
     * @param pFinancialRequest
     * @param pTbalance processes provision for the balances which is pass as
     *                  parameter
     * @throws Exception
     */
    public void provisionByCategory(GeneralRequest pGeneralRequest,
            FinancialRequest pFinancialRequest, Tbalance pTbalance) throws Exception {
        Date pValuedate = pTbalance.getFinicio();
        // If the accounting date is D and the balance starts on a later date, which the query
        // allows up to the next accounting date, the accounting date moves to the next accounting
        // date before provisioning.
        if (pValuedate.compareTo(this.batchrequest.getAccountingdate()) > 0)
            changeAccountingDate(pGeneralRequest);
        BalanceList<Tbalance> lbalance = new BalanceList<Tbalance>();
        lbalance.add(pTbalance);
        // An accounting date already held in the transaction data wins, including one just moved
        // by changeAccountingDate. Otherwise the batch accounting date is stored there, so later
        // balances reuse it.
        if (TransactionHelper.getTransactionData().getAccountingdate() != null)
            pFinancialRequest.setAccountingDate(
                    TransactionHelper.getTransactionData().getAccountingdate());
        else {
            TransactionHelper.getTransactionData()
                    .setAccountingdate(this.batchrequest.getAccountingdate());
            pFinancialRequest.setAccountingDate(this.batchrequest.getAccountingdate());
        }

        pFinancialRequest.setValuedate(pValuedate);
        pFinancialRequest.setProcessdate(pValuedate);

        if (TransactionHelper.getTransactionData().getFinancialTransaction() != null) {
            TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest()
                    .setValuedate(pValuedate);
        }
        Tprovisiontransaction tprovisiontransaction = null;

        // The provision transaction is found by the balance's category, group and company, and its
        // subsystem, transaction code and version build the Transaction that defines the items.
        tprovisiontransaction = FinancialHelper.getInstance().getTprovisiontransaction(
                pTbalance.getPk().getCategoria(), pTbalance.getPk().getCgrupobalance(),
                pTbalance.getPk().getCpersona_compania());

        Transaction transaction = new Transaction(tprovisiontransaction.getCsubsistema(),
                tprovisiontransaction.getCtransaccion(),
                tprovisiontransaction.getVersiontransaccion());
        List<ProvisionItem> lProvisionitems = transaction
                .getProvisionItemsdefinition(pTbalance.getCestatuscuenta());
        // Each item adds its quota to one shared map under MQUOTAVALUE, keyed per category. For
        // example, subaccount 2, category X and group 2 give the key "2^X^2".
        Map<String, BigDecimal> mQuotaValue = new HashMap<String, BigDecimal>();
        for (ProvisionItem item : lProvisionitems) {
            TquotascategoriesaccountKey key = new TquotascategoriesaccountKey(
                    pTbalance.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(),
                    pTbalance.getPk().getSsubcuenta(), pTbalance.getPk().getParticion(),
                    item.getTitemdefinition().getCategoria(),
                    item.getTitemdefinition().getCgrupobalance(),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pFinancialRequest.getCompany());
            // Reads the live quota row for the balance's account, subaccount, partition and the
            // item's category and group.
            Tquotascategoriesaccount tquotascategoriesaccount = (Tquotascategoriesaccount) Helper
                    .getBean(Tquotascategoriesaccount.class, key);
            String keyquota = tquotascategoriesaccount.getPk().getSubcuenta() + "^"
                    + tquotascategoriesaccount.getPk().getCategoria() + "^"
                    + pTbalance.getPk().getCgrupobalance();
            mQuotaValue.put(keyquota, tquotascategoriesaccount.getValorcategoria());
            // Both entries are set inside the loop and point to the same map object, so an empty
            // item list leaves neither the flag nor the map set on the request.
            pFinancialRequest.put("_accrualfrominstallmenttable", "Y");
            pFinancialRequest.put("MQUOTAVALUE", mQuotaValue);
        }

        // GeneralProvision does the work in its constructor; the results are reached through the
        // transaction data below and not through the created object.
        new GeneralProvision(lbalance, pFinancialRequest, true);
        // Before saving, the value date is moved to the next accounting date, so the next
        // balance's value date must be set again at the start of provisionByCategory.
        TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest()
                .setValuedate(this.batchrequest.getNextaccountingdate());
        TransactionHelper.getTransactionData().getFinancialTransaction().saveProvisionBalances();
    }

    /**
     * @param pGeneralRequest
     * @throws Exception changes de accountingDate to acounting date in the next
     *                   day i mean next day
     */
    private void changeAccountingDate(GeneralRequest pGeneralRequest) throws Exception {
        // The next accounting date is written in three places: the transaction data, the open
        // financial transaction's request when there is one, and the detail's financial request.
        // provisionByCategory then copies it from the transaction data onto the reused request.
        TransactionHelper.getTransactionData()
                .setAccountingdate(this.batchrequest.getNextaccountingdate());
        if (TransactionHelper.getTransactionData().getFinancialTransaction() != null) {
            TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest()
                    .setAccountingDate(this.batchrequest.getNextaccountingdate());
            TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest()
                    .setValuedate(this.batchrequest.getNextaccountingdate());
        }

        FinancialRequest freq = ((Detail) pGeneralRequest).toFinancialRequest();
        freq.setAccountingDate(this.batchrequest.getNextaccountingdate());
        freq.setValuedate(this.batchrequest.getNextaccountingdate());
    }

    private ScrollableResults getSubAccounts(BatchRequest pBatchRequest) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(ProvisionCommand.SQL_PROVISION);
        ScrollableResults rs = null;
        // The window runs from the accounting date to the next accounting date, both inclusive on
        // the start date, and maturity must fall after the next accounting date.
        sql.setDate("dateto", pBatchRequest.getNextaccountingdate());
        sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setDate("accountingdate", pBatchRequest.getAccountingdate());
        sql.setString("vParticion", "299912");
        sql.setString("account", pBatchRequest.getAccount());
        sql.setInteger("company", pBatchRequest.getCompany().intValue());
        // The scroll is read-only and is only iterated forward by execute, which must close it.
        sql.setReadOnly(true);
        rs = sql.scroll();
        return rs;
    }

    /**
     * This account-string overload does nothing; provisioning runs only through the map-based
     * execute.
     */
    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
    }

}
