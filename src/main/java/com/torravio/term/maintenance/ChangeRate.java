/*
 * Changes the interest rate of a term account and rebuilds its schedule from the first pending
 * installment onward. executeNormal reads the new rate, the account and the readjustment type from
 * the Detail, then writes the new nominal and effective rates to the term account and its category
 * rates. Inside a thread-local context it releases pending locks and pledges, expires the
 * installments being replaced while posting their capital, and for quota readjustment reverses
 * accrued interest. It then deletes future accrual balances, regenerates the table and re-posts
 * the saved locks and pledges. Afterwards it totals capital and interest over all installments and
 * spreads those totals over the disbursement accounts; the fields set by filldata and removeQuotas
 * feed the later steps, so the call order in executeNormal must be kept.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.QuotaBean;
import com.torravio.common.RegenerateInstallment;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.view.Taccountpignorationfunds;
import com.torravio.hb.persistence.acco.view.TaccountpignorationfundsKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.trans.TsubsystemtransactioneventKey;
import com.torravio.helper.InstallmentHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.TypeReajustement;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ChangeRate extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    /**
     * Nominal rate read from field NUEVATASA; changeAccount copies it into every category rate row
     * and derives the effective rate from it.
     */
    private BigDecimal newRate;

    private Taccount taccount;

    /**
     * Value of field TIPOCAMBIO; matching TypeReajustement.QUOTA enables reverseAccruals, and
     * matching PROCESS makes the branch accounting date the regeneration start date.
     */
    private String readjusmentType;

    private Ttermaccount termAccount;
    
    /**
     * First pending installment from getQuotaPendiente; its subaccount becomes initialQuota, and
     * its due date and subaccount are passed to the regeneration.
     */
    private Tquotasaccount quotasAccount;

    /**
     * Subaccount of the first pending installment; installments, category rows and balances at or
     * above it are replaced, while lower ones are kept as they are.
     */
    private Integer initialQuota;

    private Taccountingdatebranch accountingDateBranch;

    /**
     * Filled by processRegenerateTable with the regenerated installments and read by
     * newValuePayAndCompleteQuota, so it stays empty until regeneration has run.
     */
    private List<QuotaBean> quotaBeanList = new ArrayList<QuotaBean>();
    
    /**
     * Set by processUnLocked only when the locked balance is positive; otherwise it stays null and
     * processLocked returns without posting.
     */
    private List<Taccountblokingfunds> listTaccountblokingfundsOriginal = null;

    /**
     * Set by processUnPawned only when the pledged balance is positive; otherwise it stays null
     * and processPawned returns without posting.
     */
    private List<Taccountpignorationfunds> listTaccountpignorationfundsOriginal =null;
    
    /**
     * Start date for a non-PROCESS regeneration: the account opening date when initialQuota is 1,
     * else the due date of installment initialQuota - 1, both set in removeQuotas.
     */
    private Date initialDate;

    /**
     * Provision days of the pending installment, captured in removeQuotas before it is expired and
     * written back onto the regenerated one.
     */
    private Integer provisionDays;

    /**
     * Calendar days of the pending installment, captured and restored the same way as
     * provisionDays.
     */
    private Integer calendarDays;

    /**
     * Running sum of balances of other categories than ACC for the pending installment and the
     * later subaccounts, built in removeFutureAccruals.
     */
    private BigDecimal amount = Constant.BD_ZERO;

    /**
     * Running sum of the ACC balances of earlier installments whose principal flag is not "1".
     */
    private BigDecimal vLastAmount = Constant.BD_ZERO;

    /**
     * Copy of the pending installment's principal ACC balance, taken before the later balances are
     * deleted.
     */
    private Tbalance acumulateBalance = null;

    /**
     * Interest total over all installments after regeneration; distributed over the INTEREST_TERM
     * disbursement rows.
     */
    private BigDecimal vNewAmount = Constant.BD_ZERO;

    /**
     * Capital total over all installments after regeneration; distributed over the EFE_TERM
     * disbursement rows.
     */
    private BigDecimal vNewAccount = Constant.BD_ZERO;

    /**
     * Sum of provision days of the expired installments; used as the regeneration term when the
     * capital frequency is not zero.
     */
    private Integer totalDays;

    /**
     * Current lock rows (end timestamp at the default expiry) of one account and company with a
     * given status.
     */
    private static final String HQL = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds T where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania AND T.pk.fhasta=:v_timestamp AND T.estatusbloqueo=:vEstatus ";

    private static final String HQLPIGNORATE = "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds T where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania AND T.pk.fhasta=:v_timestamp AND T.estatuspignoracion=:vEstatus ";

    /**
     * Pledge rows of the account whose versioncontrol is one below the highest version among its
     * current rows, e.g. a maximum of 5 selects rows at version 4, with the given status.
     */
    private static final String HQLPIGNORATEOLD = "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds T where "
        + "T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania and T.versioncontrol=( "
        + "select max(T1.versioncontrol)-1 FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds T1 "
        + "where T1.pk.ccuenta=:vCuenta and T1.pk.cpersona_compania=:vCompania and T1.pk.fhasta=:v_timestamp) and T.estatuspignoracion=:vEstatus ";

    /**
     * Item definitions of one subsystem, transaction and version limited to a single concept.
     */
    private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item where "
            + " item.pk.csubsistema = :subsystem and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version and item.cconcepto=:vConcepto ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // One request is reused by every posting step below; each step clears its items and sets
        // its own subsystem, transaction and version before posting.
        FinancialRequest pFinancialRequest=pDetail.toFinancialRequest();
        filldata(pDetail);
        // Rates are updated before regeneration because processRegenerateTable reloads the
        // category rates and builds the new table from them.
        changeAccount();
        // Postings run inside the thread-local context; the finally block clears it even when a
        // step throws.
        threadStart();
        try {
        // Locks and pledges are released before installments are expired, and these calls keep the
        // original rows so that steps 130 and 131 can post them again.
        processUnLocked(pFinancialRequest);
        processUnPawned(pFinancialRequest);
        // Must precede processRegenerateTable, because it sets initialDate, totalDays and the
        // saved day counts that regeneration and newValuePayAndCompleteQuota read.
        removeQuotas(pFinancialRequest);
        removeQuotasCategories();
        reverseAccruals(pFinancialRequest);
        removeFutureAccruals();
        processRegenerateTable(pFinancialRequest);
        processLocked(listTaccountblokingfundsOriginal,pFinancialRequest);
        processPawned(listTaccountpignorationfundsOriginal,pFinancialRequest,termAccount,taccount);
        } finally {
            threadStop();
        }
        // Runs after the thread context is cleared and reads the regenerated installments to
        // compute the totals used on the next two lines.
        newValuePayAndCompleteQuota(quotaBeanList);
        changueTaccountfordisbursement(vNewAccount, BalanceTypes.EFE_TERM.getCategory());
        changueTaccountfordisbursement(vNewAmount, BalanceTypes.INTEREST_TERM.getCategory());
        return pDetail;
    }

    /**
     * Etapa3
     * obtiene los bloqueos vigentes del taccount original
     * para la regeneracion de bloqueos
     * 
     * @return listTaccountblokingfunds
     * @throws Exception 
     * */
    private List<Taccountblokingfunds> obtainTaccountblokingfunds() throws Exception {
        List<Taccountblokingfunds> listTaccountblokingfunds =null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ChangeRate.HQL);
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        // Only rows whose validity ends at the default expiry timestamp, that is the current
        // versions, are selected.
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("vEstatus", "ING");
        listTaccountblokingfunds = utilHB.getList(false);
        return listTaccountblokingfunds;
    }
    

    /**
     * Etapa3
     * obtiene las pignoraciones vigentes del taccount original
     * para la regeneracion de pignoraciones
     * 
     * @return listTaccountpignorationfunds
     * @throws Exception 
     * */
    private List<Taccountpignorationfunds> obtainTaccountpignorationfunds() throws Exception {
        List<Taccountpignorationfunds> listTaccountpignorationfunds =null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ChangeRate.HQLPIGNORATE);
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("vEstatus", "ING");
        listTaccountpignorationfunds = utilHB.getList(false);
        return listTaccountpignorationfunds;
    }

    /**
     * Etapa1
     * Valida si tiene valor pendiente de bloqueos
     * 
     * @throws Exception 
     * */
    private void processUnLocked(FinancialRequest pFinancialRequest)throws Exception {
        BigDecimal balanceLocked;
        
        // Balances are read as of the default expiry date; a null balance list means nothing to
        // release.
        AccountBalances accountbalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
        if(accountbalances.getTbalances()==null){
            return;
        }
        // The locked amount is measured on the base subaccount only.
        balanceLocked=accountbalances.getLocked(Constant.BD_SUBACCOUNT);
        if(balanceLocked!=null && balanceLocked.compareTo(Constant.BD_ZERO)>0){
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), EventTypes.UNLOCKED.getEvent(), taccount.getPk().getCpersona_compania());
            Transaction transaction =new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
            
            pFinancialRequest.cleanItems();
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            // The BLQ_TERM balance on the base subaccount supplies the category, group and status
            // used to pick the item definition.
            Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(BalanceTypes.BLQ_TERM.getCategory(), Constant.BD_SUBACCOUNT,Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
            Titemdefinition titemdefinition= transaction.getTitemdefinition(tbalance.getPk().getCategoria(), tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
            BigDecimal amountPending=Constant.BD_ZERO;
            // The fetched rows are kept in the field even when none has a pending amount, so
            // processLocked still re-posts them.
            List<Taccountblokingfunds>listTaccountblokingfunds=obtainTaccountblokingfunds();
            listTaccountblokingfundsOriginal=listTaccountblokingfunds;
            for (Taccountblokingfunds taccountblokingfunds : listTaccountblokingfunds) {
                amountPending=taccountblokingfunds.getMontopendiente();
                // Each row with a positive pending amount posts its own transaction, because
                // addItem clears the items first; e.g. pending 100, 0 and 50 give two postings,
                // 100 and 50.
                if(amountPending.compareTo(Constant.BD_ZERO)>0){
                   addItem(pFinancialRequest, titemdefinition, amountPending,tbalance);
                }
            }
        }

    }

    /**
     * Etapa1
     * Valida si tiene valor pendiente de pignoraciones
     * 
     * @throws Exception 
     * */
    private void processUnPawned(FinancialRequest pFinancialRequest)throws Exception {
        BigDecimal balancePawned;
        
        AccountBalances accountbalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
        if(accountbalances.getTbalances()==null){
            return;
        }
        // Same flow as processUnLocked, using the pledged amount, the UNPAWNED event and the
        // PIG_TERM balance.
        balancePawned=accountbalances.getPawned(Constant.BD_SUBACCOUNT);
        if(balancePawned!=null && balancePawned.compareTo(Constant.BD_ZERO)>0){
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), EventTypes.UNPAWNED.getEvent(), taccount.getPk().getCpersona_compania());
            Transaction transaction =new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
            
            pFinancialRequest.cleanItems();
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(BalanceTypes.PIG_TERM.getCategory(), Constant.BD_SUBACCOUNT,Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
            Titemdefinition titemdefinition= transaction.getTitemdefinition(tbalance.getPk().getCategoria(), tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
            BigDecimal amountPending=Constant.BD_ZERO;
            List<Taccountpignorationfunds>listTaccountpignorationfunds=obtainTaccountpignorationfunds();
            // Kept for processPawned even when no row has a pending amount.
            listTaccountpignorationfundsOriginal=listTaccountpignorationfunds;
            for (Taccountpignorationfunds taccountpignorationfunds : listTaccountpignorationfunds) {
                amountPending=taccountpignorationfunds.getMontopendiente();
                if(amountPending.compareTo(Constant.BD_ZERO)>0){
                   addItem(pFinancialRequest, titemdefinition, amountPending,tbalance);
                }
            }
        }
    }

    /**
     * Etapa4
     * Genera Transaccion de bloqueos,
     * duplica el valor del bloqueo recuperado del blok original como
     * entrada en el nuevo blok ING
     * 
     * @throws Exception 
     * */
    private void processLocked(List<Taccountblokingfunds>pListTaccblokfund,FinancialRequest pFinancialRequest) throws Exception{
        // Null here means processUnLocked found no positive locked balance.
        if(pListTaccblokfund==null){
            return;
        }
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), EventTypes.LOCKED.getEvent(), taccount.getPk().getCpersona_compania());
        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());
        
        // Balances are read again here, after regeneration, so the posting targets the new table.
        AccountBalances accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        // The EFE_TERM balance is looked up at the subaccount equal to the term account's capital
        // installment count.
        Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(BalanceTypes.EFE_TERM.getCategory(), termAccount.getNumerocuotascapital(),Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
        for (Taccountblokingfunds taccountblokingfundsOld : pListTaccblokfund) {
            
            // Each original lock posts its full lock value, not its pending amount, with its own
            // concept, one transaction per lock.
            addItemRequestLock(pFinancialRequest,taccountblokingfundsOld.getValorbloqueo(),tbalance,termAccount,taccountblokingfundsOld.getCconcepto(),taccount );
        }
    }
    /**
     * Etapa4
     * Genera Transaccion de pignoraciones
     * 
     * Duplica el valor de entrada a las pignoraciones de manera
     * similar al generador de pignoraciones original
     * 
     * @throws Exception 
     * */
    private void processPawned(List<Taccountpignorationfunds>pListTaccpignfund,FinancialRequest pFinancialRequest,Ttermaccount termAccount,Taccount pTaccount) throws Exception{
        AccountBalances accountbalances=null;
        if(pListTaccpignfund==null){
            return;
        }
        Tsubsystemtransactionevent eventAux = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), EventTypes.PAWNED.getEvent(), taccount.getPk().getCpersona_compania());
        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(eventAux.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(eventAux.getCtransaccion());
        pFinancialRequest.setVersion(eventAux.getVersiontransaccion());

        accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(BalanceTypes.EFE_TERM.getCategory(), this.termAccount.getNumerocuotascapital(),Integer.valueOf(0), pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
        // Rows of the previous pledge version, used to rewrite the current pledge rows.
        List<Taccountpignorationfunds> lstAccountPig=obtainTaccountpignorationfundsOld();
        // Stays zero until the inner loop runs, so that loop runs at most once, on the first pass
        // of the outer loop, and only when previous rows exist.
        Integer vSecuence=0;
        for (Taccountpignorationfunds taccountpignorationfundsOld : pListTaccpignfund) {
            if (!lstAccountPig.isEmpty() && vSecuence == 0) {
                for (Taccountpignorationfunds lstOld : lstAccountPig) {
                    vSecuence=vSecuence+1;
                    Taccountingdatebranch vFecha=FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(), 0);
                    // Current pledge rows are taken by sequence 1, 2, … in the order of the
                    // previous rows; each is expired and replaced by a clone with that row's
                    // concept, office, branch, user and pending amount.
                    TaccountpignorationfundsKey taccpignfundKey = new TaccountpignorationfundsKey(taccount.getPk().getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,taccount.getPk().getCpersona_compania(), vSecuence);
                    Taccountpignorationfunds taccpigfunds=(Taccountpignorationfunds) Helper.getBean(Taccountpignorationfunds.class, taccpignfundKey);
                    Taccountpignorationfunds taccpigfundsClone=(Taccountpignorationfunds)taccpigfunds.cloneMe();
                    taccpigfundsClone.setCconcepto(lstOld.getCconcepto());
                    taccpigfundsClone.setCoficina(lstOld.getCoficina());
                    taccpigfundsClone.setCsucursal(lstOld.getCsucursal());
                    taccpigfundsClone.setCusuario(lstOld.getCusuario());
                    taccpigfundsClone.setEstatuspignoracion("ING");
                    taccpigfundsClone.setFcontable(vFecha.getFcontable());
                    taccpigfundsClone.setMontoliberado(Constant.BD_ZERO);
                    taccpigfundsClone.setMontopendiente(lstOld.getMontopendiente());
                    taccpigfundsClone.setNumeromensaje(pFinancialRequest.getMessageId());
                    // The pending amount of the previous row becomes both the new pledge value and
                    // the new pending amount, with zero released.
                    taccpigfundsClone.setValorpignoracion(lstOld.getMontopendiente());
                    Helper.expire(taccpigfunds);
                    Helper.save(taccpigfundsClone);
                }
            }
            // Every current pledge posts its pending amount with its own concept, one transaction
            // each.
            addItemRequestPawned(pFinancialRequest,taccountpignorationfundsOld.getMontopendiente(), tbalance, this.termAccount,taccountpignorationfundsOld.getCconcepto());
        }
    }
    /**
     * Etapa3
     * obtiene las pignoraciones previas del taccount original
     * para el control de entradas parciales
     * 
     * @return listTaccountpignorationfundsOld
     * @throws Exception 
     * */
    private List<Taccountpignorationfunds> obtainTaccountpignorationfundsOld() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ChangeRate.HQLPIGNORATEOLD);
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("vEstatus", "ING");
        List<Taccountpignorationfunds> listTaccountpignorationfundsOld=null;
        listTaccountpignorationfundsOld = utilHB.getList(false);
        return listTaccountpignorationfundsOld;
    }
    /**
     * 
     * Contabiliza el reverso del devengo cuando el tipo de reajuste es por cuota
     * 
     * @param pFinancialRequest
     * @throws Exception
     */
    private void reverseAccruals(FinancialRequest pFinancialRequest)throws Exception {

        // Accrued interest is reversed only for quota readjustment; other types skip this step.
        if (readjusmentType.compareTo(TypeReajustement.QUOTA.getProcess()) == 0) {
            
            FinancialRequest financialRequest=pFinancialRequest;
            AccountBalances accountBalances = new AccountBalances(taccount, financialRequest.getAccountingDate());
     
            // Interest accrued up to the request's accounting date, read from balances as of that
            // date.
            BigDecimal interest = accountBalances.getAmountInteresToDate(financialRequest.getAccountingDate());
            System.out.println(interest);
            
            // The event is looked up directly by key for the TERM subsystem and the request's
            // company; a missing definition raises TER002.
            TsubsystemtransactioneventKey key = new TsubsystemtransactioneventKey("REVERSE_PROVISION",SubsystemTypes.TERM.getCode(), financialRequest.getCompany(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tsubsystemtransactionevent event = (Tsubsystemtransactionevent) Helper.getBean(Tsubsystemtransactionevent.class, (Object) key);
            if (event == null) {
                throw new TorravioException("TER002","NO SE HA ENCONTRADO DEFINICION DEL EVENTO REVERSE_PROVISION");
            }

            financialRequest.cleanItems();
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());

            // Zero interest posts nothing; any non-zero amount posts one item on the pending
            // installment's subaccount with its due date.
            if (interest.compareTo(BigDecimal.ZERO) != 0) {
                ItemRequest item = new ItemRequest(event.getRubro(),
                        financialRequest.getCompany(), taccount.getPk()
                                .getCcuenta(), quotasAccount.getPk()
                                .getSubcuenta(), interest, taccount.getCmoneda());
                item.setExpirationdate(quotasAccount.getFvencimiento());
                financialRequest.addItem(item);
                new FinancialTransaction(financialRequest);
            }
        }
    }

    /**
     * Splits pAmount over the disbursement rows of the given category by their percentages, never
     * assigning more than pAmount in total. E.g. 1000 with rows of 60% and 50%: 600, then 500
     * capped to 400, and any further row gets 0.
     */
    private void changueTaccountfordisbursement(BigDecimal pAmount,String Categoria1)throws Exception{
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
        Integer decimal = tcurrencyid.getNumerodecimales();
        BigDecimal vSaldo=pAmount;
        DisbursementHelper dh = new DisbursementHelper();
        List<Taccountfordisbursement> listTaccountFordisbursement;
        listTaccountFordisbursement= dh.getForDisburmentAccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
        for  (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
            String Categoria = taccountfordisbursement.getCategoria();
            // Rows with a null category or a different category are left untouched.
            if(Categoria != null && Categoria1.compareTo(Categoria)==0){
                BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
                // Each share is rounded to the currency's decimal count with HALF_UP.
                value = value.divide(Constant.BD_ONE_HUNDRED,decimal.intValue(),RoundingMode.HALF_UP);
                taccountfordisbursement.setMonto(value);  
                if(vSaldo.compareTo(Constant.BD_ZERO)>0){
                    vSaldo=changeAmount(vSaldo, taccountfordisbursement);
                }else{
                    taccountfordisbursement.setMonto(Constant.BD_ZERO);
                }
                // Every matching row is saved, including rows set to zero.
                Helper.saveOrUpdate(taccountfordisbursement);
            }
        }
    }
    
    /**
     * Gives the row at most the remaining amount and returns what is left: remaining 400 against a
     * row of 500 sets the row to 400 and returns 0; against a row of 300 it returns 100.
     */
    private BigDecimal changeAmount(BigDecimal pSaldo ,Taccountfordisbursement pTaccountfordisbursement)throws Exception{
        BigDecimal saldo=pSaldo;
        if(pTaccountfordisbursement.getMonto().compareTo(saldo)>=0){
            pTaccountfordisbursement.setMonto(saldo);
            saldo=Constant.BD_ZERO;
        }else{
            saldo=saldo.subtract(pTaccountfordisbursement.getMonto());
        }
        
        return saldo;
    }
    
    private void newValuePayAndCompleteQuota(List<QuotaBean> pListQuotaBean)throws Exception{

        // Installments are read after regeneration; capital and interest are summed across all of
        // them.
        List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(taccount);
        vNewAccount = Constant.BD_ZERO;
        for (Tquotasaccount tquotasaccount : listTquotasaccount) {

            BigDecimal vCapital = Constant.BD_ZERO;
            BigDecimal vInteres = Constant.BD_ZERO;

            // From initialQuota on, values come from the regenerated beans; earlier installments
            // add their stored capital and interest. E.g. initialQuota 3 of 5 uses stored values
            // for 1–2 and new ones for 3–5.
            if (tquotasaccount.getPk().getSubcuenta().compareTo(initialQuota) >= 0) {
                // Every subaccount from initialQuota on needs a matching regenerated bean, since a
                // missing one returns null and the next line dereferences it.
                QuotaBean quota = getQuotas(pListQuotaBean, tquotasaccount.getPk().getSubcuenta());
                vCapital = quota.getCapital();

                // Only the pending installment gets the new interest and the day counts saved
                // before it was expired.
                if (tquotasaccount.getPk().getSubcuenta().compareTo(initialQuota) == 0) {
                    vInteres = quota.getInteres();
                    tquotasaccount.setInteres(vInteres);
                    tquotasaccount.setNumerodiascalendario(calendarDays);
                    tquotasaccount.setNumerodiasprovision(provisionDays);
                } else {
                    vInteres = quota.getInteres();
                }
                vNewAccount = vNewAccount.add(vCapital);
                vNewAmount = vNewAmount.add(vInteres);
            } else {
                vCapital = tquotasaccount.getCapital();
                vInteres = tquotasaccount.getInteres();
                vNewAccount = vNewAccount.add(vCapital);
                vNewAmount = vNewAmount.add(vInteres);
            }
        }
    }

    /**
     * Returns the first bean whose pk.subcuenta, read reflectively, equals pSubAccount, or null
     * when none matches.
     */
    public QuotaBean getQuotas(List<QuotaBean> pListQuotaBean, Integer pSubAccount)
            throws Exception {
        QuotaBean quotaBeanReturn = null;
        for (QuotaBean quotaBean : pListQuotaBean) {
            Integer subacaunt = (Integer) BeanManager.getBeanAttributeValue(quotaBean,"pk.subcuenta");
            if (subacaunt.compareTo(pSubAccount) == 0) {
                return quotaBean;
            }
        }
        return quotaBeanReturn;
    }

    /**
     * 
     * Finaliza el Thread Local
     * 
     * @throws Exception
     */
    private void threadStop() throws Exception {
        ThreadLocalManager.cleanThreadLocal();
    }

    private void processRegenerateTable(FinancialRequest pFinancialRequest)throws Exception {

        // These rate rows already carry the new rate set by changeAccount.
        List<Tcategoriesratesaccount> lTcategoriesratesaccount =FinancialHelper.getInstance().getListTcategoriesratesaccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());

        RegenerateInstallment regenerateInstallment = new RegenerateInstallment(
                taccount, termAccount.getMonto(), lTcategoriesratesaccount,
                termAccount.getCbasecalculo(), termAccount.getCtipocuota(),
                true, "0");

        Date vFechagenerationInstallment = null;
        // PROCESS readjustment starts the new table at the branch accounting date; other types
        // start at initialDate from removeQuotas.
        if (readjusmentType.compareTo(TypeReajustement.PROCESS.getProcess()) == 0) {
            vFechagenerationInstallment = accountingDateBranch.getFcontable();
        } else {
            vFechagenerationInstallment = initialDate;
        }

        pFinancialRequest.setValuedate(vFechagenerationInstallment);
        
        Integer term = Constant.BD_ZERO_INTEGER;
        // Interest installments from the pending one to the last, inclusive: 12 installments with
        // pending subaccount 5 gives 12 - 5 + 1 = 8.
        Integer quotasquantuty = (termAccount.getNumerocuoasinteres().intValue()
                - quotasAccount.getPk().getSubcuenta().intValue()) + 1;

        Integer principalFrequency = termAccount.getCfrecuencia_capital();

        // A capital frequency of 0 uses the full term; otherwise the term is the summed provision
        // days of the replaced installments.
        if (principalFrequency.intValue() == 0) {
            term = termAccount.getPlazo();
        } else {
            term = totalDays;
        }

        regenerateInstallment.process(pFinancialRequest, term, quotasquantuty,
                termAccount.getCfrecuencia_capital(), termAccount
                        .getCfrecuencia_interes(),
                vFechagenerationInstallment, termAccount.getDiadepago(),
                quotasAccount.getPk().getSubcuenta(), quotasAccount
                        .getFvencimiento(), null);

        // The regenerated installments are kept for newValuePayAndCompleteQuota.
        quotaBeanList = regenerateInstallment.getAccountInstallment()
                .getInstallmentTable().getListQuotaBean();

    }

    @SuppressWarnings("unchecked")
    private void removeFutureAccruals()throws Exception {

        AccountBalances accountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        BalanceList<Tbalance> lBalances = accountBalances.getTbalances();
        // The loop walks a clone so the live list can be changed through removeVigentBalance while
        // it iterates.
        BalanceList<Tbalance> lOriginalbalances = (BalanceList<Tbalance>) lBalances.clone();
        BalanceData balanceData = TransactionBalance.getBalanceData();
        for (Tbalance obj : lOriginalbalances) {
            // Subaccounts up to the pending one only feed the running sums; later ACC balances are
            // removed and deleted, and their other categories are added to amount.
            if (obj.getPk().getSubcuenta().intValue() <= initialQuota.intValue()) {
                calculateValuesBySubaccount(obj);
            } else {
                if (obj.getCtiposaldocategoria().compareTo("ACC") == 0) {
                    balanceData.removeVigentBalance(lBalances, obj);
                    Helper.getSession().delete(obj);
                } else {
                    amount = amount.add(obj.getSaldomonedacuenta());
                }
            }
        }
        
        @SuppressWarnings("rawtypes")
        BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances = (BalanceListValueDate) accountBalances.getTvaluedatebalances();
        if(tvaluedatebalances != null){
            @SuppressWarnings("rawtypes")
            BalanceListValueDate<Tvaluedatebalance> ltvaluedatebalances = (BalanceListValueDate) tvaluedatebalances.clone();
            for (Tvaluedatebalance obj : ltvaluedatebalances) {
                // Value-date balances from the pending installment onward are removed and deleted,
                // with a flush after each deletion.
                if (obj.getPk().getSubcuenta().compareTo(initialQuota) >= 0) {
                    balanceData.removeVigentValueDateBalance(tvaluedatebalances, obj);
                    Helper.getSession().delete(obj);
                    Helper.flushTransaction();
                }
            }
        }
    }

    private void calculateValuesBySubaccount(Tbalance obj) throws Exception {
        // The pending installment's principal ACC balance is copied; any other balance goes to the
        // second check.
        if (obj.getPk().getSubcuenta().compareTo(initialQuota) == 0
                && obj.getCtiposaldocategoria().compareTo("ACC") == 0
                && obj.getPrincipal().compareTo("1") == 0) {
            acumulateBalance = (Tbalance) obj.cloneMe();
        } else {
            calculateValuesBySubaccount2(obj);
        }
    }

    private void calculateValuesBySubaccount2(Tbalance obj) {
        // Balances of the pending installment that are not ACC add to amount; ACC balances of
        // earlier installments without principal flag "1" add to vLastAmount; all other cases are
        // ignored.
        if (obj.getPk().getSubcuenta().compareTo(initialQuota) == 0
                && obj.getCtiposaldocategoria().compareTo("ACC") != 0) {
            amount = amount.add(obj.getSaldomonedacuenta());
        } else if (obj.getPk().getSubcuenta().intValue() < initialQuota.intValue()
                && obj.getCtiposaldocategoria().compareTo("ACC") == 0
                && obj.getPrincipal().compareTo("1") != 0) {
            vLastAmount = vLastAmount.add(obj.getSaldomonedacuenta());
        }
    }

    private void removeQuotasCategories()throws Exception {
        List<Tquotascategoriesaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotasCategory(taccount);
        for ( Tquotascategoriesaccount  tquotascategoriesaccount : listTquotasaccount) {
            // Category rows below the pending installment stay; the rest are expired so
            // regeneration can recreate them.
            if (tquotascategoriesaccount.getPk().getSubcuenta().intValue() < initialQuota.intValue() ){
                continue;
            }
            Helper.expire(tquotascategoriesaccount);
        }
    }

    private void removeQuotas(FinancialRequest pFinancialRequest)throws Exception {
        // Reset here, as it is summed over the expired installments below.
        totalDays=0;
        BigDecimal travp=Constant.BD_ZERO;
        List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(taccount);
        // When the first installment is pending there is no previous due date, so the opening date
        // is used.
        if(initialQuota.intValue()-1==0){
            initialDate=taccount.getFapertura();
        }
        for ( Tquotasaccount  tquotasaccount : listTquotasaccount) {
            // Checked before the skip below so the previous installment's due date is captured,
            // whatever the list order.
            if(tquotasaccount.getPk().getSubcuenta().intValue()==(initialQuota.intValue()-1)&& initialDate==null){
                initialDate=tquotasaccount.getFvencimiento(); 
            }
            if (tquotasaccount.getPk().getSubcuenta().intValue() < initialQuota.intValue() ){
                continue;
            }
            // Day counts are saved before expiry because newValuePayAndCompleteQuota writes them
            // onto the regenerated installment.
            if(tquotasaccount.getPk().getSubcuenta().intValue()==initialQuota.intValue()){
                provisionDays=tquotasaccount.getNumerodiasprovision();
                calendarDays=tquotasaccount.getNumerodiascalendario();
            }
            // E.g. installments 4, 5 and 6 with 30, 31 and 30 provision days give totalDays 91.
            totalDays += tquotasaccount.getNumerodiasprovision();
            Helper.expire(tquotasaccount);
            
            // Balances are reloaded on each pass so that the postings of earlier installments are
            // reflected.
            AccountBalances accountbalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
            BalanceList<Tbalance> balanceForPayment=null;

            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.TERM.getCode(), ProcessTypes.CONSOLIDATION_CAPITAL_TERM.getProcess(), taccount.getPk().getCpersona_compania());
            
            pFinancialRequest.cleanItems();
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            Transaction transaction =new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());

            BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();
            // A null balance list ends the method, so later installments in the list stay
            // unexpired and their days are left out of totalDays.
            if(getTbalances != null){
                // EFE_TERM balances are filtered with the argument "2" and then narrowed to this
                // installment's subaccount.
                balanceForPayment = getTbalances.getBalanceByCategory(BalanceTypes.EFE_TERM.getCategory(), "2");
                for (Tbalance tbalance : balanceForPayment.getBalanceBySubAccount(tquotasaccount.getPk().getSubcuenta())) {
                    // travp is a running total over every installment and balance, not reset per
                    // installment; items are added while it is non-zero, and addItemRequest also
                    // skips zero amounts.
                    travp=travp.add(tbalance.getSaldomonedacuenta());
                    Titemdefinition titemdefinition= transaction.getTitemdefinition(BalanceTypes.EFE_TERM.getCategory(), tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
                    if(travp.compareTo(Constant.BD_ZERO)!=0){
                        addItemRequest(pFinancialRequest, titemdefinition, tbalance.getSaldomonedacuenta(), tbalance);
                    }
                }
                if(!pFinancialRequest.getItems().isEmpty()){
                    // Provision calculation is disabled for this capital posting, which runs only
                    // when at least one item was added.
                    pFinancialRequest.setCalculateprovision(false);
                    new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
                }
            }else{
                return;
            }
        }
    }

    private void addItemRequest(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,BigDecimal pVAmount, Tbalance pTbalance)throws Exception{
        // A zero amount adds nothing; otherwise one repeating item on the balance's subaccount
        // with the term account's due date and zero reduced capital.
        if(pVAmount.compareTo(Constant.BD_ZERO)!=0){
            
            ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pVAmount,taccount.getCmoneda()); 
            itemdeb.setRepeating(true);
            itemdeb.setExpirationdate(termAccount.getFvencimiento());
            itemdeb.setReducedCapital(Constant.BD_ZERO);
            pFinancialRequest.addItem(itemdeb);
        }
    }

    
    private void addItem(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,BigDecimal pVAmount, Tbalance pTbalance)throws Exception{
        // Items are cleared so each call posts its own two-item transaction: the item's rubro on
        // the balance subaccount and its paired rubro on the subaccount equal to the capital
        // installment count.
        pFinancialRequest.cleanItems();
        ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pVAmount,taccount.getCmoneda()); 
        itemdeb.setRepeating(true);
        itemdeb.setExpirationdate(termAccount.getFvencimiento());
        pFinancialRequest.addItem(itemdeb);

        ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), termAccount.getNumerocuotascapital(), pVAmount,taccount.getCmoneda()); 
        itemcre.setExpirationdate(termAccount.getFvencimiento());
        pFinancialRequest.addItem(itemcre);
        
        if(!pFinancialRequest.getItems().isEmpty()){
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }
    
    private void addItemRequestPawned(FinancialRequest pFinancialRequest,  BigDecimal pVAmount, Tbalance pTbalance,Ttermaccount newTtermaccount, String vConcepto)throws Exception{
        pFinancialRequest.cleanItems();
        // Definitions come from the transaction currently set on the request and the given
        // concept; none defined raises DPL064.
        List<Titemdefinition> lstItemdef=obteinTitemdefinition(pFinancialRequest,vConcepto);
        for (Titemdefinition titemdefinition : lstItemdef) {
            // Definitions flagged "D" post against the balance subaccount as repeating items; all
            // others post against the base subaccount.
            if(titemdefinition.getDebitocredito().compareTo("D")==0){
                ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pVAmount,taccount.getCmoneda()); 
                itemdeb.setRepeating(true);
                itemdeb.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemdeb);
            }else{
                ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pVAmount,taccount.getCmoneda()); 
                itemcre.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemcre);
            }
        }
        if(!pFinancialRequest.getItems().isEmpty()){
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }
    
    private void addItemRequestLock(FinancialRequest pFinancialRequest,  BigDecimal pVAmount, Tbalance pTbalance,Ttermaccount newTtermaccount, String vConcepto,Taccount pTaccount)throws Exception{
        pFinancialRequest.cleanItems();
        List<Titemdefinition> listTitemdefinition=obteinTitemdefinition(pFinancialRequest,vConcepto);
        for (Titemdefinition titemdefinition : listTitemdefinition) {
            // Same split as addItemRequestPawned, except each item also carries the definition's
            // debit/credit flag and the concept, and no item is marked repeating.
            if(titemdefinition.getDebitocredito().compareTo("D")==0){
                ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pVAmount,pTaccount.getCmoneda());
                itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
                itemdeb.setConcept(vConcepto);
                itemdeb.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemdeb);
            }else{
                ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pVAmount,pTaccount.getCmoneda());
                itemcre.setDebitcredit(titemdefinition.getDebitocredito());
                itemcre.setConcept(vConcepto);
                itemcre.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemcre);
            }
        }
        if(!pFinancialRequest.getItems().isEmpty()){
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }


    /**
     * Obtiene listado de items asociados a una transaccion,
     * utilizado para generar automaticamente los simulados correspondientes
     * 
     * @return lstItemdef
     * @throws TorravioException
     */
    private List<Titemdefinition>obteinTitemdefinition(FinancialRequest pFinancialRequest,String vConcepto)throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ChangeRate.HQL_ITEM);
        // The request's subsystem, transaction and version must be set before this call, since
        // they select the definitions.
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        utilHB.setString("vConcepto", vConcepto);
        List<Titemdefinition> lstItemdef = utilHB.getList(false);
        
        if (lstItemdef == null || lstItemdef.isEmpty()) {
            throw new TorravioException("DPL064", "RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}", pFinancialRequest.getSubsystem(),pFinancialRequest.getTransaction(),pFinancialRequest.getVersion(),vConcepto);
        }
        
        return lstItemdef;
    }
    
    private void filldata(Detail pDetail) throws Exception {

        TermVerifyControlField verify = new TermVerifyControlField();
        // All three fields are checked before any value is read.
        verify.existField(pDetail, "NUEVATASA");
        verify.existField(pDetail, "CCUENTA");
        verify.existField(pDetail, "TIPOCAMBIO");

        newRate = pDetail.findFieldByName("NUEVATASA").getBigDecimalValue();
        readjusmentType = pDetail.findFieldByName("TIPOCAMBIO").getStringValue();

        String account = pDetail.findFieldByName("CCUENTA").getStringValue();
        // The current account version is loaded by key with the default expiry timestamp;
        // Session.get returns null for an unknown account, which would fail on the next line.
        TaccountKey taccountKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
        taccount = (Taccount) Helper.getSession().get(Taccount.class,taccountKey);
        
        termAccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (termAccount == null) {
            throw new TorravioException("DPL022","CUENTA PLAZO NO LOCALIZADA");
        }
        // The pending installment fixes initialQuota, the point from which everything is rebuilt.
        quotasAccount = InstallmentHelper.getInstance().getQuotaPendiente(taccount);
        accountingDateBranch = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0);
        initialQuota = quotasAccount.getPk().getSubcuenta();
    }

    private void changeAccount() throws Exception {

        // Days come from the interest frequency; a frequency of 0 days falls back to the full
        // term.
        Integer days = FinancialHelper.getInstance().getTfrecuencyid(termAccount.getCfrecuencia_interes()).getNumerodias();
        Tcurrencyid tcurrencyId = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
        CalculationBase pCalculationBase= CalculationBase.getCalculationBase(termAccount.getCbasecalculo());
        if (days.intValue() == 0) {
            days = termAccount.getPlazo();
        }
        // The effective rate is computed from the new nominal rate, those days, the calculation
        // base and the currency's decimal count.
        BigDecimal newRateEffective=InstallmentHelper.getInstance().getEffectiveRate(newRate, days, pCalculationBase, tcurrencyId.getNumerodecimales());

        termAccount.setTasaefectiva(newRateEffective);
        Helper.update(termAccount);
        List<Tcategoriesratesaccount> listTcategoriesratesaccount = FinancialHelper.getInstance().getListTcategoriesratesaccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
        // Every category rate row of the account receives both the nominal and the effective rate.
        for ( Tcategoriesratesaccount tcategoriesratesaccount : listTcategoriesratesaccount) {
            tcategoriesratesaccount.setTasa(newRate);
            tcategoriesratesaccount.setTasaefectiva(newRateEffective);
            Helper.saveOrUpdate(tcategoriesratesaccount);
        }
    }

    /**
     * 
     * Inicia el Thread Local
     * 
     * @throws Exception
     */
    private void threadStart() throws Exception {
        ThreadLocalManager.fillThreadLocal();
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Returns the detail unchanged; nothing is undone on reversal.
        return pDetail;
    }
}
