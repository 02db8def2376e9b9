/*
 * Precancels a term account whose funds go to one or more disbursement targets. It pays the
 * pending quota and, unless an exemption applies, posts a tariff amount computed on interest
 * already paid. It then spreads the account's pending disbursement amounts over credit and nostro
 * targets and posts each group. After those postings it reshapes the schedule: the pending quota
 * keeps new capital and interest, while later quotas, quota categories and balances are expired or
 * deleted. Instance fields carry state between the steps, and one FinancialRequest is cleaned and
 * re-aimed at a new transaction before each posting.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.BalanceListValueDate;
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
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.TaccountdisbursementKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.TapprovaldetailstransactionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.ForDisbursementStatusTypes;
import com.torravio.term.acco.payment.PaymentAccountForUmbrellaFunds;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

/**
 * Keeps per-call state in instance fields with no synchronization, so one instance serves one
 * precancelation at a time.
 */
public class PrecancelationForUmbrellaFunds {

	private static final String UNCHECKED = "unchecked";

	private Taccount taccount;
	/**
	 * Number of decimals of the account currency. disbursementForAccount sets it before fillAmount
	 * rounds percentage shares with it.
	 */
	private Integer decimal;
	/**
	 * Amount still owed, as passed by the caller. It becomes the pending quota's reduced capital
	 * and is handed to the quota payment in processQuotasPendientes.
	 */
	private BigDecimal vAmountLeft;

	private BigDecimal tasa;
	private Boolean isMixta = false;
	/**
	 * Status string stored by execute. Both execute and processQuotasPendientes call compareTo on
	 * it, so it must be assigned first or those calls throw on null.
	 */
	private String event;
	private String numberMessage;
	private Date vAccountingDate;
	private List<Taccountfordisbursement> listTaccountFordisbursement;
	/**
	 * Amount of the current term-account record, written into the pending quota's PLAEFE category.
	 */
	private BigDecimal capital;
	/**
	 * Interest read from the approval detail in removeTquotasaccount and reused for the pending
	 * quota's other categories.
	 */
	private BigDecimal interest;
	/**
	 * Subaccount of the pending quota, set in removeTquotasaccount. The category and balance
	 * cleanups unbox it, so they must run after that method.
	 */
	private Integer initialQuota;

	/**
	 * Selects current versions (fhasta bound to the default expiry) of quotas that already carry a
	 * payment date, highest subaccount first, so element 0 is the latest paid quota.
	 */
	private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t " +
			"where t.pk.ccuenta = :account and t.pk.fparticion = :partition and t.pk.fhasta = :fhasta and "
			+ "t.pk.cpersona_compania = :company" +
			" and t.fpago is not null order by t.pk.subcuenta desc";

	/**
	 * Entry point. It copies the arguments into fields, loads the current term record and the
	 * precancelation disbursement targets, and posts everything through execute. It then reshapes
	 * the schedule and balances. pTotalLeft and tasa reach only the pending-quota payment and the
	 * quota rewrite.
	 */
	public void processPrecancelation(Taccount pTaccount, FinancialRequest pFinancialRequest, Date pAccountingdate,BigDecimal pTotalLeft, BigDecimal tasa,
			Detail pDetail)
			throws Exception {

		this.numberMessage = pDetail.getMessageId();
		this.taccount = pTaccount;
		this.vAccountingDate = pAccountingdate;
		this.vAmountLeft = pTotalLeft;
		this.tasa = tasa;
		// The default expiry timestamp in the key selects the current version of the term account,
		// whose amount becomes capital.
		TtermaccountKey key = new TtermaccountKey(taccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk()
						.getCpersona_compania());
		Ttermaccount ttermaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, key);


		this.capital=ttermaccount.getMonto();

		DisbursementHelper dh = new DisbursementHelper();
		// Loaded before execute because disbursementForAccount iterates this list, and fillAmount
		// rewrites the amounts in it.
		this.listTaccountFordisbursement = dh.getForDisburmentAccountPrecancelation(
				taccount.getPk().getCpersona_compania(), taccount.getPk()
						.getCcuenta());

		execute(pFinancialRequest, ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus(), pDetail);
		// Must come first of the three cleanups, because it sets initialQuota and interest, which
		// the next two calls read.
		removeTquotasaccount(pDetail.getAccountingDate());
		removeTquotascategoriesaccount();
		removeTbalanceACC();

	}

	/**
	 * Leaves quotas below the pending one untouched, replaces the pending one with a copy holding
	 * new amounts, and expires every later quota.
	 */
	private void removeTquotasaccount(Date accountingDate) throws Exception {
		List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(this.taccount);
		// The pending quota's subaccount becomes the pivot for this cleanup and the later ones.
		this.initialQuota = InstallmentHelper.getInstance().getQuotaPendiente(taccount).getPk().getSubcuenta();
		// Fetches the approved detail for this account and accounting date. Its new value supplies
		// the pending quota's interest, so the record must exist whenever a quota matches
		// initialQuota.
		TapprovaldetailstransactionKey key = new TapprovaldetailstransactionKey(this.taccount.getPk()
				.getCcuenta(), new Timestamp(accountingDate.getTime()), taccount.getPk().getCpersona_compania(), "05", "6048", "VALORINTERES", "01",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tapprovaldetailstransaction tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper
				.getBean(Tapprovaldetailstransaction.class, key);
		Tquotasaccount tquotasaccountClone = null;

		for (Tquotasaccount tquotasaccount : listTquotasaccount) {
			if (tquotasaccount.getPk().getSubcuenta().intValue() < initialQuota.intValue()) {
				continue;
			} else if(tquotasaccount.getPk().getSubcuenta().intValue()==this.initialQuota.intValue()) {
				tquotasaccount.setCapitalreducido(vAmountLeft);
				this.interest = (BigDecimal) BeanManager.convertObject(tapprovaldetailstransaction.getNuevovalor(), BigDecimal.class);
				tquotasaccount.setInteres(this.interest);
				// The clone is taken after the new capital and interest are set but before the
				// payment date. The saved copy therefore carries the new amounts, while the
				// original, stamped with the payment date, is expired.
				tquotasaccountClone = (Tquotasaccount) tquotasaccount.cloneMe();
				tquotasaccount.setFpago(accountingDate);
				Helper.expire(tquotasaccount);
				Helper.save(tquotasaccountClone);
			}else {
				// Quotas after the pending one are expired, not deleted.
				Helper.expire(tquotasaccount);
			}
		}
	}

	/**
	 * Deletes balances of quotas after the pending one. For regular balances only rows of the ACC
	 * category are removed; for value-date balances every row is removed.
	 */
	private void removeTbalanceACC() throws Exception {

		AccountBalances accountBalances = new AccountBalances(taccount,FormatDates.getDefaultExpiryDate());
		BalanceList<Tbalance> lBalances = accountBalances.getTbalances();
		// The loop runs over a clone because removeVigentBalance changes lBalances, so the loop is
		// never iterating the list being modified.
		BalanceList<Tbalance> lOriginalbalances = (BalanceList<Tbalance>) lBalances.clone();
		BalanceData balanceData= TransactionBalance.getBalanceData();
		for (Tbalance obj : lOriginalbalances) {
			// Uses <= so the pending quota's own rows survive. For example, with initialQuota 4,
			// rows for subaccounts 1 to 4 stay and ACC rows from 5 upward are deleted.
			if (obj.getPk().getSubcuenta().intValue() <= this.initialQuota.intValue() ) {
				continue;
			}else if(obj.getCtiposaldocategoria().compareTo("ACC") == 0){
				balanceData.removeVigentBalance(lBalances, obj);
				Helper.getSession().delete(obj);
			}
		}
		

		BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances = accountBalances
				.getTvaluedatebalances();
		// Value-date balances may be absent; in that case only regular balances are cleaned.
		if (tvaluedatebalances != null){
		BalanceListValueDate<Tvaluedatebalance> ltvaluedatebalances = (BalanceListValueDate<Tvaluedatebalance>) tvaluedatebalances
				.clone();
		for (Tvaluedatebalance obj : ltvaluedatebalances) {
			// Unlike the regular balances, there is no category filter here, and each delete is
			// flushed immediately.
			if (obj.getPk().getSubcuenta().compareTo(initialQuota) > 0) {
				balanceData.removeVigentValueDateBalance(tvaluedatebalances, obj);
				Helper.getSession().delete(obj);
				Helper.flushTransaction();
			}
		}
		}
	}
		
	/**
	 * Uses the same pivot as the quota cleanup. The pending quota's categories get fixed values
	 * with a zero debtor amount and are saved; later categories are expired.
	 */
	private void removeTquotascategoriesaccount() throws Exception {
		List<Tquotascategoriesaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotasCategory(this.taccount);
		for (Tquotascategoriesaccount tquotascategoriesaccount : listTquotasaccount) {
			if (tquotascategoriesaccount.getPk().getSubcuenta().intValue() < this.initialQuota.intValue()) {
				continue;
			} else if(tquotascategoriesaccount.getPk().getSubcuenta().intValue()==this.initialQuota.intValue()) {
				// PLAEFE takes the term amount; every other category takes the approved interest.
				if (tquotascategoriesaccount.getPk().getCategoria().equals("PLAEFE")) {
					tquotascategoriesaccount.setValorcategoria(this.capital);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				} else {
					tquotascategoriesaccount.setValorcategoria(this.interest);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				}
				Helper.saveOrUpdate(tquotascategoriesaccount);
			}else {
				Helper.expire(tquotascategoriesaccount);
			}
		}
	}

	/**
	 * Hands the detail, the request and the account number to DetailSenderFinantial before any
	 * posting is made.
	 */
	private void registerUCI(Detail pDetail, FinancialRequest pFinancialRequest)
			throws Exception {
		DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
		detailSenderFinantial.process(pDetail, pFinancialRequest,
				this.taccount.getPk().getCcuenta());
	}

	/**
	 * Runs the postings in a fixed order: register, pending-quota payment, category change and
	 * paid-quota tariff, then disbursements. Finally it stamps the account with the message id and
	 * updates it.
	 */
	private void execute(FinancialRequest pFinancialRequest, String pEvent, Detail pDetail) throws Exception {
		this.registerUCI(pDetail, pFinancialRequest);
		// Must precede processQuotasPendientes, which compares this.event.
		this.event = pEvent;
		processQuotasPendientes(pFinancialRequest);
		// processPrecancelation passes exactly this status, so from there the branch always runs.
		if (this.event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			ChangeCategoryPayment ccp = new ChangeCategoryPayment();
			ccp.process(this.taccount.getPk().getCcuenta(),
					pFinancialRequest.getCompany(), pFinancialRequest,
					Constant.BD_ZERO, Constant.BD_ZERO);
			List<Tquotasaccount> tquotasaccountList = getQuotasforAccount();
			// An empty list means no quota is paid yet, so no tariff is posted and
			// processPaidQuotas never reads get(0) from an empty list.
			if (!tquotasaccountList.isEmpty()) {
				processPaidQuotas(pFinancialRequest, tquotasaccountList);
			}
		}
		disbursementForAccount(pFinancialRequest);
		this.taccount.setNumeromensaje(this.numberMessage);
		Helper.update(taccount);
	}

	/**
	 * Returns false while the account's age in whole days is within RELEASE_DAYS, and true when it
	 * is older or the parameter is missing. Example: 30 days between opening and accounting date
	 * gives false with RELEASE_DAYS 30 and true with 29. The millisecond division truncates
	 * partial days.
	 */
	private boolean validateTerm(FinancialRequest pFinancialRequest) throws Exception {
		Date openingDate = this.taccount.getFapertura();
		Date accountingDate = pFinancialRequest.getAccountingDate();
		long days = (accountingDate.getTime() - openingDate.getTime())
				/ ((1000 * 60 * 60 * 24));
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(
				pFinancialRequest.getCompany(), "RELEASE_DAYS",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper
				.getBean(Tsystemparametercompany.class, key);
		if (tsystemparametercompany != null) {
			// intValueExact throws if the stored value has a fraction or exceeds the int range.
			Integer releaseDays = tsystemparametercompany.getValornumerico()
					.intValueExact();
			if (days <= releaseDays.intValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns without posting when the client's getExoneradoimpuesto is "1", or when the account's
	 * is "1" and validateTerm is true. Otherwise it computes a tariff on the summed interest of
	 * paid quotas, posts it, and rolls the holdback voucher forward.
	 */
	private void processPaidQuotas(FinancialRequest pFinancialRequest,
			List<Tquotasaccount> tquotasaccountList) throws Exception {
		TpersonKey key = new TpersonKey(this.taccount.getCpersona_cliente(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tperson = (Tperson) Helper.getBean(Tperson.class, key);

		if (tperson.getExoneradoimpuesto() != null && tperson.getExoneradoimpuesto().compareTo("1") == 0) {
			return;
		} else if (this.taccount.getExoneradoimpuesto() != null && this.taccount.getExoneradoimpuesto().compareTo("1") == 0
				&& validateTerm(pFinancialRequest)) {
			return;
		} else {
			BigDecimal amount = Constant.BD_ZERO;
			// The request is aimed at this PAYMENT event only while the item definition and Tariff
			// are built. No items are posted under it.
			Tsubsystemtransactionevent event = FinancialHelper
					.getInstance().getTsubsystemtransactionevent(
							taccount.getCsubsistema(),
							ProcessTypes.PAYMENT.getProcess(),
							this.taccount.getPk().getCpersona_compania());
			Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),event.getVersiontransaccion());
			Titemdefinition titemdef = transaction.getTitemdefinitionwithoutstatus("IMPRDM", "2");
			pFinancialRequest.cleanItems();
			pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
			pFinancialRequest.setTransaction(event.getCtransaccion());
			pFinancialRequest.setVersion(event.getVersiontransaccion());

			// Sums interest over every paid quota, so quotas of 10.00 and 12.50 give a tariff base
			// of 22.50.
			for (Tquotasaccount tquotasaccount : tquotasaccountList) {
				amount = amount.add(tquotasaccount.getInteres());
			}
			Tariff rate = new Tariff(this.taccount, pFinancialRequest,
					titemdef.getPk().getRubro(), amount);
			BigDecimal tax = rate.calculate();

			// This second event carries the actual posting. The request is cleaned again so that
			// only the two items from addItemRequestDiference are sent.
			event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(taccount.getCsubsistema(),
							"UNPAYMENT_IMPRDM",
							this.taccount.getPk().getCpersona_compania());
			pFinancialRequest.cleanItems();
			pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
			pFinancialRequest.setTransaction(event.getCtransaccion());
			pFinancialRequest.setVersion(event.getVersiontransaccion());
			transaction = new Transaction(event.getCsubsistema_transaccion(),
					event.getCtransaccion(), event.getVersiontransaccion());
			Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
			addItemRequestDiference(pFinancialRequest, titemdefinition,tax);

			if (!pFinancialRequest.getItems().isEmpty()) {
				new FinancialTransaction(pFinancialRequest,
						TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			}
			// Looks up the voucher of the latest paid quota. If it exists, a new voucher one
			// subaccount higher accumulates interest and the retained amount. Example: old voucher
			// 3 holds 50.00 and 1.00; with amount 22.50 and tax 0.45, voucher 4 gets 72.50 and
			// 1.45.
			TaccountholdbackvoucherKey taccountholdbackvoucherKeyOld = new TaccountholdbackvoucherKey(this.taccount
					.getPk().getCcuenta(), tquotasaccountList.get(0).getPk()
					.getSubcuenta(), this.taccount.getCpersona_cliente(),
					this.taccount.getPk().getCpersona_compania(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Taccountholdbackvoucher taccountholdbackvoucherOld = (Taccountholdbackvoucher) Helper
					.getBean(Taccountholdbackvoucher.class,
							taccountholdbackvoucherKeyOld);
			if (taccountholdbackvoucherOld != null) {
				TaccountholdbackvoucherKey taccountholdbackvoucherKeyNew = new TaccountholdbackvoucherKey(this.taccount
								.getPk().getCcuenta(), tquotasaccountList.get(0)
								.getPk().getSubcuenta() + 1, this.taccount
								.getCpersona_cliente(), this.taccount.getPk()
								.getCpersona_compania(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Taccountholdbackvoucher taccountholdbackvoucher = new Taccountholdbackvoucher(
						taccountholdbackvoucherKeyNew,
						ApplicationDates.getDBTimestamp());
				taccountholdbackvoucher.setValorinteres(taccountholdbackvoucherOld
						.getValorinteres().add(amount));
				taccountholdbackvoucher.setPorcentajeretencion(rate.getAbstractTariff().getPorcentaje());
				taccountholdbackvoucher.setValorretenido(taccountholdbackvoucherOld
						.getValorretenido().add(tax));
				Helper.saveOrUpdate(taccountholdbackvoucher);
			}
		}

	}

	/**
	 * Binds this account and company into HQL_QUOTAS; the unchecked cast relies on the query
	 * returning Tquotasaccount rows.
	 */
	@SuppressWarnings(UNCHECKED)
	private List<Tquotasaccount> getQuotasforAccount() throws Exception {
		UtilHB utilHB = new UtilHB(PrecancelationForUmbrellaFunds.HQL_QUOTAS);
		utilHB.setString("account", taccount.getPk().getCcuenta());
		utilHB.setString("partition", "299912");
		utilHB.setTimestamp("fhasta",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", this.taccount.getPk().getCpersona_compania());
		return (List<Tquotasaccount>) utilHB.getList(false);
	}
	
	
	/**
	 * Pays the pending quota from current balances under the precancelation-approved event,
	 * passing tasa and vAmountLeft. It then posts any items the payment added, with provision
	 * calculation off. It returns early when no balance list exists.
	 */
	private void processQuotasPendientes(FinancialRequest pFinancialRequest) throws Exception {
		AccountBalances aCcountBalances = new AccountBalances(taccount,FormatDates.getDefaultExpiryDate());
		if (aCcountBalances.getTbalances() == null) {
			return;
		}
		BalanceList<Tbalance> listSaldoporPagar = aCcountBalances.getTbalances();
		PaymentAccountForUmbrellaFunds paymentAccount = new PaymentAccountForUmbrellaFunds(true);
		if (this.event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			paymentAccount.processQuotas(pFinancialRequest, listSaldoporPagar, EventTypes.PRECANCELATION_APPROVED.getEvent(), taccount,
					true, this.tasa, this.vAmountLeft);
		}
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(false);
			new FinancialTransaction(pFinancialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
		}


	}

	/**
	 * Sums the targets' existing amounts, treating null as zero, and redistributes that total over
	 * the targets. It then records the disbursements and posts credit targets before nostro
	 * targets.
	 */
	private void disbursementForAccount(FinancialRequest pFinancialRequest) throws Exception {

		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
		// Must be set before fillAmount, which divides using this scale.
		this.decimal = tcurrencyid.getNumerodecimales();
		BigDecimal vAmountPrecancelation = Constant.BD_ZERO;
		for (Taccountfordisbursement taccountfordisbursement : this.listTaccountFordisbursement) {
			vAmountPrecancelation = vAmountPrecancelation.add(taccountfordisbursement.getMonto() == null ? Constant.BD_ZERO : taccountfordisbursement.getMonto());
		}

		fillAmount(this.listTaccountFordisbursement, vAmountPrecancelation);
		// The same subaccount is used for the recorded disbursements and for the account-side
		// posting items.
		Integer subAccount = Constant.BD_SUBACCOUNT;
		fillTaccountdisbursement(this.listTaccountFordisbursement, pFinancialRequest.getMessageId(), subAccount);

		processCredits(pFinancialRequest, this.listTaccountFordisbursement, subAccount);
		processNostroCredits(pFinancialRequest, this.listTaccountFordisbursement, subAccount);
	}

	/**
	 * Posts one item pair per CRE target under the PAYMENT_CREDIT event, with provision
	 * calculation off, then expires those targets' disbursement records.
	 */
	private void processCredits(FinancialRequest pFinancialRequest,
			List<Taccountfordisbursement> pListTaccountfordisbursement,
			Integer pSubaccount) throws Exception {

		pFinancialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper
				.getInstance()
				.getTsubsystemtransactionevent(
						this.taccount.getCsubsistema(),
						ProcessTypes.PAYMENT_CREDIT.getProcess(),
						this.taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		for (Taccountfordisbursement taccountfordisbursement : pListTaccountfordisbursement) {
			// Only CRE targets are handled here; NOS targets go to processNostroCredits, and any
			// other form is handled by neither method.
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0) {
				addItemRequest(pFinancialRequest,taccountfordisbursement, titemdefinition, pSubaccount);
			}
		}
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(false);
			new FinancialTransaction(pFinancialRequest,
					TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}

		// Expiry runs even when no items were posted.
		expireAccounts(pListTaccountfordisbursement,DisbursementTypes.CRE.name());
	}

	/**
	 * Same flow as processCredits, but for NOS targets under the PAYMENT_CREDIT_NOSTRO event.
	 */
	private void processNostroCredits(FinancialRequest pFinancialRequest,
			List<Taccountfordisbursement> pl_Taccountfordisbursement,
			Integer pSubaccount) throws Exception {

		pFinancialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper
				.getInstance()
				.getTsubsystemtransactionevent(
						this.taccount.getCsubsistema(),
						"PAYMENT_CREDIT_NOSTRO",
						this.taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
				addItemRequest(pFinancialRequest,taccountfordisbursement, titemdefinition, pSubaccount);
			}
		}
		if (!pFinancialRequest.getItems().isEmpty()) {
			// Batch runs pass the shared transaction and balance data; online runs build the
			// transaction from the request alone.
			if (pFinancialRequest.isBatch()) {
				new FinancialTransaction(pFinancialRequest,
								TransactionHelper.getTransactionData(),
								TransactionBalance.getBalanceData());
			} else {
				new FinancialTransaction(pFinancialRequest);
			}
		}

		expireAccounts(pl_Taccountfordisbursement,DisbursementTypes.NOS.name());
	}

	/**
	 * Expires the current disbursement record dated vAccountingDate for each target of the given
	 * form, stamping the message id first. Targets without such a record are skipped.
	 */
	private void expireAccounts(List<Taccountfordisbursement> pl_Taccountfordisbursement, String name) throws Exception {
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(name) == 0) {
				TaccountdisbursementKey taccountdisbursementKey = new TaccountdisbursementKey(
						taccountfordisbursement.getPk().getCcuenta(),
						this.vAccountingDate,
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
						taccountfordisbursement.getPk().getCpersona_compania(),
						taccountfordisbursement.getPk().getScuentadesembolso());
				Taccountdisbursement taccountdisbursement = (Taccountdisbursement) Helper.getBean(Taccountdisbursement.class,
						taccountdisbursementKey);
				if (taccountdisbursement != null) {
					taccountdisbursement.setNumeromensaje(this.numberMessage);
					Helper.expire(taccountdisbursement);
				}
			}
		}
	}

	/**
	 * Adds two items for the same amount on the account's BD_SUBACCOUNT, one under the
	 * definition's own code and one under its paired code.
	 */
	private void addItemRequestDiference(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,
			BigDecimal pAmount) throws Exception {
		ItemRequest itemdeb;

		// Only positive amounts are rounded, half up, to the currency's decimals: 12.3456 with 2
		// decimals becomes 12.35. Zero or negative amounts pass unchanged.
		if (pAmount.compareTo(Constant.BD_ZERO) > 0) {
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
			pAmount = pAmount.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
		}

		itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount, this.taccount.getCmoneda());
		pFinancialRequest.addItem(itemdeb);

		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount, this.taccount.getCmoneda());
		pFinancialRequest.addItem(itemcre);
	}

	/**
	 * The first item hits this term account at pSubaccount; the second hits the target's credit
	 * account at BD_SUBACCOUNT. Both use the target's amount and currency and are marked
	 * repeating.
	 */
	private void addItemRequest(FinancialRequest pFinancialRequest,
			Taccountfordisbursement pTaccountfordisbursement,
			Titemdefinition pTitemdefinition, Integer pSubaccount)
			throws Exception {
		ItemRequest itemdeb;
		itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), pSubaccount, pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itemdeb.setRepeating(true);
		pFinancialRequest.addItem(itemdeb);
		ItemRequest itcre = new ItemRequest(pTitemdefinition.getRubro_par(),
				pTaccountfordisbursement.getPk().getCpersona_compania(), pTaccountfordisbursement.getCcuenta_credito(),
				Constant.BD_SUBACCOUNT, pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itcre.setRepeating(true);
		pFinancialRequest.addItem(itcre);
	}

	/**
	 * Rewrites each target's amount from pAmount, then caps targets in list order so their sum
	 * never exceeds pAmount. It does nothing when pAmount is zero or negative.
	 */
	private void fillAmount(List<Taccountfordisbursement> pListaTaccountfordisbursement, BigDecimal pAmount) throws Exception {

		if (pAmount.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}

		BigDecimal vSaldo = pAmount;
		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountfordisbursement) {
			// Evicting detaches each target from the Hibernate session, so the amounts rewritten
			// below are not flushed back to the target rows.
			Helper.getSession().evict(taccountfordisbursement);
			if (taccountfordisbursement.getPorcentaje() != null && taccountfordisbursement.getPorcentaje().compareTo(Constant.BD_ZERO) > 0) {
				// Percentage share of the total, rounded half up: 1000.00 at 30% with 2 decimals
				// gives 300.00.
				BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
				value = value.divide(Constant.BD_ONE_HUNDRED, this.decimal.intValue(), BigDecimal.ROUND_HALF_UP);
				taccountfordisbursement.setMonto(value);
			}
			// A target with neither percentage nor amount claims the whole total, limited by the
			// cap that follows.
			if (taccountfordisbursement.getPorcentaje() == null && taccountfordisbursement.getMonto() == null) {
				taccountfordisbursement.setMonto(pAmount);
			}
			// Example: total 1000 with shares 600 and 500 leaves 400 after the first; the second
			// is cut to 400 and any later target is set to zero.
			if (vSaldo.compareTo(Constant.BD_ZERO) > 0) {
				vSaldo = changeAmount(vSaldo, taccountfordisbursement);
			} else {
				taccountfordisbursement.setMonto(Constant.BD_ZERO);
			}
		}
	}

	/**
	 * Returns the remainder after this target. If the target's amount reaches or exceeds the
	 * remainder, the target is trimmed to it and zero is returned.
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

	/**
	 * Creates a disbursement record only for targets left with a positive amount after fillAmount;
	 * zeroed targets get none.
	 */
	private void fillTaccountdisbursement(List<Taccountfordisbursement> pListaTaccountFordisbursement, String pMessagenumber, Integer pSubaccount)
			throws Exception {
		DisbursementAccount disbursementAccount;

		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountFordisbursement) {
			if (taccountfordisbursement.getMonto() != null && taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) > 0) {
					disbursementAccount = new DisbursementAccount();
					disbursementAccount.createTaccountdisbursement(this.taccount, taccountfordisbursement, this.vAccountingDate, pMessagenumber,
							pSubaccount);
				}
			}
	}

}
