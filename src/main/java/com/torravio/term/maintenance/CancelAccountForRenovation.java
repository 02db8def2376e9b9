/*
 * Cancels a list of term accounts taken from the request's CUENTAS_RENOVACION field and pays out
 * their funds. For each account, executeNormal runs a fixed sequence of steps: load the account,
 * approve its pending cancellation request, turn off renewal, settle pending quotas, post the
 * disbursements, mark the account canceled and close the unpaid quotas. All the steps share the
 * current account, its term record and the request through instance fields, which are overwritten
 * for each account. The loading step must run first, and the quota step must run before the status
 * change because it checks that the account is still active.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.acco.disbursement.DisbursementAccount;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.CallClassTerm;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.TapprovaldetailstransactionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.SolicitudeStatusTypes;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.QuotasPrecancelation;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * Maintenance command whose instance fields carry one account's state through the private steps,
 * so each loop iteration replaces the previous account's values.
 */
public class CancelAccountForRenovation extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Request being processed, assigned in each loop iteration; every private step reads the user,
	 * branch, message id, accounting date and transaction codes from it.
	 */
	private Detail detail;

	/**
	 * Current version of the account, loaded by filldata with the default expiry timestamp in its
	 * key and marked canceled by changueStatusAcount.
	 */
	private Taccount taccount;

	private Ttermaccount ttermaccount;

	/**
	 * When true, processPrecancelation calculates the precancellation amounts before processing
	 * the pending quotas.
	 */
	private Boolean isPrecancelation = Boolean.FALSE;

	 /**
	  * Number of decimals of the account's currency, set in disbursementForAccount before
	  * fillAmount uses it to round percentage amounts.
	  */
	 private Integer decimal;
	 
	 /**
	  * Sum of the PLAEFE amounts paid by CRE or NOS, reset for each account and passed to
	  * ChangeCategoryPayment together with interes.
	  */
	 private BigDecimal capital = Constant.BD_ZERO;

	 /**
	  * Sum of the IDEPP amounts paid by CRE or NOS, accumulated the same way as capital.
	  */
	 private BigDecimal interes = Constant.BD_ZERO;
	 
	 /**
	  * Becomes true when any disbursement entry uses CRE or NOS, which makes
	  * disbursementForAccount run the category change.
	  */
	 private Boolean isCredit = false;
	 
	 /**
	  * Set to true only in disbursementForAccount, when an EFE or CHE entry has category PLAEFE;
	  * nothing in this class sets it back to false.
	  */
	 public Boolean isFinishCash = false;
	 
	 // Consulta de Cuotas pendientes
	    private static final String HQL_QUOTAS_ACCOUNT = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount T "
	            + "WHERE T.pk.ccuenta = :account AND T.pk.cpersona_compania = :company AND T.pk.fparticion = :partition AND T.pk.fhasta = :fhasta AND T.fpago is null";
	 
		 /**
		  * Selects the account's current cancellation request, identified by a fhasta at the
		  * default expiry date and by the subsystem, transaction and version of the incoming
		  * request.
		  */
		 private static final String HQL_REGISTER="from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T WHERE T.pk.ccuenta=:vAccount " +
         "AND T.pk.cpersona_compania=:vCompany AND T.pk.csubsistema_transaccion = :subsystem " +
         "AND T.pk.ctransaccion = :transaction AND T.pk.versiontransaccion = :version " +
         "AND T.pk.fhasta =:vFecha ";          

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The field value is cast unchecked to a list of account numbers; an empty list returns
		// the detail untouched.
		List<String> accounts = (List<String>) pDetail.findFieldByNameCreate("CUENTAS_RENOVACION").getValue();

		if (!accounts.isEmpty()) {
			for (String account : accounts) {
				this.detail = pDetail;
				
				// Must come first, because every later step reads taccount and ttermaccount, and
				// it throws if either record is missing.
				this.filldata(account);
				this.generateNewTaccountapprovaltransaction();
				this.changueFieldRenovation();
				
				// Runs before changueStatusAcount because it only processes quotas while the
				// status is still ACTIVE.
				this.processPrecancelation();

				this.changueStatusAcount();
				
				this.setPaymentDate();
				
				// The payments table, when present, is made read-only once for every account
				// processed.
				final Table table = pDetail.findTableByName("TCUENTAPARAPAGOS");
				if (table != null) {
				    table.setReadonly(true);
				}
			}
		}
		return pDetail;
	}

	/**
	 * Closes every unpaid quota (fpago null) of the account's current rows. Each quota first gets
	 * a history copy keyed by the current timestamp and its derived partition, then the live row
	 * gets the accounting date as payment date.
	 */
	private void setPaymentDate() throws Exception {
	    UtilHB utilHB = new UtilHB(HQL_QUOTAS_ACCOUNT);
	    utilHB.setString("account", taccount.getPk().getCcuenta());
	    utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
	    utilHB.setString("partition", "299912");
	    utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    List<Tquotasaccount> tquotasaccountList = utilHB.getList(false);
	    if(!tquotasaccountList.isEmpty()){
	        for(Tquotasaccount tquotasaccount: tquotasaccountList) {
	            // The copy is saved as a new row, so its key can change without touching the live
	            // quota that is updated below.
	            Tquotasaccount oldQuota = (Tquotasaccount) tquotasaccount.cloneMe();
	            TquotasaccountKey pOldQuotaKey = oldQuota.getPk();
	            Timestamp dateBase = ApplicationDates.getDBTimestamp();
	            pOldQuotaKey.setFhasta(dateBase);
	            // The partition is derived from the same timestamp as fhasta, so both key parts
	            // refer to the same moment.
	            pOldQuotaKey.setFparticion(FormatDates.formatFPartition(dateBase));
	            oldQuota.setNumeromensaje_caducidad(detail.getMessageId());
	            oldQuota.setPk(pOldQuotaKey);
	            Helper.getSession().save(oldQuota);
	            tquotasaccount.setFpago(detail.getAccountingDate());
	            tquotasaccount.setNumeromensaje(detail.getMessageId());
	            Helper.saveOrUpdate(tquotasaccount);
	        }
	    }
	}
	
	/**
	 * Switches the request to the CANCELATION_APPROVED event for active accounts and processes
	 * their pending quotas, then always runs the disbursement.
	 */
	private void processPrecancelation() throws Exception{
	    FinancialRequest financialRequest = detail.toFinancialRequest();
	    // The financial transactions posted later read thread-local transaction and balance data,
	    // so it is created here when none is bound yet.
	    if(TransactionHelper.getTransactionData() == null){
	        fillThreadLocal();
	    }
	    
            // Accounts that are not active skip quota processing but still reach
            // disbursementForAccount.
            if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0) {
	            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
	                    taccount.getCsubsistema(), EventTypes.CANCELATION_APPROVED.getEvent(), taccount.getPk().getCpersona_compania());
	            
	            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
	            financialRequest.setTransaction(event.getCtransaccion());	
	            
	            QuotasPrecancelation quotasPrecancelation = new QuotasPrecancelation();
	
	            if (isPrecancelation)
	                quotasPrecancelation.calculateAmountPrecancelation(detail.getChannel(), taccount, event.getCtransaccion());
	            
	            quotasPrecancelation.processQuotasPendientes(financialRequest, taccount, isPrecancelation);	            	           		
	        }
            this.disbursementForAccount(financialRequest);
	}

	/**
	 * Binds new, empty transaction and balance holders through the thread-local setters, which
	 * processCredits and processNostroCredits read back through the getters.
	 */
	private void fillThreadLocal() throws Exception {
	    TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);   
    }

    /**
     * Loads the current account row and its term record, throwing DPL025 or DPL022 when either is
     * missing.
     */
    private void filldata(String vCuenta) throws Exception {
		
		// Using the default expiry timestamp in the key selects the current version of the
		// account.
		TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(), detail.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		if (taccount == null)
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");

		ttermaccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());

		if (ttermaccount == null)
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");

		FinancialHelper.getInstance().getAccountingdate(detail.getCompany(), detail.getOriginBranch());
	}

	/**
	 * Sets both renewal flags to "0", so neither the capital nor the interest renews, and stamps
	 * the message id on the record.
	 */
	private void changueFieldRenovation() throws Exception {
            
		ttermaccount.setRenovacionautomatica("0");
		 ttermaccount.setRenovaintereses("0");
		 ttermaccount.setNumeromensaje(detail.getMessageId());
		Helper.update(ttermaccount);
	}
	

	private void generateNewTaccountapprovaltransaction() throws Exception { // caduca la solicitud de cancelacion y registra una aprobada

		// The accounting date fetched here becomes the approval date of the new request.
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(detail.getCompany(),
				detail.getOriginBranch());
		Taccountapprovaltransaction taccountapprovaltransaction = this.getObjectTaccountapprovaltransaction();
		if (taccountapprovaltransaction == null) {
			throw new TorravioException(
					"DPL034",
					"NO SE ENCUENTRA LA SOLICITUD DE CANCELACION PARA LA CUENTA {0",
					taccount.getPk().getCcuenta());
		}

		TaccountapprovaltransactionidKey taccountapprovaltransactionidKey = new TaccountapprovaltransactionidKey(
				taccountapprovaltransaction.getPk().getCcuenta(), taccountapprovaltransaction.getPk().getFingreso(),
				taccountapprovaltransaction.getPk().getCpersona_compania(),
				taccountapprovaltransaction.getPk().getCsubsistema_transaccion(), 
				taccountapprovaltransaction.getPk().getCtransaccion(), 
				taccountapprovaltransaction.getPk().getVersiontransaccion()); 

		Taccountapprovaltransactionid taccountapprovaltransactionid = (Taccountapprovaltransactionid) Helper
		.getSession().get(Taccountapprovaltransactionid.class, taccountapprovaltransactionidKey);

		//Creamos una copia de Taccountapprovaltransaction
		Taccountapprovaltransaction taccountapprovaltransactionClone = (Taccountapprovaltransaction) taccountapprovaltransaction.cloneMe();
		
		// The detail row is keyed by the request's keys, the fixed type CANCELACION and the
		// default expiry date; it is only checked for existence and throws DPL025 when absent.
		TapprovaldetailstransactionKey tapprovaldetailstransactionKey = new TapprovaldetailstransactionKey(
				taccountapprovaltransaction.getPk().getCcuenta(),
				taccountapprovaltransaction.getPk().getFingreso(),
				taccountapprovaltransaction.getPk().getCpersona_compania(),
				taccountapprovaltransaction.getPk().getCsubsistema_transaccion(), 
				taccountapprovaltransaction.getPk().getCtransaccion(), "CANCELACION",
				taccountapprovaltransaction.getPk().getVersiontransaccion(),  
				ApplicationDates.getDefaultExpiryTimestamp()); // FECHA MAXIMA

		Tapprovaldetailstransaction tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper.getSession().get(
				Tapprovaldetailstransaction.class, tapprovaldetailstransactionKey);
		if (tapprovaldetailstransaction == null) {
			throw new TorravioException("DPL025", "NO EXISTE DETALLE DE LE APROBACION PARA LA CUENTA {0}.", taccount
					.getPk().getCcuenta());
		}

		// The clone was taken before this line, so it keeps the current values. Expiring, flushing
		// and then evicting the original writes the expiry at once and stops the session from
		// tracking that object while rows under the new key are saved.
		Helper.expire(taccountapprovaltransaction);
		Helper.flushTransaction();
		Helper.getSession().evict(taccountapprovaltransaction); 

		// The id row loaded above is re-keyed to the incoming request's subsystem and transaction
		// before being saved.
		taccountapprovaltransactionid.getPk().setCsubsistema_transaccion(detail.getSubsystem());
		taccountapprovaltransactionid.getPk().setCtransaccion(detail.getTransaction());
		Helper.save(taccountapprovaltransactionid);
		
		taccountapprovaltransactionClone.getPk().setCsubsistema_transaccion(detail.getSubsystem());
		taccountapprovaltransactionClone.getPk().setCtransaccion(detail.getTransaction());
		// The clone becomes the approved request under the incoming transaction's key, with the
		// accounting date and the approving user, office and branch.
		taccountapprovaltransactionClone.setCestatussolicitud(SolicitudeStatusTypes.APROAPPROVED.getStatus());
		taccountapprovaltransactionClone.setFaprobacion(vFechaContable.getFcontable());
		taccountapprovaltransactionClone.setCusuario_aprobacion(detail.getUser());
		taccountapprovaltransactionClone.setCoficina_aprobacion(detail.getOriginOffice());
		taccountapprovaltransactionClone.setCsucursal_aprobacion(detail.getOriginBranch());

		Helper.save(taccountapprovaltransactionClone);
	}

	/**
	 * Returns the single current cancellation request matching HQL_REGISTER, or throws DPL034 when
	 * there is none.
	 */
	private Taccountapprovaltransaction getObjectTaccountapprovaltransaction() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_REGISTER);
		utilHB.setString("vAccount", taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompany", taccount.getPk().getCpersona_compania());
		utilHB.setString("subsystem", detail.getSubsystem());
		utilHB.setString("transaction", detail.getTransaction());
		utilHB.setString("version", detail.getVersion());
		utilHB.setTimestamp("vFecha", ApplicationDates.getDefaultExpiryTimestamp());
		Taccountapprovaltransaction taccountapprovaltransaction = (Taccountapprovaltransaction) utilHB.getObject();
		if (taccountapprovaltransaction == null)
			throw new TorravioException(
					"DPL034",
					"NO SE ENCUENTRA LA SOLICITUD DE CANCELACION PARA LA CUENTA {0}",
					taccount.getPk().getCcuenta());
		return taccountapprovaltransaction;
	}

	/**
	 * Sets the operative condition to CANCELATION, the status to CANCELED and the cancellation
	 * date to the accounting date, then saves the account.
	 */
	private void changueStatusAcount() throws Exception {
		taccount.setCcondicionoperativa(OperativeConditionsTypes.CANCELATION.getStatus());
		taccount.setCestatuscuenta(AccountStatusTypes.CANCELED.getStatus());
		taccount.setNumeromensaje(detail.getMessageId());
		taccount.setFcancelacion(detail.getAccountingdate());
		Helper.saveOrUpdate(taccount);
	}

	/**
	 * No reversal work is done; the detail is returned as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	
	 /**
	  * Computes the payout of the account over its disbursement entries, writes disbursement
	  * records and posts one financial transaction for CRE entries and one for NOS entries.
	  */
	 private void disbursementForAccount(FinancialRequest pFinancialRequest) throws Exception {
	        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
	        // Must be set before fillAmount, which rounds to this many decimals.
	        decimal = tcurrencyid.getNumerodecimales();
	        BigDecimal vAmountPrecancelation = Constant.BD_ZERO;
	        // Los acumulados son por cuenta
	        capital = Constant.BD_ZERO;
	        interes = Constant.BD_ZERO;
	        isCredit = false;
	        
	        DisbursementHelper dh = new DisbursementHelper();
	        List<Taccountfordisbursement> listTaccountFordisbursement = dh.getForDisburmentAccountDecrease(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
	        // Entries without an amount are skipped; entries of 600 and 400 give a total of 1000,
	        // which fillAmount then spreads over the list.
	        for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement)
	            if (taccountfordisbursement.getMonto() != null)
	                vAmountPrecancelation = vAmountPrecancelation.add(taccountfordisbursement.getMonto());
	        
	        this.fillAmount(listTaccountFordisbursement, vAmountPrecancelation);
	        
	        Integer subAccount = Constant.BD_SUBACCOUNT;
	        // Only entries whose amount ends up positive produce a disbursement record.
	        fillTaccountdisbursement(listTaccountFordisbursement, pFinancialRequest.getMessageId(), subAccount);
	        
	        
	        for(Taccountfordisbursement taccountfordisbursement: listTaccountFordisbursement){
	            // Entries paid by CRE or NOS add to capital (category PLAEFE) or interes (category
	            // IDEPP); other categories only set isCredit.
	            if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0 ||       /************* RUBROS A DISMINUIR *************/ 
	                        taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
	            isCredit = true;   
	            if(taccountfordisbursement.getCategoria().equals("PLAEFE"))
	                capital = capital.add(taccountfordisbursement.getMonto());
	            if(taccountfordisbursement.getCategoria().equals("IDEPP"))
	                interes = interes.add(taccountfordisbursement.getMonto());
	            }
	        }
	        
	        for(Taccountfordisbursement taccountfordisbursement: listTaccountFordisbursement){
	            // A PLAEFE entry paid in cash (EFE) or by cheque (CHE) marks the cancellation as
	            // finished in cash.
	            if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.EFE.name()) == 0 ||        /*************ESCENARIO ESPICIAL PARA CANCELACION DE LA CUENTA*************/
	                taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CHE.name()) == 0) {
	                if(taccountfordisbursement.getCategoria().equals("PLAEFE")){
	                    isFinishCash = true;
	                }
	            }
	        }
	     
	        if(isCredit){                            /*************PROCESO DE CAMBIAR DE CATEGORIA EN TACCOUNT *************/
	            // The class is loaded by name through reflection and cast to CallClassTerm, so it
	            // needs a public no-argument constructor.
	            CallClassTerm changeCategoryPayment = (CallClassTerm) Class.forName("com.torravio.term.maintenance.ChangeCategoryPayment").newInstance();
	            changeCategoryPayment.process(taccount.getPk().getCcuenta(), pFinancialRequest.getCompany(), pFinancialRequest,capital,interes);
	        } 
	        
	        // Both postings reuse the same request; each clears its items first, so neither
	        // carries over the other's lines.
	        processCredits(pFinancialRequest, listTaccountFordisbursement, subAccount);
            processNostroCredits(pFinancialRequest, listTaccountFordisbursement, subAccount);
	    }

	    /**
	     * Writes one disbursement record per entry with a positive amount, stamped with the
	     * accounting date and the message id.
	     */
	    private void fillTaccountdisbursement(List<Taccountfordisbursement> pListaTaccountFordisbursement, String pMessagenumber, Integer pSubaccount) throws Exception {
	        for (Taccountfordisbursement taccountfordisbursement : pListaTaccountFordisbursement) {
	            if (taccountfordisbursement.getMonto() != null && taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) > 0) {
	                DisbursementAccount disbursementAccount = new DisbursementAccount();
	                disbursementAccount.createTaccountdisbursement(taccount, taccountfordisbursement, detail.getAccountingDate(), pMessagenumber, pSubaccount);
	            }
	        }
	    }
	    
	    /**
	     * Posts the CRE entries using the PAYMENT_CREDIT event, which supplies the subsystem,
	     * transaction, version and item definition, with provision calculation turned on.
	     */
	    private void processCredits(FinancialRequest pFinancialRequest, List<Taccountfordisbursement> pListTaccountfordisbursement, Integer pSubaccount) throws Exception {
	        pFinancialRequest.cleanItems();
	        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), ProcessTypes.PAYMENT_CREDIT.getProcess(),
	                taccount.getPk().getCpersona_compania());
	        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
	        pFinancialRequest.setTransaction(event.getCtransaccion());
	        pFinancialRequest.setVersion(event.getVersiontransaccion());

	        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
	        Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

	        for (Taccountfordisbursement taccountfordisbursement : pListTaccountfordisbursement) {
	                if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0) {
	                    this.addItemRequest(pFinancialRequest, taccountfordisbursement, titemdefinition, pSubaccount);
	                }
	        }

	        // When no entry uses CRE, the request has no items and nothing is posted.
	        if (!pFinancialRequest.getItems().isEmpty()) {
	            pFinancialRequest.setCalculateprovision(true);
	            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
	                    .getBalanceData());
	        }
	    }

	    /**
	     * Same as processCredits for NOS entries, using the PAYMENT_CREDIT_NOSTRO event with
	     * provision calculation turned off.
	     */
	    private void processNostroCredits(FinancialRequest pFinancialRequest, List<Taccountfordisbursement> pl_Taccountfordisbursement, Integer pSubaccount) throws Exception {
	        pFinancialRequest.cleanItems();
	        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), "PAYMENT_CREDIT_NOSTRO",
	                taccount.getPk().getCpersona_compania());
	        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
	        pFinancialRequest.setTransaction(event.getCtransaccion());
	        pFinancialRequest.setVersion(event.getVersiontransaccion());

	        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
	        Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

	        for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
	            if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
	                this.addItemRequest(pFinancialRequest, taccountfordisbursement, titemdefinition, pSubaccount);
	            }
	        }

	        if (!pFinancialRequest.getItems().isEmpty()) {
	            pFinancialRequest.setCalculateprovision(false);
	            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
	                    .getBalanceData());
	        }
	    }      
	 
	    /**
	     * Adds a pair of items for the same amount and currency: one under the definition's item
	     * code on the term account's subaccount, and one under its paired code on the entry's
	     * credit account with the default subaccount.
	     */
	    private void addItemRequest(FinancialRequest pFinancialRequest, Taccountfordisbursement pTaccountfordisbursement, Titemdefinition pTitemdefinition, Integer pSubaccount) throws Exception {
	        ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), pSubaccount,
	                pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
	        itemdeb.setRepeating(true);
	        pFinancialRequest.addItem(itemdeb);
	      
	        ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), pTaccountfordisbursement.getPk().getCpersona_compania(), pTaccountfordisbursement.getCcuenta_credito(),
	                Constant.BD_SUBACCOUNT, pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
	        itemcre.setRepeating(true);
	        pFinancialRequest.addItem(itemcre);
	    }

	    /**
	     * Spreads pAmount, the sum of the list's own amounts, over the entries in list order. An
	     * entry with a positive percentage is recalculated from the total at the currency's decimals:
	     * 1000 at 25 gives 250.00. An entry with neither percentage nor amount takes the whole total.
	     * Each amount is then capped by the balance still left, and entries after the balance reaches
	     * zero get zero.
	     */
	    private void fillAmount(List<Taccountfordisbursement> pListaTaccountfordisbursement, BigDecimal pAmount) throws Exception {

	        // A zero or negative total leaves every amount as loaded.
	        if (pAmount.compareTo(Constant.BD_ZERO) <= 0) {
	            return;
	        }
	        BigDecimal vSaldo = pAmount;

	        for (Taccountfordisbursement taccountfordisbursement : pListaTaccountfordisbursement) {
	            // Evicting detaches each entry, so the amounts rewritten below are not written
	            // back to its table by the session.
	            Helper.getSession().evict(taccountfordisbursement);
	            if (taccountfordisbursement.getPorcentaje() != null && taccountfordisbursement.getPorcentaje().compareTo(Constant.BD_ZERO) > 0) {
	                BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
	                // Rounds half up to the currency's decimals: 1000 at 33.3335 gives 333.335,
	                // which becomes 333.34 with 2 decimals.
	                value = value.divide(Constant.BD_ONE_HUNDRED, decimal.intValue(), BigDecimal.ROUND_HALF_UP);
	                taccountfordisbursement.setMonto(value);
	            }
	            if (taccountfordisbursement.getPorcentaje() == null && taccountfordisbursement.getMonto() == null) {//porcentaje y monto son nulos
	                taccountfordisbursement.setMonto(pAmount);
	            }
	            // With a total of 1000 and entries of 30 and 80 percent, the first takes 300 and
	            // leaves 700, the second is cut from 800 to 700 and leaves 0, and any later entry
	            // gets 0.
	            if (vSaldo.compareTo(Constant.BD_ZERO) > 0) {
	                vSaldo = this.changeAmount(vSaldo, taccountfordisbursement);
	            } else {
	                taccountfordisbursement.setMonto(Constant.BD_ZERO);
	            }
	        }
	     
	    }

	    /**
	     * Expects the entry to have an amount. If the amount reaches the balance, the entry takes
	     * the balance and 0 is returned: a balance of 700 and an amount of 800 give 700 and 0.
	     * Otherwise the amount is subtracted: 700 and 200 leave 500.
	     */
	    private BigDecimal changeAmount(BigDecimal pSaldo, Taccountfordisbursement pTaccountfordisbursement) throws Exception {
	        BigDecimal saldo = pSaldo;
	        if (pTaccountfordisbursement.getMonto().compareTo(saldo) >= 0) {
	            pTaccountfordisbursement.setMonto(saldo);
	            saldo = Constant.BD_ZERO;
	        } else {
	            saldo = saldo.subtract(pTaccountfordisbursement.getMonto());
	        }
	        return saldo;
	    }
	  
}
