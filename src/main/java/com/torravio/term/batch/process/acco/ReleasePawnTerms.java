/*
 * Releases pledges held against a term account as one step of account batch processing, and runs
 * only when the action map carries the release-pawn-terms action. execute records that action on
 * the request, keeps the next accounting date and loads the account. It then hands off to process,
 * which reads the pledged balance and, when it is above zero, posts one financial transaction per
 * current pledge record. After each posting, updatePawnAccounts marks the matching open
 * pledge-fund records as released and stamps them with the new message id. The fields carry this
 * per-account state between the methods.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountpledge;
import com.torravio.hb.persistence.acco.view.Taccountpignorationfunds;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

public class ReleasePawnTerms implements ProcessorAccountBatchCommand {

    private Taccount taccount;

    /**
     * Message id of the transaction just built in the loop; updatePawnAccounts writes it into each
     * released record, so it must be set before that call.
     */
    private String numMensaje;

    private BigDecimal pawned;

    private Date nextAccountigDate;

    /**
     * Open pledge-fund records of the account: current (default expiry fhasta), status ING, and
     * tied to the message number stored on the pledge.
     */
    private static final String HQL_ACCOUNTS_PAWN = " from Taccountpignorationfunds t where t.pk.ccuenta=:ccuenta" +
                                                    " and t.pk.fhasta=:fncfhasta and t.estatuspignoracion='ING'" +
                                                    "and t.numeromensaje=:numero";

    /**
     * Current pledge records in which this account is the pledged one; each row yields one release
     * transaction.
     */
    private static final String HQL_ACCOUNTS_PAWNED = " from Taccountpledge t where t.ccuenta_pignorada=:ccuenta" +
                                                      " and t.pk.fhasta=:fncfhasta ";

    /**
     * Highest PLAEFE balance subaccount of the account; the second item of each release posts to
     * it.
     */
    private static final String HQL_MAX_SUB_ACCOUNT = "select max(t.pk.subcuenta) from Tbalance t where " +
                                                      "t.pk.ccuenta=:ccuenta and t.pk.categoria='PLAEFE'";

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.RELEASE_PAWN_TERMS.getProcess());

        if (action == null) {
            return;
        }

        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION")
                                  .setValue(ProcessTypes.RELEASE_PAWN_TERMS.getProcess());

        BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();

        // Both values must be set before process, which reads them for every item and query.
        this.nextAccountigDate = br.getNextaccountingdate();
        this.taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(),
                                                                          br.getAccount());

        process(pGeneralRequest);
    }

    private void process(GeneralRequest pGeneralRequest) throws Exception {
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
        AccountBalances accobal = new AccountBalances(this.taccount,ApplicationDates.DEFAULT_EXPIRY_DATE);

        // A null pledged amount at subaccount 0 counts as zero, which skips all posting for this
        // account.
        this.pawned =  accobal.getPawned(0)==null ? Constant.BD_ZERO:accobal.getPawned(0);

        Tsubsystemtransactionevent event = null;

        // Queried once per account, before the amount check, and reused for every pledge.
        Integer maxSubaccount = getMaxSubaccount();

        if (this.pawned.compareTo(BigDecimal.ZERO) > 0) {
            event = FinancialHelper.getInstance()
                                   .getTsubsystemtransactionevent(this.taccount.getCsubsistema(),
                                                                  ProcessTypes.RELEASE_PAWN_TERMS.getProcess(),
                                                                  this.taccount.getPk().getCpersona_compania());


            for (Taccountpledge pawnedAccount:getPawnedAccounts()) {
                // The request is reused across pledges, so items from the previous pledge are
                // cleared first.
                financialRequest.cleanItems();

                // First item: the event's rubro at subaccount 0 for the pledge's full pledged
                // value.
                ItemRequest itemRequest = new ItemRequest(event.getRubro(), this.taccount.getPk().getCpersona_compania(),
                                                          this.taccount.getPk().getCcuenta(), 0,
                                                          pawnedAccount.getValorpignorado(), this.taccount.getCmoneda());

                itemRequest.setExpirationdate(this.nextAccountigDate);


                // Second item uses the next rubro (event rubro plus one, e.g. 5 gives 6) at the
                // highest PLAEFE subaccount, for the same amount.
                ItemRequest itemRequestCred = new ItemRequest(event.getRubro()+1, this.taccount.getPk().getCpersona_compania(),
                        this.taccount.getPk().getCcuenta(), maxSubaccount,
                        pawnedAccount.getValorpignorado(), this.taccount.getCmoneda());

                itemRequestCred.setExpirationdate(this.nextAccountigDate);


                financialRequest.addItem(itemRequest);
                financialRequest.addItem(itemRequestCred);

                financialRequest.setDescription("LEVANTAMIENTO AUTOMATICO" + " " + pawnedAccount.getPk().getCcuenta());
                financialRequest.setSubsystem(event.getCsubsistema_transaccion());
                financialRequest.setTransaction(event.getCtransaccion());
                financialRequest.setVersion(event.getVersiontransaccion());
                financialRequest.setCalculateprovision(false);

                // The transaction is built from the fully prepared request; the object is not used
                // afterwards.
                @SuppressWarnings("unused")
                FinancialTransaction financialTransaction = new FinancialTransaction(financialRequest);
                // The message id is read after the transaction is built and links the released
                // records to this posting.
                this.numMensaje = financialRequest.getMessageId();
                updatePawnAccounts(pawnedAccount.getValorpignorado(),pawnedAccount.getNumeromensaje());
            }
        }
    }

    /**
     * Releases each open fund record that carries the pledge's message number: status becomes LEV,
     * the released amount is set to ammount and the pending amount drops by it, e.g. pending 500
     * with a 500 release leaves 0.
     */
    @SuppressWarnings("unchecked")
    private void updatePawnAccounts(BigDecimal ammount,String message) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTS_PAWN);
        utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
        utilHB.setString("numero", message);
        List<Taccountpignorationfunds> list = utilHB.getList();

        for (Taccountpignorationfunds taccountpignorationfunds : list) {
            taccountpignorationfunds.setEstatuspignoracion("LEV");
            taccountpignorationfunds.setMontoliberado(ammount);
            taccountpignorationfunds.setMontopendiente(taccountpignorationfunds.getMontopendiente().subtract(ammount));
            // Once the status and message number change, the record no longer matches the ING
            // query for the old number.
            taccountpignorationfunds.setNumeromensaje(this.numMensaje);

            Helper.update(taccountpignorationfunds);
        }
    }

    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {

    }

    @SuppressWarnings("unchecked")
    private List<Taccountpledge> getPawnedAccounts() {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTS_PAWNED);
        utilHB.setTimestamp("fncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
        List<Taccountpledge> list = utilHB.getList();
        return list;
    }
    
    private Integer getMaxSubaccount() {
        UtilHB utilHB = new UtilHB(HQL_MAX_SUB_ACCOUNT);
        utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
        return (Integer) utilHB.getObject();
    }
}
