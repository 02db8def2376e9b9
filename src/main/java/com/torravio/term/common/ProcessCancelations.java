/*
 * Settles the precancelation or cancelation of a term account and can undo it. Each public entry
 * copies its arguments into instance fields and loads the account's disbursement instructions. It
 * then calls execute, which posts pending quotas and, for a precancelation, charges, discounts,
 * category changes and withholdings. execute then spreads the payable amount over the
 * instructions, posts credit and nostro payouts, and stamps condition and status on the account.
 * Afterwards the quota schedule and quota categories are collapsed onto the first pending quota,
 * which needs the event, initialQuota, capital and interest fields that the earlier steps set.
 * reverse expires the disbursement records of a message and puts the account's status back.
 */
package com.torravio.term.common;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.DisbursementAccount;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.CallClassTerm;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.TaccountdisbursementKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.TapprovaldetailstransactionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.ForDisbursementStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.payment.PaymentAccount;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.maintenance.CalculateTax;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Private steps share state through the fields, so each public call overwrites what the previous
 * call on the same instance left behind.
 */
public class ProcessCancelations {

	private static final String UNCHECKED = "unchecked";

	/**
	 * Account being settled, set by both public entries; execute writes its operative condition,
	 * status, cancellation date and message number and then updates it.
	 */
	private Taccount taccount;

	/**
	 * Decimal places of the account currency, loaded in disbursementForAccount just before
	 * fillAmount uses them for rounding; null before that.
	 */
	private Integer decimal;

	/**
	 * For a precancelation the total passed in; for a cancelation the sum of the instruction
	 * amounts; verifyChangueAmount may replace it with the amount actually to pay.
	 */
	private BigDecimal vAmountCalculate;

	/**
	 * Charge, fine and asset value are posted by processCargos, which runs only for a
	 * precancelation and skips any amount equal to zero.
	 */
	private BigDecimal vAmountCargo;

	private BigDecimal vAmountMulta;

	/**
	 * Interest discount posted through generateFinantial during a precancelation; only a positive
	 * value produces items.
	 */
	private BigDecimal vDiscountInterest;

	private BigDecimal vValorBien;

	/**
	 * A zero rate makes processPrecancelation expire the ACC provision; the value is also handed
	 * to PaymentAccount.processQuotas.
	 */
	private BigDecimal tasa;

	/**
	 * Status code of the running operation, set by execute; processQuotasPendientes and
	 * removeTquotasaccount branch on it, so execute must run before them.
	 */
	private String event;
	/**
	 * Message id from the Detail, stamped on expired quota copies, the rewritten quota, the
	 * account and expired disbursement records.
	 */
	private String numberMessage;

	/**
	 * Accounting date passed in; part of the disbursement record key in expireAccounts and the
	 * cancellation date written by verifyisFinishCash.
	 */
	private Date vAccountingDate;

	/**
	 * Set only by processCancelation; verifyChangueAmount does nothing while it is null.
	 */
	private Tapprovaldetailstransaction tapprovaldetailstransaction;

	/**
	 * Disbursement instructions loaded by the entry point; fillAmount rewrites their amounts, and
	 * they then drive record creation, credit postings and the final account status.
	 */
	private java.util.List<Taccountfordisbursement> listTaccountFordisbursement;

	/**
	 * Starts as the term account amount on a precancelation; on a cancelation removeTquotasaccount
	 * replaces it with the pending quota's capital. It is then written to the PLAEFE category.
	 */
	private BigDecimal capital;

	/**
	 * Set in removeTquotasaccount and written to every category of the first pending quota other
	 * than PLAEFE.
	 */
	private BigDecimal interest;

	/**
	 * Subaccount of the first pending quota. Lower quotas are left alone, this one is rewritten,
	 * higher ones are removed. Unboxing it in removeTquotascategoriesaccount throws if
	 * removeTquotasaccount has not set it.
	 */
	private Integer initialQuota;

	/**
	 * Set to true once any instruction pays by CRE or NOS; it is never set back to false in this
	 * class.
	 */
	private Boolean isCredit = false;

	/**
	 * IDEPP and PLAEFE totals of the CRE and NOS instructions, handed to ChangeCategoryPayment;
	 * they add onto whatever earlier calls on this instance left.
	 */
	private BigDecimal interescre = Constant.BD_ZERO;

	private BigDecimal capitalcre = Constant.BD_ZERO;

	/**
	 * Request kept only by processPrecancelation for expireTbalanceACC, which runs after execute
	 * has finished with the same object.
	 */
	private FinancialRequest pFinancialRequest;

	/**
	 * Subaccount reported by PaymentAccount after the pending quotas are posted; the credit leg in
	 * addItemRequestDiference goes there.
	 */
	private Integer subAccountAcc = Constant.BD_ZERO_INTEGER;

	/**
	 * Current disbursement instructions of the account and company whose eventocancelacion flag is
	 * 'N'.
	 */
	@SuppressWarnings(UNCHECKED)
	private static final String HQL_FORDISBURSEMENT = "from com.torravio.hb.persistence.acco.Taccountfordisbursement T "
			+ "WHERE T.pk.ccuenta =:vAccount AND T.pk.fhasta =:vFecha AND "
			+ "T.pk.cpersona_compania=:vCompany AND T.eventocancelacion='N' ";

	/**
	 * Paid quotas, meaning those with a payment date, in the given partition and current validity,
	 * ordered by subaccount descending. processPaidQuotas relies on this order to take the highest
	 * one with get(0).
	 */
	@SuppressWarnings(UNCHECKED)
	private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t where t.pk.ccuenta = :account "
			+ "and t.pk.fparticion = :partition and t.pk.fhasta = :fhasta and t.pk.cpersona_compania = :company "
			+ "and t.fpago is not null order by t.pk.subcuenta desc";

	/**
	 * Report format configured for the product, banking type and document type, read as a single
	 * value.
	 */
	@SuppressWarnings(UNCHECKED)
	private static final String HQL_DOCUMENT = "select tdp.cformatoreporte from com.torravio.hb.persistence.prod.Tdocumentprint tdp "
			+ " where tdp.pk.cpersona_compania = :company and tdp.pk.csubsistema = :subsistema  and tdp.pk.cgrupoproducto = :grupoproducto  "
			+ " and tdp.pk.cproducto = :producto and tdp.pk.ctipobanca = :banca and tdp.ctipodocumentoproducto = :formato "
			+ " and tdp.pk.fhasta = :fhasta";

	/**
	 * Native query for the principal ACC balance subaccount of the account that still has a
	 * positive daily provision; uniqueResult fails in Hibernate if more than one subaccount
	 * qualifies.
	 */
	private static final String SQL_PAYMENT = "select distinct sal.subcuenta from tsaldos sal\n"
			+ "where sal.ccuenta = :account and sal.fhasta = :v_timestamp   and sal.particion =:vParticion and sal.provisiondia > 0 \n"
			+ "  and sal.cestatuscuenta = '002' and sal.csubsistema = '05'\n"
			+ "  and subcuenta > 0   and ctiposaldocategoria='ACC'   and sal.cgrupobalance ='2' and sal.principal = '1' ";

	/**
	 * Every disbursement record written under one message number, used by reverse.
	 */
	@SuppressWarnings(UNCHECKED)
	private static final String HQL_REVERSE = "from com.torravio.hb.persistence.acco.Taccountdisbursement T where T.numeromensaje=:vMensaje ";

	/**
	 * Precancelacion
	 */
	public void processPrecancelation(Taccount pTaccount, FinancialRequest pFinancialRequest, Date pAccountingdate,
			BigDecimal pTotal, BigDecimal pCargo, BigDecimal pMulta, BigDecimal pDescuentointeres, BigDecimal pValorBien,
			BigDecimal tasa, Detail pDetail) throws Exception {
		// The private steps read these values from fields rather than parameters, so all of them
		// are stored before any step runs.
		this.numberMessage = pDetail.getMessageId();
		this.taccount = pTaccount;
		this.vAccountingDate = pAccountingdate;
		this.vAmountCalculate = pTotal;
		this.vAmountCargo = pCargo;
		this.vAmountMulta = pMulta;
		this.vDiscountInterest = pDescuentointeres;
		this.vValorBien = pValorBien;
		this.tasa = tasa;
		this.pFinancialRequest = pFinancialRequest;

		// Current term account row, keyed with the default expiry timestamp; its amount becomes
		// the capital of the single remaining quota.
		TtermaccountKey key = new TtermaccountKey(taccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania());

		Ttermaccount ttermaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, key);

		capital = ttermaccount.getMonto();

		DisbursementHelper dh = new DisbursementHelper();
		// Only the instructions meant for a precancelation are loaded; disbursementForAccount and
		// verifyisFinishCash work on this list.
		this.listTaccountFordisbursement = dh.getForDisburmentAccountPrecancelation(
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());

		// execute sets the event field, which removeTquotasaccount reads next, so this order is
		// required.
		execute(pFinancialRequest, ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus(), pDetail);
		// The quota schedule is dated with the Detail's accounting date, not with pAccountingdate.
		removeTquotasaccount(pDetail.getAccountingDate());
		// actualizar la categoria del credito de los saldos
		removeTquotascategoriesaccount();

		// The ACC provision is expired when the rate is zero or when the opening date equals the
		// accounting date exactly. For example, an account opened on the same accounting date it
		// is precanceled qualifies even with a nonzero rate.
		if (tasa.compareTo(Constant.BD_ZERO) == 0 || taccount.getFapertura().compareTo(pAccountingdate) == 0) {
			expireTbalanceACC(taccount);
		}
	}

	/**
	 * 
	 * @param accountingDate
	 * @throws Exception
	 */
	private void removeTquotasaccount(Date accountingDate) throws Exception {

		// All quotas of the account, paired with the first pending one, which fixes the cut point
		// for the loop below.
		java.util.List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(taccount);

		initialQuota = InstallmentHelper.getInstance().getQuotaPendiente(taccount).getPk().getSubcuenta();

		// Approval detail for the VALORINTERES field on the accounting date; on a precancelation
		// its new value becomes the interest of the remaining quota.
		TapprovaldetailstransactionKey key = new TapprovaldetailstransactionKey(taccount.getPk().getCcuenta(),
				new java.sql.Timestamp(accountingDate.getTime()), taccount.getPk().getCpersona_compania(),
				"05", "3010", "VALORINTERES", "01",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tapprovaldetailstransaction tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper
				.getBean(Tapprovaldetailstransaction.class, key);

		for (Tquotasaccount tquotasaccount : listTquotasaccount) {

			// Quotas before the first pending one are already paid and stay as they are.
			if (tquotasaccount.getPk().getSubcuenta() < initialQuota) {
				continue;
			}

			// Before any change, a copy of the quota is saved with fhasta and partition taken from
			// the current database time and with the expiring message number. That copy keeps the
			// prior state as history.
			Tquotasaccount oldQuota = (Tquotasaccount) (tquotasaccount.cloneMe());

			TquotasaccountKey pOldQuotaKey = oldQuota.getPk();
			Timestamp dateBase = ApplicationDates.getDBTimestamp();
			pOldQuotaKey.setFhasta(dateBase);
			pOldQuotaKey.setFparticion(FormatDates.formatFPartition(dateBase));
			oldQuota.setNumeromensaje_caducidad(numberMessage);
			oldQuota.setPk(pOldQuotaKey);
			Helper.getSession().save(oldQuota);

			// The first pending quota becomes the only remaining one. On a precancelation it takes
			// the term amount and the approved interest; on a cancelation it keeps its own values,
			// which are also copied into the fields for the category step.
			if (tquotasaccount.getPk().getSubcuenta().intValue() == initialQuota.intValue()) {

				if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
					tquotasaccount.setCapital(capital);
					interest = (BigDecimal) BeanManager.convertObject(tapprovaldetailstransaction.getNuevovalor(),
							BigDecimal.class);
					tquotasaccount.setInteres(interest);
				} else {
					capital = oldQuota.getCapital();
					interest = oldQuota.getInteres();
					tquotasaccount.setCapital(capital);
					tquotasaccount.setInteres(interest);
				}

				tquotasaccount.setFpago(accountingDate);
				tquotasaccount.setNumeromensaje(numberMessage);
				// fdesde uses the same timestamp as the history copy's fhasta, so the two periods
				// join without a gap.
				tquotasaccount.setFdesde(dateBase);
				Helper.saveOrUpdate(tquotasaccount);
				continue;
			}

			// Later quotas are deleted after their history copy is saved. With quotas 1 to 6 and
			// quota 4 pending, 1 to 3 are untouched, 4 is rewritten, and 5 and 6 end up only as
			// history.
			Helper.getSession().delete(tquotasaccount);

		}

	}

	/**
	 * Para los creditos que se instalaron hoy, debe expirar la provision de
	 * interes diario
	 * 
	 * @param pAccount
	 * @throws Exception
	 */
	private void expireTbalanceACC(Taccount pAccount) throws Exception {
		// Without a subaccount that still has provision there is nothing to expire, and no posting
		// is made.
		Integer subaccount = getSubaccount();

		if (subaccount == null) {
			return;
		}

		AccountBalances accountbalances = new AccountBalances(pAccount, FormatDates.getDefaultExpiryDate());

		// The CLOSE_PROVISION event supplies the transaction; the shared request is cleared and
		// pointed at it, so it no longer carries the cancellation transaction afterwards.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), ProcessTypes.CLOSE_PROVISION.getProcess(),
				taccount.getPk().getCpersona_compania());

		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Integer rubro = event.getRubro();

		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());

		BalanceList<Tbalance> lTbalance = accountbalances.getTbalances().getBalanceBySubAccount(subaccount, 0);

		// Each balance of the subaccount may add a debit and credit pair; balances that are not
		// ACC principal add nothing.
		for (Tbalance tbalance : lTbalance) {
			pFinancialRequest.setProcessdate(pFinancialRequest.getAccountingDate());
			addItemRequestPrecancelation(pFinancialRequest, tbalance, transaction, rubro);
		}

		// A transaction is posted only when at least one balance produced items.
		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}

	}

	private Integer getSubaccount() throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PAYMENT);

		sql.setString("account", taccount.getPk().getCcuenta());
		sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("vParticion", "299912");
		// The value is converted through toString, so it works whatever numeric type the driver
		// returns.
		Object subaccount = sql.uniqueResult();
		if (subaccount == null) {
			return null;
		} else {
			return Integer.valueOf(subaccount.toString());
		}
	}

	private void addItemRequestPrecancelation(FinancialRequest pFinancialRequest, Tbalance pTbalance,
			Transaction pTransaction, Integer rubro) throws Exception {
		/**
		 * validar que sea ACC
		 */
		if (pTbalance.getCtiposaldocategoria().compareTo("ACC") != 0) {
			return;
		}
		/**
		 * validar que sea principal
		 */
		if (pTbalance.getPrincipal().compareTo("1") != 0) {
			return;
		}

		BigDecimal saldo;

		Titemdefinition titemdefinition = pTransaction.getTitemdefinition(rubro);

		// Provision accrued up to the accounting date, rounded to the currency's decimals by
		// dividing by one. For example, 12.3456 with 2 decimals becomes 12.35.
		saldo = BalanceHelper.getProvisionBalance(pTbalance, pFinancialRequest.getAccountingDate(), false,
				BalanceConstant.ACCRUAL_UP_PAYMENT);

		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());

		saldo = saldo.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);

		// The debit leg goes on the balance's own subaccount, with accrual up to maturity and the
		// daily provision set to zero, so the provision stops accruing.
		ItemRequest itemdeb = new ItemRequest(rubro, taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), saldo, taccount.getCmoneda());
		itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
		itemdeb.setExpirationdate(pTbalance.getFvencimiento());
		// expirar la provision
		itemdeb.setAccrualTo(BalanceConstant.ACCRUAL_UP_MATURITY);
		itemdeb.setRoundbalance(true);
		itemdeb.setUpdateDailyProvisionToZero(true);
		itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
		itemdeb.setExpirecategory(true);
		pFinancialRequest.addItem(itemdeb);

		// The paired item comes from the definition's rubro_par and carries the same amount, so
		// both legs of the posting balance.
		titemdefinition = pTransaction.getTitemdefinition(titemdefinition.getRubro_par());
		ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(),
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(),
				saldo, taccount.getCmoneda());
		itemcre.setRoundbalance(true);
		itemcre.setExpirecategory(true);
		itemcre.setDebitcredit(titemdefinition.getDebitocredito());
		pFinancialRequest.addItem(itemcre);
	}

	/**
	 * 
	 * @throws Exception
	 */
	private void removeTquotascategoriesaccount() throws Exception {

		// Requires initialQuota, capital and interest from removeTquotasaccount, so it must run
		// after it.
		java.util.List<Tquotascategoriesaccount> listTquotasaccount = InstallmentHelper.getInstance()
				.getListQuotasCategory(taccount);

		for (Tquotascategoriesaccount tquotascategoriesaccount : listTquotasaccount) {
			if (tquotascategoriesaccount.getPk().getSubcuenta() < initialQuota) {
				continue;
			}

			if (tquotascategoriesaccount.getPk().getSubcuenta().intValue() == initialQuota.intValue()) {

				// In the remaining quota, PLAEFE holds capital and every other category holds
				// interest; the debtor amount is cleared.
				if (tquotascategoriesaccount.getPk().getCategoria().equals("PLAEFE")) {
					tquotascategoriesaccount.setValorcategoria(capital);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				} else {
					tquotascategoriesaccount.setValorcategoria(interest);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				}

				Helper.saveOrUpdate(tquotascategoriesaccount);
				continue;
			}

			// Categories of later quotas are expired through Helper.expire, whereas the quota rows
			// themselves are deleted.
			Helper.expire(tquotascategoriesaccount);

		}

	}

	/**
	 * Cancelacion
	 */
	public void processCancelation(Taccount pTaccount, FinancialRequest pFinancialRequest, Date pAccountingdate,
			Tapprovaldetailstransaction pTapprovaldetailstransaction, Detail pDetail) throws Exception {
		this.numberMessage = pDetail.getMessageId();
		this.taccount = pTaccount;
		this.vAccountingDate = pAccountingdate;
		this.tapprovaldetailstransaction = pTapprovaldetailstransaction;
		// The cancelation total is rebuilt from the instructions, for example 600 plus 400 gives
		// 1000.
		vAmountCalculate = Constant.BD_ZERO;

		DisbursementHelper dh = new DisbursementHelper();
		this.listTaccountFordisbursement = dh
				.getForDisburmentAccountCancelation(taccount.getPk().getCpersona_compania(), taccount.getPk()
						.getCcuenta());

		for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
			vAmountCalculate = vAmountCalculate.add(taccountfordisbursement.getMonto());
		}

		// Same order as the precancelation: execute, then the quota schedule, then the categories;
		// no provision expiry follows here.
		execute(pFinancialRequest, ForDisbursementStatusTypes.ForDisbursement_Cancelation.getStatus(), pDetail);
		removeTquotasaccount(pDetail.getAccountingDate());

		// actualizar la categoria del credito de los saldos
		removeTquotascategoriesaccount();

	}

	/**
	 * Hands the Detail and the request, with the account number, to DetailSenderFinantial; execute
	 * calls this before the request is pointed at other transactions.
	 */
	private void registerUCI(Detail pDetail, FinancialRequest pFinancialRequest) throws Exception {
		DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
		detailSenderFinantial.process(pDetail, pFinancialRequest, taccount.getPk().getCcuenta());

	}

	private void execute(FinancialRequest pFinancialRequest, String pEvent, Detail pDetail) throws Exception {

		// Later steps point the shared request at other transactions, so the original subsystem
		// and transaction are kept here for restoring.
		String subsystem = pFinancialRequest.getSubsystem();
		String transaction = pFinancialRequest.getTransaction();
		registerUCI(pDetail, pFinancialRequest);

		// Must be set before processQuotasPendientes, which branches on it.
		event = pEvent;

		// Cuotas pendientes
		processQuotasPendientes(pFinancialRequest);

		// Steps for a precancelation only, in this order: charges, interest discount, the
		// difference between calculated and payable amount, a category change with zero amounts,
		// and withholdings on paid quotas.
		if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {

			// Multa. Cargo y valor bien
			processCargos(pFinancialRequest);

			// descuento de intereses
			generateFinantial(vDiscountInterest, pFinancialRequest);
			// pagar menor monto
			verifyChangueAmount(pFinancialRequest);

			// ChangeCategoryPayment is loaded by name and used through the CallClassTerm
			// interface.
			CallClassTerm changeCategoryPayment = (CallClassTerm) Class
					.forName("com.torravio.term.maintenance.ChangeCategoryPayment").newInstance();
			changeCategoryPayment.process(taccount.getPk().getCcuenta(), pFinancialRequest.getCompany(),
					pFinancialRequest, Constant.BD_ZERO, Constant.BD_ZERO);

			// cuotas ya pagadas
			List<Tquotasaccount> tquotasaccountList = getQuotasforAccount();

			// si tiene cuotas pagadas se procesan sus retenciones
			if (!tquotasaccountList.isEmpty()) {

				// Restored so that the tax calculation inside processPaidQuotas receives the
				// request with the cancellation subsystem and transaction.
				pFinancialRequest.setSubsystem(subsystem);
				pFinancialRequest.setTransaction(transaction);

				processPaidQuotas(pFinancialRequest, tquotasaccountList);

			}

		}

		// desembolsos de la cuenta
		disbursementForAccount(pFinancialRequest);

		if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			taccount.setCcondicionoperativa(OperativeConditionsTypes.PRECANCELATION.getStatus());
		} else if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Cancelation.getStatus()) == 0) {
			taccount.setCcondicionoperativa(OperativeConditionsTypes.CANCELATION.getStatus());
		}

		// The account update comes last, after status and condition are settled.
		taccount.setNumeromensaje(numberMessage);
		verifyisFinishCash();
		Helper.update(taccount);
	}

	/**
	 * Si el capital se desembolsa en efectivo o cheque la cuenta queda vencida,
	 * en otro caso queda cancelada
	 * 
	 * @throws Exception
	 */
	private void verifyisFinishCash() throws Exception {

		// Only PLAEFE instructions decide the status: EFE or CHE leaves the account EXPIRED, any
		// other form CANCELED with a cancellation date. The last PLAEFE instruction wins. With no
		// PLAEFE instruction the status is unchanged.
		for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
			if (taccountfordisbursement.getCategoria().equals("PLAEFE")) {
				if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.EFE.name()) == 0
						|| taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CHE.name()) == 0) {
					taccount.setCestatuscuenta(AccountStatusTypes.EXPIRED.getStatus());
					continue;
				}
				taccount.setCestatuscuenta(AccountStatusTypes.CANCELED.getStatus());
				taccount.setFcancelacion(vAccountingDate);
			}

		}

	}

	private void processPaidQuotas(FinancialRequest pFinancialRequest, List<Tquotasaccount> tquotasaccountList)
			throws Exception {

		BigDecimal amount = Constant.BD_ZERO;
		BigDecimal tax = Constant.BD_ZERO;
		CalculateTax calculateTax = new CalculateTax();

		// Paid quotas with no current withholding voucher add their interest and tax. For example,
		// interest 50 and 30 gives amount 80 and the sum of both taxes.
		for (Tquotasaccount tquotasaccount : tquotasaccountList) {

			TaccountholdbackvoucherKey taccountholdbackvoucherKey = new TaccountholdbackvoucherKey(taccount.getPk()
					.getCcuenta(), tquotasaccount.getPk().getSubcuenta(), taccount.getCpersona_cliente(), taccount
					.getPk().getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Taccountholdbackvoucher taccountholdbackvoucher = (Taccountholdbackvoucher) Helper.getBean(
					Taccountholdbackvoucher.class, taccountholdbackvoucherKey);

			if (taccountholdbackvoucher == null) {
				amount = amount.add(tquotasaccount.getInteres());
				tax = tax.add(calculateTax.executeNormal(pFinancialRequest, taccount.getPk().getCcuenta(),
						tquotasaccount.getInteres()));
			}
		}

		// The UNPAYMENT_IMPRDM event posts the tax total; addItemRequestDiference adds items only
		// when the tax is positive.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), ProcessTypes.UNPAYMENT_IMPRDM.getProcess(),
				taccount.getPk().getCpersona_compania());

		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());

		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		addItemRequestDiference(pFinancialRequest, titemdefinition, tax);
		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}

		/**
		 * Actualizar campo valor retenido
		 */
		if (tax.compareTo(Constant.BD_ZERO) != 0) {
			TaccountholdbackvoucherKey taccountholdbackvoucherKey = new TaccountholdbackvoucherKey(taccount.getPk()
					.getCcuenta(), tquotasaccountList.get(0).getPk().getSubcuenta() + 1, taccount
					.getCpersona_cliente(), taccount.getPk().getCpersona_compania(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Taccountholdbackvoucher taccountholdbackvoucher = (Taccountholdbackvoucher) Helper.getBean(
					Taccountholdbackvoucher.class, taccountholdbackvoucherKey);
			if (taccountholdbackvoucher != null) {

				String cgrupoproducto = taccount.getCgrupoproducto();

				String cproducto = taccount.getCproducto();

				UtilHB utilHB = new UtilHB(HQL_DOCUMENT);

				utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
				utilHB.setString("subsistema", SubsystemTypes.TERM.getCode());
				utilHB.setString("grupoproducto", cgrupoproducto);
				utilHB.setString("producto", cproducto);
				utilHB.setString("banca", "BAN");
				utilHB.setString("formato", "RET");
				utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

				// The configured report format for product and RET documents is used if present,
				// otherwise the fixed concept code.
				String document = (String) utilHB.getObject();
				if (document != null) {
					taccountholdbackvoucher.setCconceptoretencionfuente(document);
				} else {
					taccountholdbackvoucher.setCconceptoretencionfuente("323E");
				}
				// Interest and tax are added to what the voucher already holds; the rate comes
				// from the last tax calculation in the loop.
				taccountholdbackvoucher.setValorinteres(taccountholdbackvoucher.getValorinteres().add(amount));
				taccountholdbackvoucher.setPorcentajeretencion(calculateTax.getRate().getAbstractTariff()
						.getPorcentaje());
				taccountholdbackvoucher.setValorretenido(taccountholdbackvoucher.getValorretenido().add(tax));
				Helper.saveOrUpdate(taccountholdbackvoucher);
			}
		}

	}

	private List<Tquotasaccount> getQuotasforAccount() throws Exception {

		UtilHB utilHB = new UtilHB(HQL_QUOTAS);

		utilHB.setString("account", taccount.getPk().getCcuenta());
		utilHB.setString("partition", "299912");
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
		// Returns an empty list when no quota has a payment date, and execute then skips the
		// withholding step.
		return utilHB.getList(false);
	}

	private void verifyChangueAmount(FinancialRequest pFinancialRequest) throws Exception {
		// Without an approval detail there is no changed amount to settle.
		if (tapprovaldetailstransaction == null) {
			return;
		}

		BigDecimal vAmountToPay = Constant.BD_ZERO;
		// When the approved value changed, the payable amount becomes the sum of instructions of
		// type "P". For example, calculated 1000 and payable 950 posts 50 and leaves 950.
		if (tapprovaldetailstransaction.getValoranterior().compareTo(tapprovaldetailstransaction.getNuevovalor()) != 0) {

			DisbursementHelper dh = new DisbursementHelper();
			vAmountToPay = dh.getForSumDisburmentAccount(
					taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),
					"P");

			BigDecimal vAmountDiference = vAmountCalculate.subtract(vAmountToPay);
			generateFinantial(vAmountDiference, pFinancialRequest);

			vAmountCalculate = vAmountToPay;
		}
	}

	/**
	 * Posts pAmount under the REDUCE_ACCOUNT_PAYABLE event; zero or negative amounts produce no
	 * items and no transaction.
	 */
	private void generateFinantial(BigDecimal pAmount, FinancialRequest pFinancialRequest) throws Exception {
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), ProcessTypes.REDUCE_ACCOUNT_PAYABLE.getProcess(),
				taccount.getPk().getCpersona_compania());

		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());

		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		addItemRequestDiference(pFinancialRequest, titemdefinition, pAmount);

		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}

	private void processCargos(FinancialRequest pFinancialRequest) throws Exception {

		Integer vMultaRubro = 5;
		Integer vCargoRubro = 7;
		Integer vValorBienRubro = 9;

		// Item definitions are read from the transaction the request carries at this point.
		Transaction transaction = new Transaction(pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
				pFinancialRequest.getVersion());

		Titemdefinition titemdefinitionRubro = transaction.getTitemdefinition(vMultaRubro);

		// Each nonzero amount, including a negative one, is posted as its own transaction, since
		// addItemRequestCargosMultas clears the items first.
		if (vAmountMulta.compareTo(Constant.BD_ZERO) != 0) {
			addItemRequestCargosMultas(pFinancialRequest, titemdefinitionRubro, vAmountMulta);
		}

		Titemdefinition titemdefinitionCargo = transaction.getTitemdefinition(vCargoRubro);

		if (vAmountCargo.compareTo(Constant.BD_ZERO) != 0) {
			addItemRequestCargosMultas(pFinancialRequest, titemdefinitionCargo, vAmountCargo);
		}

		Titemdefinition titemdefinitionvalbien = transaction.getTitemdefinition(vValorBienRubro);

		if (vValorBien.compareTo(Constant.BD_ZERO) != 0) {
			addItemRequestCargosMultas(pFinancialRequest, titemdefinitionvalbien, vValorBien);
		}

	}

	private void processQuotasPendientes(FinancialRequest pFinancialRequest) throws Exception {
		Boolean pUseDateMaturity = false;
		AccountBalances aCcountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
		// Without balances the method returns early, and subAccountAcc keeps its previous value.
		if (aCcountBalances.getTbalances() == null) {
			return;
		}

		BalanceList<Tbalance> listSaldoporPagar = aCcountBalances.getTbalances();
		PaymentAccount paymentAccount = new PaymentAccount(true);
		// For a precancelation the approved TASA detail is read: an unchanged rate makes quotas be
		// processed with the maturity date. A cancelation always uses it.
		if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			TapprovaldetailstransactionKey key = new TapprovaldetailstransactionKey(taccount.getPk().getCcuenta(),
					new java.sql.Timestamp(pFinancialRequest.getAccountingDate().getTime()), taccount.getPk()
							.getCpersona_compania(), "05", "3010", "TASA",
					"01", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			System.out.println("prueba " + pFinancialRequest.getAccountingDate() + "  - " + taccount.getPk().getCcuenta());
			Tapprovaldetailstransaction tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper.getBean(
					Tapprovaldetailstransaction.class, key);

			if (tapprovaldetailstransaction.getValoranterior().equals(tapprovaldetailstransaction.getNuevovalor())) {
				pUseDateMaturity = true;
			}
			paymentAccount.processQuotas(pFinancialRequest, listSaldoporPagar,
					EventTypes.PRECANCELATION_APPROVED.getEvent(), taccount, pUseDateMaturity, tasa);
		} else if (event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Cancelation.getStatus()) == 0) {
			paymentAccount.processQuotas(pFinancialRequest, listSaldoporPagar,
					EventTypes.CANCELATION_APPROVED.getEvent(), taccount, true, tasa);
		}
		// The pending quota items are posted without provision calculation.
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(false);
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
		subAccountAcc = paymentAccount.getSubAccountAcc();

	}

	@SuppressWarnings(UNCHECKED)
	private void forDisbursement() throws Exception {
		// Expires every current instruction of the account whose eventocancelacion flag is 'N'.
		UtilHB utilHB = new UtilHB(HQL_FORDISBURSEMENT);
		utilHB.setString("vAccount", taccount.getPk().getCcuenta());
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("vCompany", taccount.getPk().getCpersona_compania());

		List<Taccountfordisbursement> listTaccountfordisbursement = utilHB.getList(false);

		for (Taccountfordisbursement taccountfordisbursement : listTaccountfordisbursement) {
			Helper.expire(taccountfordisbursement);
		}
	}

	private void disbursementForAccount(FinancialRequest pFinancialRequest) throws Exception {

		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());

		decimal = tcurrencyid.getNumerodecimales();

		BigDecimal vAmountPrecancelation = Constant.BD_ZERO;

		// Instructions without an amount count as zero, so the total stays defined.
		for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
			vAmountPrecancelation = vAmountPrecancelation.add(taccountfordisbursement.getMonto() == null ? Constant.BD_ZERO : taccountfordisbursement.getMonto());
		}

		// Needs the decimal field set above for percentage rounding.
		fillAmount(listTaccountFordisbursement, vAmountPrecancelation);

		Integer subAccount = Constant.BD_SUBACCOUNT;

		TtermaccountKey key = new TtermaccountKey(taccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania());

		Ttermaccount termaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, key);

		// A disbursement record is created for each instruction with a positive amount, passing
		// the term account's numerocuotascapital as the subaccount argument.
		fillTaccountdisbursement(listTaccountFordisbursement, pFinancialRequest.getMessageId(),
				termaccount.getNumerocuotascapital());
		// Only CRE and NOS instructions feed the capital and interest totals for the category
		// change.
		for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0
					|| taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
				isCredit = true;
				if (taccountfordisbursement.getCategoria().equals("PLAEFE")) {
					capitalcre = capitalcre.add(taccountfordisbursement.getMonto());
				}

				if (taccountfordisbursement.getCategoria().equals("IDEPP")) {
					interescre = interescre.add(taccountfordisbursement.getMonto());
				}
			}
		}

		// si se va hacer credito vamos a cambiar las categorias
		if (isCredit) {
			CallClassTerm changeCategoryPayment = (CallClassTerm) Class
					.forName("com.torravio.term.maintenance.ChangeCategoryPayment").newInstance();
			changeCategoryPayment.process(taccount.getPk().getCcuenta(), pFinancialRequest.getCompany(),
					pFinancialRequest, capitalcre, interescre);

			processCredits(pFinancialRequest, listTaccountFordisbursement, subAccount);
			processNostroCredits(pFinancialRequest, listTaccountFordisbursement, subAccount);
		}
	}

	private void processCredits(FinancialRequest pFinancialRequest,
			java.util.List<Taccountfordisbursement> pListTaccountfordisbursement, Integer pSubaccount) throws Exception {

		// Clears items and points the request at the PAYMENT_CREDIT event; only CRE instructions
		// add items.
		pFinancialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), ProcessTypes.PAYMENT_CREDIT.getProcess(),
				taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());

		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		for (Taccountfordisbursement taccountfordisbursement : pListTaccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0) {
				this.addItemRequest(pFinancialRequest, taccountfordisbursement, titemdefinition, pSubaccount);
			}
		}

		if (!pFinancialRequest.getItems().isEmpty()) {
			// Credit postings are made with provision calculation on.
			pFinancialRequest.setCalculateprovision(true);
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}

		// dar de baja los registros de credito
		expireAccounts(pListTaccountfordisbursement, DisbursementTypes.CRE.name());
	}

	private void processNostroCredits(FinancialRequest pFinancialRequest,
			java.util.List<Taccountfordisbursement> pl_Taccountfordisbursement, Integer pSubaccount) throws Exception {

		pFinancialRequest.cleanItems();

		// The nostro event is looked up by its literal process name.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), "PAYMENT_CREDIT_NOSTRO", taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());

		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
				this.addItemRequest(pFinancialRequest, taccountfordisbursement, titemdefinition, pSubaccount);
			}
		}

		if (!pFinancialRequest.getItems().isEmpty()) {
			// Batch requests use the constructor that takes transaction and balance data; other
			// requests use the one that takes only the request.
			if (pFinancialRequest.isBatch()) {
				new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			} else {
				new FinancialTransaction(pFinancialRequest);
			}
		}

		// dar de baja los registros de nostro
		expireAccounts(pl_Taccountfordisbursement, DisbursementTypes.NOS.name());
	}

	private void expireAccounts(java.util.List<Taccountfordisbursement> pl_Taccountfordisbursement, String name)
			throws Exception {
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(name) == 0) {
				// The record is keyed by account, accounting date, default expiry, company and
				// instruction sequence, matching what fillTaccountdisbursement created.
				TaccountdisbursementKey taccountdisbursementKey = new TaccountdisbursementKey(taccountfordisbursement
						.getPk().getCcuenta(), vAccountingDate, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
						taccountfordisbursement.getPk().getCpersona_compania(), taccountfordisbursement.getPk()
								.getScuentadesembolso());
				Taccountdisbursement taccountdisbursement = (Taccountdisbursement) Helper.getBean(
						Taccountdisbursement.class, taccountdisbursementKey);

				// Instructions whose record is missing, such as those with a zero amount, are
				// skipped; found records are stamped with the message and expired.
				if (taccountdisbursement != null) {
					taccountdisbursement.setNumeromensaje(numberMessage);

					Helper.expire(taccountdisbursement);
				}
			}
		}
	}

	private void addItemRequestDiference(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,
			BigDecimal pAmount) throws Exception {

		// Only positive amounts are posted; the amount is rounded half up to the currency's
		// decimals.
		if (pAmount.compareTo(Constant.BD_ZERO) > 0) {

			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());

			pAmount = pAmount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
					BigDecimal.ROUND_HALF_UP);
			ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk()
					.getCpersona_compania(), taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount,
					taccount.getCmoneda());

			pFinancialRequest.addItem(itemdeb);

			// The credit leg goes on the subaccount that PaymentAccount reported, and the debit
			// leg on the base subaccount.
			ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), taccount.getPk()
					.getCpersona_compania(), taccount.getPk().getCcuenta(), subAccountAcc, pAmount, taccount.getCmoneda());

			pFinancialRequest.addItem(itemcre);
		}
	}

	private void addItemRequestCargosMultas(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,
			BigDecimal pAmount) throws Exception {
		// Clearing first makes each call its own two-item transaction, so the posting below always
		// runs.
		pFinancialRequest.cleanItems();
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount,
				taccount.getCmoneda());

		pFinancialRequest.addItem(itemdeb);

		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount, taccount.getCmoneda());

		pFinancialRequest.addItem(itemcre);

		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}

	private void addItemRequest(FinancialRequest pFinancialRequest, Taccountfordisbursement pTaccountfordisbursement,
			Titemdefinition pTitemdefinition, Integer pSubaccount) throws Exception {
		// The debit leg is on the term account at the given subaccount, and the credit leg on the
		// instruction's credit account; both use the instruction's amount and currency, and both
		// are marked repeating.
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(), pSubaccount, pTaccountfordisbursement.getMonto(),
				pTaccountfordisbursement.getCmoneda());
		itemdeb.setRepeating(true);
		pFinancialRequest.addItem(itemdeb);

		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), pTaccountfordisbursement.getPk()
				.getCpersona_compania(), pTaccountfordisbursement.getCcuenta_credito(), Constant.BD_SUBACCOUNT,
				pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());

		itemcre.setRepeating(true);
		pFinancialRequest.addItem(itemcre);
	}

	private void fillAmount(java.util.List<Taccountfordisbursement> pListaTaccountfordisbursement, BigDecimal pAmount)
			throws Exception {

		// A zero or negative total leaves the instructions as loaded.
		if (pAmount.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}

		BigDecimal vSaldo = pAmount;

		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountfordisbursement) {

			// Evicted from the Hibernate session, so the amounts rewritten below are not flushed
			// to the instruction rows.
			Helper.getSession().evict(taccountfordisbursement);

			if (taccountfordisbursement.getPorcentaje() != null
					&& taccountfordisbursement.getPorcentaje().compareTo(Constant.BD_ZERO) > 0) {
				// A percentage instruction gets its share of the total. For example, 1000 at 60
				// percent with 2 decimals gives 600.00.
				BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
				value = value.divide(Constant.BD_ONE_HUNDRED, decimal.intValue(), BigDecimal.ROUND_HALF_UP);
				taccountfordisbursement.setMonto(value);
			}

			// An instruction with neither percentage nor amount receives the whole total.
			if (taccountfordisbursement.getPorcentaje() == null && taccountfordisbursement.getMonto() == null) {
				taccountfordisbursement.setMonto(pAmount);

			}

			// The running remainder caps each amount in list order. For a total of 1000, a fixed
			// 700 and then 50 percent gives 700 and 300; anything after that gets zero.
			if (vSaldo.compareTo(Constant.BD_ZERO) > 0) {
				vSaldo = changeAmount(vSaldo, taccountfordisbursement);
			} else {
				taccountfordisbursement.setMonto(Constant.BD_ZERO);
			}
		}
	}

	private BigDecimal changeAmount(BigDecimal pSaldo, Taccountfordisbursement pTaccountfordisbursement)
			throws Exception {
		BigDecimal saldo = pSaldo;
		// If the amount reaches the remainder, it is cut to the remainder, which drops to zero:
		// 500 against 300 gives 300. Otherwise it is subtracted: 200 against 300 leaves 100.
		if (pTaccountfordisbursement.getMonto().compareTo(saldo) >= 0) {
			pTaccountfordisbursement.setMonto(saldo);
			saldo = Constant.BD_ZERO;
		} else {
			saldo = saldo.subtract(pTaccountfordisbursement.getMonto());
		}
		return saldo;
	}

	private void fillTaccountdisbursement(java.util.List<Taccountfordisbursement> pListaTaccountFordisbursement,
			String pMessagenumber, Integer pSubaccount) throws Exception {
		// Instructions reduced to zero or left without an amount get no record.
		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountFordisbursement) {
			if (taccountfordisbursement.getMonto() != null
					&& taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) > 0) {
				DisbursementAccount disbursementAccount = new DisbursementAccount();
				disbursementAccount.createTaccountdisbursement(taccount, taccountfordisbursement, vAccountingDate,
						pMessagenumber, pSubaccount);
			}
		}
	}

	private void fillTaccountdisbursementPrecancelation(java.util.List<Taccountfordisbursement> pListaTaccountFordisbursement,
			String pMessagenumber, Integer pSubaccount, BigDecimal pAmount) throws Exception {
		// Same as fillTaccountdisbursement, but passes pAmount on to the precancelation variant of
		// record creation.
		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountFordisbursement) {
			if (taccountfordisbursement.getMonto() != null
					&& taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) > 0) {
				DisbursementAccount disbursementAccount = new DisbursementAccount();
				disbursementAccount.createTaccountdisbursementPrecancelation(taccount, taccountfordisbursement,
						vAccountingDate, pMessagenumber, pSubaccount, pAmount);
			}
		}
	}

	public void reverse(Taccount pTaccount, Taccount pTaccountPrevius, String pMessageReverse) throws Exception {
		// Disbursement records of the reversed message are expired before the quota history is
		// restored.
		expireTaccountdisbursement(pMessageReverse);
		TermHelper.getInstance().restoreHistoryTquotas(pMessageReverse, pTaccount);
		// Status is taken back from the previous account only when it is CANCELED or EXPIRED;
		// otherwise the account is not saved here.
		if (pTaccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0
				|| pTaccount.getCestatuscuenta().compareTo(AccountStatusTypes.EXPIRED.getStatus()) == 0) {
			pTaccount.setCestatuscuenta(pTaccountPrevius.getCestatuscuenta());
			Helper.saveOrUpdate(pTaccount);
		}
	}

	private void expireTaccountdisbursement(String pMessagereverse) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_REVERSE);
		utilHB.setString("vMensaje", pMessagereverse);
		java.util.List<Taccountdisbursement> listTaccountdisbursement = utilHB.getList(false);
		// Every record written under the message is expired, whatever its disbursement form.
		for (Taccountdisbursement taccountdisbursement : listTaccountdisbursement) {
			Helper.expire(taccountdisbursement);
		}
	}

}
