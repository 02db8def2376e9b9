/*
 * Debits accounts for disbursements of form CRE on the request's accounting date. execute scrolls
 * forward-only over the matching TCUENTADESEMBOLSO rows and reads the account number from the
 * first column. For each one it looks up that account's disbursement for the same date and form
 * and loads the current record of its credit account. It then posts the disbursement amount as a
 * single-item financial transaction, whose subsystem and transaction come from the DEBIT_SIAF
 * event set up for that account's subsystem and company. The process map passed to execute is
 * never read.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.EventTypes;

import java.math.BigDecimal;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class DebitToSiafCommand implements ProcessorAccountBatchCommand
{

    /**
     * Native query over disbursement rows of the given date with form CRE; execute reads only
     * column 0 of each row.
     */
    private static final String SQLACCOUNTDISBURSEMENT = "select * from TCUENTADESEMBOLSO t "
            + " where t.fevento=:accountingdate " + " and t.cformadesembolso='CRE'";

    /**
     * Base lookup by account only; HQLACCOUNTDISBURSEMENTDATE appends the date and form conditions
     * to it.
     */
    private static final String HQLACCOUNTDISBURSEMENT = " from com.torravio.hb.persistence.acco.Taccountdisbursement t "
            + " where t.pk.ccuenta=:account";

    /**
     * Ties the lookup to the disbursement found by date and form.
     */
    private static final String HQLACCOUNTDISBURSEMENTDATE = HQLACCOUNTDISBURSEMENT
            + " and t.pk.fevento=:accountingdate " + " and t.cformadesembolso='CRE'";

    /**
     * Loads an account's current record, the one whose validity end timestamp equals the default
     * expiry timestamp.
     */
    private static final String HQLACCOUNT = " from com.torravio.hb.persistence.acco.Taccount t "
            + " where t.pk.ccuenta=:account " + " and t.pk.fhasta=:vTimeStamp";

    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception
    {
        ScrollableResults rSet = null;
        try
        {
            // Rows are processed one by one; an exception on any row leaves the loop, and the
            // finally block still closes the scroll.
            rSet = this.getAccountsToSiaf(pGeneralRequest);
            while (rSet.next())
            {
                Object[] obj = rSet.get();
                String nroCuenta = obj[0].toString();
                Taccountdisbursement pTaccountDisbursement = this.getAccountDisbursement(nroCuenta, pGeneralRequest);
                // The debit goes to the disbursement's credit account, which is looked up
                // separately from the account number read from the scroll row.
                Taccount pTaccount = this.getAccount(pTaccountDisbursement.getCcuenta_credito());
                debitSiafPayment(pTaccount, pTaccountDisbursement.getMonto());
            }
        }
        finally
        {
            if (rSet != null)
            {
                rSet.close();
            }
        }
    }

    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception
    {

    }

    /**
     * Builds one item with rubro 1 and sub-account 0 for the full amount in the account's
     * currency. The FinancialTransaction is constructed from the request and not kept, so any
     * posting happens in its constructor.
     */
    private void debitSiafPayment(Taccount pTaccount, BigDecimal pAmount) throws Exception
    {
        Integer vRubro = Constant.BD_ONE_INTEGER;
        Integer vSubAccount = Constant.BD_ZERO_INTEGER;
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                pTaccount.getCsubsistema(), EventTypes.DEBIT_SIAF.getEvent(),
                pTaccount.getPk().getCpersona_compania());
        FinancialRequest freq = new FinancialRequest();
        // Clears the items so the request carries only the single item built below.
        freq.cleanItems();
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        ItemRequest item = new ItemRequest(vRubro, pTaccount.getPk().getCpersona_compania(), pTaccount.getPk()
                .getCcuenta(), vSubAccount, pAmount, pTaccount.getCmoneda());
        freq.addItem(item);
        new FinancialTransaction(freq);
    }

    /**
     * Returns an open forward-only scroll that the caller must close, as execute does in its
     * finally block.
     */
    public ScrollableResults getAccountsToSiaf(GeneralRequest pGeneralRequest) throws Exception
    {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQLACCOUNTDISBURSEMENT);
        ScrollableResults rs = null;
        sql.setDate("accountingdate", pGeneralRequest.getAccountingdate());
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        return rs;
    }

    public Taccount getAccount(String pString) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLACCOUNT);
        utilHB.setString("account", pString);
        utilHB.setTimestamp("vTimeStamp", ApplicationDates.getDefaultExpiryTimestamp());
        return (Taccount) utilHB.getObject();
    }

    /**
     * Public lookup by account alone, without the date or form filters.
     */
    public Taccountdisbursement getAccountDisbursement(String pString) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLACCOUNTDISBURSEMENT);
        utilHB.setString("account", pString);
        return (Taccountdisbursement) utilHB.getObject();
    }

    /**
     * Private overload used by execute; it restricts the lookup to the request's accounting date
     * and form CRE.
     */
    private Taccountdisbursement getAccountDisbursement(String pString, GeneralRequest pGeneralRequest)
            throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLACCOUNTDISBURSEMENTDATE);
        utilHB.setString("account", pString);
        utilHB.setDate("accountingdate", pGeneralRequest.getAccountingdate());
        return (Taccountdisbursement) utilHB.getObject();
    }
}
