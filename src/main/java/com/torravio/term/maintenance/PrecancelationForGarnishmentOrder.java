/*
 * Settles an early cancellation of a term account and rebuilds its installment schedule.
 * processPrecancelation loads the state that later steps share into instance fields, then calls
 * execute. execute posts the pending-quota payment, charges withholding tax on the interest of
 * paid quotas unless an exemption applies, and splits the disbursed total across the configured
 * accounts as CRE and NOS credits. After execute returns, the pending quota is rewritten with the
 * reduced capital and the approved interest. Later quotas, their categories and their later
 * balance rows are expired or deleted.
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
 * Holds per-call state in fields that processPrecancelation overwrites, so the private steps
 * depend on running in the order it and execute use.
 */
public class PrecancelationForGarnishmentOrder
{

	private Taccount taccount;

	/**
	 * Decimal places of the account currency. It is set in disbursementForAccount before
	 * fillAmount uses it to round percentage shares.
	 */
	private Integer decimal;

	/**
	 * Remaining total passed by the caller. It becomes the pending quota's reduced capital and is
	 * also handed to PaymentAccountForUmbrellaFunds.processQuotas.
	 */
	private BigDecimal vAmountLeft;

	/**
	 * Rate passed through unchanged to processQuotas.
	 */
	private BigDecimal tasa;

	/**
	 * Set by verifyIsMixta. When true, execute does not stamp the message number on the account.
	 */
	private Boolean isMixta = false;

	private String event;

	/**
	 * Message id of the incoming detail. It is stamped on the account and on every disbursement
	 * record that gets expired.
	 */
	private String numberMessage;

	private Date vAccountingDate;

	private List<Taccountfordisbursement> listTaccountFordisbursement;

	/**
	 * Amount of the current term account row. It is written as the value of the PLAEFE category on
	 * the pending quota.
	 */
	private BigDecimal capital;

	/**
	 * Interest approved in the VALORINTERES detail. It is set only in removeTquotasaccount and
	 * reused for the non-PLAEFE categories.
	 */
	private BigDecimal interest;

	/**
	 * Subaccount of the first pending quota. Quotas, categories and balances are kept, rewritten
	 * or removed depending on whether their subaccount is below, equal to or above it.
	 */
	private Integer initialQuota;

	/**
	 * Financial postings and disbursements run first, through execute. Only then is the schedule
	 * rewritten, so the payment processing still sees the original quotas and balances.
	 */
	public void processPrecancelation(Taccount pTaccount, FinancialRequest pFinancialRequest, Date pAccountingdate,
			BigDecimal pTotalLeft, BigDecimal tasa, Detail pDetail) throws Exception
	{
		this.numberMessage = pDetail.getMessageId();
		this.taccount = pTaccount;
		this.vAccountingDate = pAccountingdate;
		this.vAmountLeft = pTotalLeft;
		this.tasa = tasa;
		// Subsystem, transaction and version of the approved precancellation come from the detail.
		// They form part of the key used to find the approved interest value.
		String subsystem = pDetail.findFieldByNameCreate("SUBSISTEMA_PRECANCELACION").getStringValue();
		String transaction = pDetail.findFieldByNameCreate("TRANSACCION_PRECANCELACION").getStringValue();
		String version = pDetail.findFieldByNameCreate("VERSION_PRECANCELACION").getStringValue();
		// Reads the current, non-expired term account row, keyed by the default expiry timestamp.
		TtermaccountKey key = new TtermaccountKey(this.taccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.taccount.getPk().getCpersona_compania());
		Ttermaccount ttermaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, key);
		this.capital = ttermaccount.getMonto();
		DisbursementHelper dh = new DisbursementHelper();
		// Loads the disbursement destinations for a precancellation. fillAmount later changes
		// their amounts in memory.
		this.listTaccountFordisbursement = dh.getForDisburmentAccountPrecancelation(
				this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
		this.execute(pFinancialRequest, ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus(), pDetail);
		// Must run before the two later removals, because it sets initialQuota and interest, which
		// they read. The detail's accounting date is used here, not pAccountingdate.
		this.removeTquotasaccount(pDetail.getAccountingDate(), subsystem, transaction, version);
		this.removeTquotascategoriesaccount();
		this.removeTbalanceACC();

	}

	/**
	 * Rewrites the first pending quota with the reduced capital and the approved interest, and
	 * expires every later quota. Quotas before the pending one are left unchanged.
	 */
	private void removeTquotasaccount(Date accountingDate, String subsystem, String transaction, String version)
			throws Exception
	{
		List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(this.taccount);
		// The pending quota's subaccount is the boundary for this method and for both later
		// removals.
		this.initialQuota = InstallmentHelper.getInstance().getQuotaPendiente(this.taccount).getPk().getSubcuenta();
		// The approval detail is keyed by the account, the accounting date as a timestamp, the
		// company, the transaction identity, the field name VALORINTERES and the version.
		TapprovaldetailstransactionKey key = new TapprovaldetailstransactionKey(this.taccount.getPk().getCcuenta(),
				new Timestamp(accountingDate.getTime()), this.taccount.getPk().getCpersona_compania(), subsystem,
				transaction, "VALORINTERES", version, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tapprovaldetailstransaction tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper.getBean(Tapprovaldetailstransaction.class, key);
		Tquotasaccount tquotasaccountClone = null;
		for (Tquotasaccount tquotasaccount : listTquotasaccount) {
			// Already-paid quotas sit below the boundary and are skipped.
			if (tquotasaccount.getPk().getSubcuenta() < this.initialQuota) {
				continue;
			}
			if (tquotasaccount.getPk().getSubcuenta().intValue() == this.initialQuota) {
				tquotasaccount.setCapitalreducido(vAmountLeft);
				this.interest = (BigDecimal) BeanManager.convertObject(tapprovaldetailstransaction.getNuevovalor(),
						BigDecimal.class);
				tquotasaccount.setInteres(this.interest);
				// The clone is taken before the payment date is set. The saved replacement carries
				// the new capital and interest, while only the expired original is stamped with
				// the accounting date as its payment date.
				tquotasaccountClone = (Tquotasaccount) tquotasaccount.cloneMe();
				tquotasaccount.setFpago(accountingDate);
				Helper.expire(tquotasaccount);
				Helper.save(tquotasaccountClone);
				continue;
			}
			// Every quota above the boundary is expired, with no replacement saved.
			Helper.expire(tquotasaccount);
		}

	}

	/**
	 * Deletes the ACC-category balances, and every value-date balance, whose subaccount is above
	 * the pending quota. The pending quota's own rows stay.
	 */
	private void removeTbalanceACC() throws Exception
	{
		AccountBalances accountBalances = new AccountBalances(this.taccount, FormatDates.getDefaultExpiryDate());
		BalanceList<Tbalance> lBalances = accountBalances.getTbalances();
		// Iterates over a clone because removeVigentBalance removes entries from lBalances.
		// Looping over the list being changed would break the iteration.
		BalanceList<Tbalance> lOriginalbalances = (BalanceList<Tbalance>) lBalances.clone();
		BalanceData balanceData = TransactionBalance.getBalanceData();
		for (Tbalance obj : lOriginalbalances) {
			// The boundary is exclusive here (<=), unlike the quota methods, which rewrite the
			// boundary quota itself.
			if (obj.getPk().getSubcuenta() <= this.initialQuota) {
				continue;
			}
			// Only ACC balances are removed in this loop. The value-date loop below has no
			// category filter.
			if (obj.getCtiposaldocategoria().compareTo("ACC") == 0) {
				balanceData.removeVigentBalance(lBalances, obj);
				Helper.getSession().delete(obj);
			}
		}
		BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances = accountBalances.getTvaluedatebalances();
		if (tvaluedatebalances != null) {
			BalanceListValueDate<Tvaluedatebalance> ltvaluedatebalances = (BalanceListValueDate<Tvaluedatebalance>) tvaluedatebalances.clone();
			for (Tvaluedatebalance obj : ltvaluedatebalances) {
				// Same rule as above: a subaccount of 5 with initialQuota 4 is removed, 4 itself
				// is kept.
				if (obj.getPk().getSubcuenta().compareTo(this.initialQuota) > 0) {
					balanceData.removeVigentValueDateBalance(tvaluedatebalances, obj);
					Helper.getSession().delete(obj);
					// Flushes after each deletion, unlike the Tbalance loop above, which leaves
					// flushing to the session.
					Helper.flushTransaction();
				}
			}
		}
	}

	/**
	 * Mirrors removeTquotasaccount for category rows. At the pending quota, PLAEFE takes the term
	 * account amount and any other category takes the approved interest. In both cases the debtor
	 * value is zeroed. Later category rows are expired.
	 */
	private void removeTquotascategoriesaccount() throws Exception
	{
		List<Tquotascategoriesaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotasCategory(
				this.taccount);
		for (Tquotascategoriesaccount tquotascategoriesaccount : listTquotasaccount) {
			if (tquotascategoriesaccount.getPk().getSubcuenta() < this.initialQuota) {
				continue;
			}
			if (tquotascategoriesaccount.getPk().getSubcuenta().intValue() == this.initialQuota) {
				if (tquotascategoriesaccount.getPk().getCategoria().equals("PLAEFE")) {
					tquotascategoriesaccount.setValorcategoria(this.capital);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				}
				else {
					tquotascategoriesaccount.setValorcategoria(this.interest);
					tquotascategoriesaccount.setValordeudorcategoria(Constant.BD_ZERO);
				}
				Helper.saveOrUpdate(tquotascategoriesaccount);
				continue;
			}
			// Rows before the pending quota were skipped above, so only later ones reach this
			// expiry.
			Helper.expire(tquotascategoriesaccount);
		}
	}

	/**
	 * Delegates the detail, the request and the account number to DetailSenderFinantial before any
	 * posting is made.
	 */
	private void registerUCI(Detail pDetail, FinancialRequest pFinancialRequest) throws Exception
	{
		DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
		detailSenderFinantial.process(pDetail, pFinancialRequest, this.taccount.getPk().getCcuenta());
	}

	/**
	 * The event must be stored before verifyIsMixta, which reads it. The only caller passes the
	 * precancellation status, so the category-change and paid-quota branch runs on every call from
	 * processPrecancelation.
	 */
	private void execute(FinancialRequest pFinancialRequest, String pEvent, Detail pDetail) throws Exception
	{
		this.registerUCI(pDetail, pFinancialRequest);
		this.event = pEvent;
		this.verifyIsMixta();
		this.processQuotasPendientes(pFinancialRequest);
		// ChangeCategoryPayment is called with two zero amounts before the paid quotas are taxed.
		if (this.event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			ChangeCategoryPayment ccp = new ChangeCategoryPayment();
			ccp.process(this.taccount.getPk().getCcuenta(), pFinancialRequest.getCompany(), pFinancialRequest,
					Constant.BD_ZERO, Constant.BD_ZERO);
			// Only quotas with a payment date qualify. They arrive ordered by subaccount
			// descending, and processPaidQuotas relies on that ordering.
			List<Tquotasaccount> tquotasaccountList = this.getQuotasforAccount();
			if (!tquotasaccountList.isEmpty()) {
				this.processPaidQuotas(pFinancialRequest, tquotasaccountList);
			}
		}
		this.disbursementForAccount(pFinancialRequest);
		// The message number is stamped only when the disbursement setup is not mixed.
		if (!this.isMixta) {
			this.taccount.setNumeromensaje(this.numberMessage);
			Helper.update(this.taccount);
		}

	}

	/**
	 * Returns true when the account has been open longer than the company's RELEASE_DAYS, or when
	 * that parameter is missing. A true result lets an account-level tax exemption apply.
	 */
	private boolean validateTerm(FinancialRequest pFinancialRequest) throws Exception
	{
		Date openingDate = this.taccount.getFapertura();
		Date accountingDate = pFinancialRequest.getAccountingDate();
		// Whole days, with any partial day truncated: a difference of 2,678,400,000 ms gives 31.
		long days = (accountingDate.getTime() - openingDate.getTime()) / 86400000;
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(pFinancialRequest.getCompany(), "RELEASE_DAYS",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, key);
		if (tsystemparametercompany != null) {
			// intValueExact throws if the parameter has a fraction or exceeds the int range. With
			// RELEASE_DAYS 30, a difference of 30 days returns false and 31 returns true.
			Integer releaseDays = tsystemparametercompany.getValornumerico().intValueExact();
			if (days > releaseDays) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Charges withholding tax on the total interest of the paid quotas and posts it. It also
	 * carries the running totals on the holdback voucher forward to the next subaccount.
	 */
	private void processPaidQuotas(FinancialRequest pFinancialRequest, List<Tquotasaccount> tquotasaccountList)
			throws Exception
	{
		TpersonKey key = new TpersonKey(this.taccount.getCpersona_cliente(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tperson = (Tperson) Helper.getBean(Tperson.class, key);
		// A client flagged "1" is exempt outright and gets no posting and no voucher update.
		if (tperson.getExoneradoimpuesto() != null) {
			if (tperson.getExoneradoimpuesto().compareTo("1") == 0) {
				return;
			}
		}
		// An account flagged "1" is exempt only when validateTerm also returns true. If the term
		// is too short, the tax is still charged.
		if (this.taccount.getExoneradoimpuesto() != null) {
			if (this.taccount.getExoneradoimpuesto().compareTo("1") == 0) {
				if (validateTerm(pFinancialRequest)) {
					return;
				}
			}
		}
		BigDecimal amount = Constant.BD_ZERO;
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				this.taccount.getCsubsistema(), ProcessTypes.PAYMENTAX.getProcess(),
				this.taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());
		// The PAYMENTAX transaction is used only to find the item whose concept is the tax base
		// for the tariff.
		Titemdefinition titemdef = transaction.getTitemdefinitionwithoutstatus("IMPRDM", "2");
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		// Sums the interest of every paid quota. Two quotas with interest 12.50 and 7.50 give
		// 20.00.
		for (Tquotasaccount tquotasaccount : tquotasaccountList) {
			amount = amount.add(tquotasaccount.getInteres());
		}
		// The tariff works out the tax on that summed interest for the item's concept.
		Tariff rate = new Tariff(this.taccount, pFinancialRequest, titemdef.getPk().getRubro(), amount);
		BigDecimal tax = rate.calculate();
		// The tax is posted under the UNPAYMENT_IMPRDM transaction, so the request is cleared and
		// re-identified before the items are added.
		event = FinancialHelper.getInstance().getTsubsystemtransactionevent(this.taccount.getCsubsistema(),
				"UNPAYMENT_IMPRDM", this.taccount.getPk().getCpersona_compania());
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		this.addItemRequestDiference(pFinancialRequest, titemdefinition, tax);
		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
		// Because the list is ordered by subaccount descending, index 0 is the most recently paid
		// quota. The voucher is looked up for that subaccount.
		TaccountholdbackvoucherKey taccountholdbackvoucherKeyOld = new TaccountholdbackvoucherKey(
				this.taccount.getPk().getCcuenta(), tquotasaccountList.get(0).getPk().getSubcuenta(),
				this.taccount.getCpersona_cliente(), this.taccount.getPk().getCpersona_compania(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taccountholdbackvoucher taccountholdbackvoucherOld = (Taccountholdbackvoucher) Helper.getBean(
				Taccountholdbackvoucher.class, taccountholdbackvoucherKeyOld);
		// With no existing voucher nothing is carried forward, although the tax has already been
		// posted.
		if (taccountholdbackvoucherOld != null) {
			TaccountholdbackvoucherKey taccountholdbackvoucherKeyNew = new TaccountholdbackvoucherKey(
					this.taccount.getPk().getCcuenta(), tquotasaccountList.get(0).getPk().getSubcuenta() + 1,
					this.taccount.getCpersona_cliente(), this.taccount.getPk().getCpersona_compania(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Taccountholdbackvoucher taccountholdbackvoucher = new Taccountholdbackvoucher(
					taccountholdbackvoucherKeyNew, ApplicationDates.getDBTimestamp());
			// Totals accumulate: an old interest of 100 plus an amount of 20 gives 120, and an old
			// retained value of 2 plus a tax of 0.40 gives 2.40.
			taccountholdbackvoucher.setValorinteres(taccountholdbackvoucherOld.getValorinteres().add(amount));
			taccountholdbackvoucher.setPorcentajeretencion(rate.getAbstractTariff().getPorcentaje());
			taccountholdbackvoucher.setValorretenido(taccountholdbackvoucherOld.getValorretenido().add(tax));
			Helper.saveOrUpdate(taccountholdbackvoucher);
		}
	}

	/**
	 * Paid quotas only, meaning those with a non-null payment date. They are in the current
	 * partition and non-expired, ordered by subaccount descending.
	 */
	private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t where t.pk.ccuenta = :account and t.pk.fparticion = :partition and t.pk.fhasta = :fhasta and t.pk.cpersona_compania = :company and t.fpago is not null order by t.pk.subcuenta desc";

	private List<Tquotasaccount> getQuotasforAccount() throws Exception
	{

		UtilHB utilHB = new UtilHB(HQL_QUOTAS);
		utilHB.setString("account", this.taccount.getPk().getCcuenta());
		utilHB.setString("partition", "299912");
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", this.taccount.getPk().getCpersona_compania());
		return utilHB.getList(false);
	}

	/**
	 * Asks DisbursementHelper whether the disbursement configuration is mixed for the stored
	 * event, and keeps the answer for execute.
	 */
	private void verifyIsMixta() throws Exception
	{
		Boolean vReturn = false;
		DisbursementHelper dh = new DisbursementHelper();
		vReturn = dh.isForDisburmentAccountMixta(this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta(), this.event);
		this.isMixta = vReturn;
	}

	/**
	 * Lets PaymentAccountForUmbrellaFunds build payment items for the pending balances under the
	 * approved-precancellation event. Any items produced are posted with provision calculation
	 * turned off. An account without balances is skipped.
	 */
	private void processQuotasPendientes(FinancialRequest pFinancialRequest) throws Exception
	{
		AccountBalances aCcountBalances = new AccountBalances(this.taccount, FormatDates.getDefaultExpiryDate());
		if (aCcountBalances.getTbalances() == null) {
			return;
		}
		BalanceList<Tbalance> listSaldoporPagar = aCcountBalances.getTbalances();
		PaymentAccountForUmbrellaFunds paymentAccount;
		// The items are added to pFinancialRequest, which is why the emptiness check below decides
		// whether anything is posted.
		paymentAccount = new PaymentAccountForUmbrellaFunds(true);
		if (this.event.compareTo(ForDisbursementStatusTypes.ForDisbursement_Precancelation.getStatus()) == 0) {
			paymentAccount.processQuotas(pFinancialRequest, listSaldoporPagar,
					EventTypes.PRECANCELATION_APPROVED.getEvent(), this.taccount, false, this.tasa, this.vAmountLeft);
		}
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(false);
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}

	/**
	 * The currency decimals must be loaded before fillAmount, which rounds with them. The steps
	 * then run in order: distribute the amounts, record the disbursements, post the CRE credits,
	 * post the NOS credits.
	 */
	private void disbursementForAccount(FinancialRequest pFinancialRequest) throws Exception
	{
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
		this.decimal = tcurrencyid.getNumerodecimales();
		BigDecimal vAmountPrecancelation = Constant.BD_ZERO;
		// The total to distribute is the sum of the rows' current amounts, with null counted as
		// zero. For example, 600 and 400 give 1000.
		for (Taccountfordisbursement taccountfordisbursement : this.listTaccountFordisbursement) {
			vAmountPrecancelation = vAmountPrecancelation.add(taccountfordisbursement.getMonto() == null ? Constant.BD_ZERO : taccountfordisbursement.getMonto());
		}
		this.fillAmount(this.listTaccountFordisbursement, vAmountPrecancelation);
		Integer subAccount = Constant.BD_SUBACCOUNT;
		// All disbursement records use the default subaccount, which the CRE and NOS debit items
		// also use.
		this.fillTaccountdisbursement(this.listTaccountFordisbursement, pFinancialRequest.getMessageId(), subAccount);
		this.processCredits(pFinancialRequest, this.listTaccountFordisbursement, subAccount);
		this.processNostroCredits(pFinancialRequest, this.listTaccountFordisbursement, subAccount);

	}

	/**
	 * Posts a debit/credit pair for each CRE row under the PAYMENT_CREDIT transaction, with
	 * provision calculation on. The matching disbursement records are then expired, whether or not
	 * anything was posted.
	 */
	private void processCredits(FinancialRequest pFinancialRequest,
			List<Taccountfordisbursement> pListTaccountfordisbursement, Integer pSubaccount) throws Exception
	{
		pFinancialRequest.cleanItems();
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				this.taccount.getCsubsistema(), ProcessTypes.PAYMENT_CREDIT.getProcess(),
				this.taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		for (Taccountfordisbursement taccountfordisbursement : pListTaccountfordisbursement) {
			// Rows with any other form of disbursement are left for processNostroCredits or
			// ignored.
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0) {
				this.addItemRequest(pFinancialRequest, taccountfordisbursement, titemdefinition, pSubaccount);
			}
		}
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(true);
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
		this.expireAccounts(pListTaccountfordisbursement, DisbursementTypes.CRE.name());

	}

	/**
	 * Same as processCredits but for NOS rows under PAYMENT_CREDIT_NOSTRO. The batch flag decides
	 * which FinancialTransaction constructor posts the items.
	 */
	private void processNostroCredits(FinancialRequest pFinancialRequest,
			List<Taccountfordisbursement> pl_Taccountfordisbursement, Integer pSubaccount) throws Exception
	{
		pFinancialRequest.cleanItems();
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				this.taccount.getCsubsistema(), "PAYMENT_CREDIT_NOSTRO", this.taccount.getPk().getCpersona_compania());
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
			if (pFinancialRequest.isBatch()) {
				new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			}
			else {
				new FinancialTransaction(pFinancialRequest);
			}
		}
		this.expireAccounts(pl_Taccountfordisbursement, DisbursementTypes.NOS.name());
	}

	/**
	 * For each row of the given form, finds the disbursement record dated on the accounting date
	 * and expires it after stamping the message number. A row with no such record is skipped.
	 */
	private void expireAccounts(List<Taccountfordisbursement> pl_Taccountfordisbursement, String name)
			throws Exception
	{
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(name) == 0) {
				TaccountdisbursementKey taccountdisbursementKey = new TaccountdisbursementKey(
						taccountfordisbursement.getPk().getCcuenta(), this.vAccountingDate,
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
						taccountfordisbursement.getPk().getCpersona_compania(),
						taccountfordisbursement.getPk().getScuentadesembolso());
				Taccountdisbursement taccountdisbursement = (Taccountdisbursement) Helper.getBean(Taccountdisbursement.class, taccountdisbursementKey);
				if (taccountdisbursement != null) {
					taccountdisbursement.setNumeromensaje(this.numberMessage);
					Helper.expire(taccountdisbursement);
				}
			}
		}

	}

	/**
	 * Adds a balanced pair of items on this account: a debit on the item's concept and a credit on
	 * its paired concept, both for the same amount.
	 */
	private void addItemRequestDiference(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,
			BigDecimal pAmount) throws Exception
	{
		// Only positive amounts are rounded, half up to the currency decimals: 0.4567 with 2
		// decimals becomes 0.46. Zero or negative amounts pass through unrounded.
		if (pAmount.compareTo(Constant.BD_ZERO) > 0) {
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
			pAmount = pAmount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
					BigDecimal.ROUND_HALF_UP);
		}
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(),
				this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, pAmount, this.taccount.getCmoneda());
		pFinancialRequest.addItem(itemdeb);
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(),
				this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, pAmount, this.taccount.getCmoneda());
		pFinancialRequest.addItem(itemcre);

	}

	/**
	 * Debits this term account at the given subaccount and credits the row's credit account at the
	 * default subaccount, both for the row's amount and currency.
	 */
	private void addItemRequest(FinancialRequest pFinancialRequest, Taccountfordisbursement pTaccountfordisbursement,
			Titemdefinition pTitemdefinition, Integer pSubaccount) throws Exception
	{
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.taccount.getPk()
				.getCpersona_compania(), this.taccount.getPk().getCcuenta(), pSubaccount,
				pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itemdeb.setRepeating(true);
		pFinancialRequest.addItem(itemdeb);
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), pTaccountfordisbursement.getPk()
				.getCpersona_compania(), pTaccountfordisbursement.getCcuenta_credito(), Constant.BD_SUBACCOUNT,
				pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itemcre.setRepeating(true);
		pFinancialRequest.addItem(itemcre);
	}

	/**
	 * Sets each row's amount from its percentage of pAmount, or to the whole amount when it has
	 * neither a percentage nor an amount. It then caps the rows in list order so that together
	 * they never exceed pAmount. A total of zero or less leaves every row as it was.
	 */
	private void fillAmount(List<Taccountfordisbursement> pListaTaccountfordisbursement, BigDecimal pAmount)
			throws Exception
	{
		if (pAmount.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}
		BigDecimal vSaldo = pAmount;
		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountfordisbursement) {
			// Evicted from the session so that the amounts set here stay in memory and are not
			// flushed back to the for-disbursement rows.
			Helper.getSession().evict(taccountfordisbursement);
			if (taccountfordisbursement.getPorcentaje() != null) {
				if (taccountfordisbursement.getPorcentaje().compareTo(Constant.BD_ZERO) > 0) {
					// Share = total times percentage / 100, rounded half up. 1000 at 33.333% with
					// 2 decimals gives 333.33.
					BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
					value = value.divide(Constant.BD_ONE_HUNDRED, this.decimal.intValue(), BigDecimal.ROUND_HALF_UP);
					taccountfordisbursement.setMonto(value);
				}
			}
			// A row with a zero percentage but no amount keeps a null amount here.
			if (taccountfordisbursement.getPorcentaje() == null && taccountfordisbursement.getMonto() == null) {
				taccountfordisbursement.setMonto(pAmount);
			}
			// Once the remainder hits zero, every later row is set to zero. With a total of 1000
			// and shares of 700 and 500, the second row is capped at 300 and a third row gets 0.
			if (vSaldo.compareTo(Constant.BD_ZERO) > 0) {
				vSaldo = this.changeAmount(vSaldo, taccountfordisbursement);
			}
			else {
				taccountfordisbursement.setMonto(Constant.BD_ZERO);
			}
		}

	}

	/**
	 * Caps the row's amount at the remaining balance and returns what is left. The row must
	 * already have a non-null amount.
	 */
	private BigDecimal changeAmount(BigDecimal pSaldo, Taccountfordisbursement pTaccountfordisbursement)
			throws Exception
	{
		BigDecimal saldo = pSaldo;
		// An amount of 500 against a remainder of 300 becomes 300 and returns 0. An amount of 200
		// returns 100 and stays unchanged.
		if (pTaccountfordisbursement.getMonto().compareTo(saldo) >= 0) {
			pTaccountfordisbursement.setMonto(saldo);
			saldo = Constant.BD_ZERO;
		}
		else {
			saldo = saldo.subtract(pTaccountfordisbursement.getMonto());
		}
		return saldo;
	}

	/**
	 * Creates a disbursement record for each row with a positive amount. Rows with a null or zero
	 * amount, including those zeroed by fillAmount, get none.
	 */
	private void fillTaccountdisbursement(List<Taccountfordisbursement> pListaTaccountFordisbursement,
			String pMessagenumber, Integer pSubaccount) throws Exception
	{
		for (Taccountfordisbursement taccountfordisbursement : pListaTaccountFordisbursement) {
			if (taccountfordisbursement.getMonto() != null) {
				if (taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) > 0) {
					DisbursementAccount disbursementAccount = new DisbursementAccount();
					disbursementAccount.createTaccountdisbursement(this.taccount, taccountfordisbursement,
							this.vAccountingDate, pMessagenumber, pSubaccount);
				}
			}
		}
	}

}
