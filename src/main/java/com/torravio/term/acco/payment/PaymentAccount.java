/*
 * Settles the term-deposit installments that have fallen due on one account during a batch run.
 * The run is either a payment run or, when constructed with false, a maturity run that can also
 * renew the deposit. process loads the account and its term record, releases locks and pledges
 * where allowed, then walks every overdue balance per subaccount in the configured category order,
 * adding a debit/credit pair for each and withholding tax on ACC balances. After one posting, the
 * per-subaccount totals, net of tax, are disbursed, quotas are marked paid, the account is expired
 * or cancelled and, in a maturity run, the gathered renewal amount is handed to AccountRenewal.
 * The fields shared by these steps (totals, expireaccount, totalPayment, renewalamount, tax) are
 * never reset by the shown methods.
 */
package com.torravio.term.acco.payment;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.DisbursementAccount;
import com.torravio.fin.acco.disbursement.DisbursementForAccount;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.term.Trenewconditionstermaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.hb.persistence.acco.view.Taccountpignorationfunds;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.Provision;
import com.torravio.term.acco.renewal.AccountRenewal;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.maintenance.CalculateTax;
import com.torravio.view.acco.payment.PaymentForAccount;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentAccount {

	/**
	 * True selects a payment run; false selects a maturity run that settles against the next
	 * accounting date, releases locks and pledges on auto-renewing accounts and builds a renewal
	 * amount.
	 */
	protected boolean payment = true;

	protected Taccount taccount;

	private BatchRequest batchrequest;

	/**
	 * Total added by addItem per subaccount, tax items included, kept in insertion order;
	 * processDisbursementForAccount treats the last key as the subaccount that absorbs the renewal
	 * deduction.
	 */
	protected final Map<Integer, BigDecimal> mSubacounts = new LinkedHashMap<Integer, BigDecimal>();

	/**
	 * Per subaccount, a map from "categoria^grupobalance" to the amount last added for that pair,
	 * passed to DisbursementForAccount.process.
	 */
	protected final Map<Integer, Map<String, BigDecimal>> mSubacountsCategory = new LinkedHashMap<Integer, Map<String, BigDecimal>>();

	/**
	 * Tax added per subaccount by addTax, subtracted from the mSubacounts total before
	 * disbursement.
	 */
	private final Map<Integer, BigDecimal> mSubacountsTax = new HashMap<Integer, BigDecimal>();

	protected Ttermaccount ttermaccount;

	/**
	 * Set as soon as any processed balance matures on or after the term account's maturity date
	 * and never cleared afterwards.
	 */
	protected boolean expireaccount = false;

	/**
	 * Cleared when a payment run leaves a maturing balance for renewal; while false, a payment run
	 * neither closes the account nor marks quotas paid.
	 */
	protected boolean totalPayment = true;

	/**
	 * Sum that a maturity run rolls into the renewed deposit, grown by renewalAmmount and
	 * processRenewal and reduced by the decrease in registerValuesForRenew.
	 */
	private BigDecimal renewalamount = Constant.BD_ZERO;

	/**
	 * Subaccount currently or last visited by processDisbursementForAccount; the renewal steps run
	 * after the loop, so they use the last one.
	 */
	private Integer renewalsubaccount = null;

	protected final static String SEPARATOR = "^";

	protected final static String TIPOSALDOCAT = "ACC";

	/**
	 * Amount returned by DisbursementForAccount.getAmountDecrease for the last subaccount; when
	 * positive it is taken off the renewal amount.
	 */
	private BigDecimal decrease = Constant.BD_ZERO;

	/**
	 * Increase returned by PaymentForAccount during renewal and added to the renewal amount.
	 */
	private BigDecimal increase = Constant.BD_ZERO;

	private Boolean isAccountLocked = Boolean.FALSE;

	private Boolean isAccountPawned = Boolean.FALSE;

	/**
	 * Lock records read during release, passed unchanged to AccountRenewal.process; stays null
	 * when no release took place.
	 */
	private List<Taccountblokingfunds> listTaccountblokingfundsOriginal = null;

	private List<Taccountpignorationfunds> listTaccountpignorationfundsOriginal = null;

	/**
	 * Working amount written by getAmount, getPrecancelationAmount and addTax;
	 * processQuotasByCategory posts this field, not the value getNewAmount returns.
	 */
	protected BigDecimal amount = Constant.BD_ZERO;

	private Tariff rate;

	private Boolean taxExempt = true;

	private BigDecimal tax = Constant.BD_ZERO;

	/**
	 * Copied from DisbursementForAccount after the disbursement loop; process uses it to choose
	 * EXPIRED over CANCELED.
	 */
	private Boolean isFinishCash = Boolean.FALSE;

	private AccountBalances accountbalances;

	private Titemdefinition titemdef;

	private Boolean isPrecancelation = Boolean.FALSE;

	/**
	 * Value of the RETENERENPAGO company parameter; zero, a batch request or precancellation makes
	 * addTax post the tax and deduct it from the payment at once.
	 */
	private Integer validate = Constant.BD_ZERO_INTEGER;

	private Integer subAccountAcc = Constant.BD_ZERO_INTEGER;

	/**
	 * Reads the establishment code of a branch office, stored as the voucher's work point.
	 */
	private static final String HQL_QUERY = "select t.establecimiento from com.torravio.hb.persistence.loc.Tbranchoffice t "
			+ " where t.pk.cpersona_compania = :company and t.pk.csucursal = :branch and t.pk.coficina = :office";

	/**
	 * Reads the report format of the product's retention document, stored as the voucher's
	 * withholding concept.
	 */
	private static final String HQL_DOCUMENT = "select tdp.cformatoreporte from com.torravio.hb.persistence.prod."
			+ "Tdocumentprint tdp "
			+ " where tdp.pk.cpersona_compania = :company and tdp.pk.csubsistema = :subsistema "
			+ " and tdp.pk.cgrupoproducto = :grupoproducto "
			+ "  and tdp.pk.cproducto = :producto and tdp.pk.ctipobanca = :banca and tdp.ctipodocumentoproducto = :formato "
			+ " and tdp.pk.fhasta = :fhasta";

	/**
	 * Active (default-expiry) blocking records of an account in a given status; the lock release
	 * asks for "ING" records.
	 */
	private static final String HQL = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds T where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania "
			+ "AND T.pk.fhasta=:v_timestamp AND T.estatusbloqueo=:vEstatus ";

	/**
	 * Active pledge records of an account in a given status, queried like the blocking records.
	 */
	private static final String HQLPIGNORATE = "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds T where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania "
			+ "AND T.pk.fhasta=:v_timestamp AND T.estatuspignoracion=:vEstatus ";

	/**
	 * Maturity dates of the account's paid quotas, highest subaccount first, so the first row
	 * belongs to the latest paid quota.
	 */
	private static final String HQL_DAYS = "select t.fvencimiento from com.torravio.hb.persistence.acco.loan.Tquotasaccount t "
			+ "where t.pk.ccuenta = :account and t.fpago is not null "
			+ "and t.pk.fhasta = :fhasta and t.pk.fparticion = :partition "
			+ "and t.pk.cpersona_compania = :company order by subcuenta desc ";

	public PaymentAccount(boolean isPayment) {
		payment = isPayment;
	}

	/**
	 * Processes one batch detail; all postings work on a clone of the detail's financial request,
	 * and each step mutates that clone in place before the next reuses it.
	 */
	public void process(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> mProcess) throws Exception {
		batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest()
				.cloneMe();
		taccount = TransactionHelper.getTransactionData().getAccount(batchrequest.getCompany(),
				batchrequest.getAccount());
		// Accounts already cancelled are skipped with nothing posted.
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0) {
			return;
		}
		ttermaccount = (Ttermaccount) TransactionHelper.getTransactionData().getProductAccount(
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),
				taccount.getCsubsistema());
		// si no es un pago maticipado
		if (!payment && batchrequest.getAccountingdate().before(ttermaccount.getFvencimiento())) {
			// A maturity run before the maturity date moves both the shared transaction data and
			// the request to the next accounting date, matching the date processQuotas uses to
			// pick due balances.
			TransactionHelper.getTransactionData()
					.setAccountingdate(batchrequest.getNextaccountingdate());
			financialRequest.setAccountingDate(batchrequest.getNextaccountingdate());
		}
		// Locks and pledges are released first, each posting its own transaction and setting the
		// flags checked by processWithLocksAndRenew. Their items are then cleared and processQuotas
		// sets the payment event, so only quota items reach the posting below.
		processUnLocked(financialRequest);
		processUnPawned(financialRequest);
		financialRequest.cleanItems();
		processQuotas(financialRequest);

		// Items exist only when processQuotasByCategory added at least one; otherwise nothing is
		// disbursed, closed or renewed.
		if (!financialRequest.getItems().isEmpty()) {
			TorravioLogger.getLogger().debug(
					"nase: entra a pagar y renovar: " + taccount.getPk().getCcuenta());
			// Provision calculation is switched off only for this posting and switched back on so
			// later postings that reuse the request calculate it.
			financialRequest.setCalculateprovision(false);
			new FinancialTransaction(financialRequest,
					TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			financialRequest.setCalculateprovision(true);

			TorravioLogger.getLogger().debug(
					"nase: luego de setear provision: " + taccount.getPk().getCcuenta());
			// Runs after the posting because it consumes the per-subaccount totals gathered while
			// the items were built.
			processDisbursementForAccount(financialRequest);

			TorravioLogger.getLogger().debug(
					"nase: antes de evaluar expireaccount: " + taccount.getPk().getCcuenta()
							+ (expireaccount ? "true" : "false"));

			if (expireaccount) {
				TorravioLogger.getLogger().debug(
						"nase: expirar cuenta: " + taccount.getPk().getCcuenta());
				// A payment run closes the account only if no balance was held back for renewal; a
				// maturity run always closes it, as EXPIRED with a normal condition when the
				// disbursement reported finished cash, else as CANCELED with the batch date as
				// cancellation date.
				if (totalPayment || !payment) {
					if (isFinishCash) {
						taccount.setCestatuscuenta(AccountStatusTypes.EXPIRED.getStatus());
						taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
					} else {
						taccount.setCestatuscuenta(AccountStatusTypes.CANCELED.getStatus());
						taccount.setCcondicionoperativa(OperativeConditionsTypes.CANCELATION
								.getStatus());
						taccount.setFcancelacion(batchrequest.getAccountingdate());
					}

					Helper.saveOrUpdate(taccount);
				}
			} else {
				TorravioLogger.getLogger().debug(
						"nase: NO expirar cuenta: " + taccount.getPk().getCcuenta());
			}
			// Renewal only happens in a maturity run; renewAccount does nothing in a payment run.
			renewAccount(financialRequest);
		} else {
			TorravioLogger.getLogger().debug(
					"nase: NO entra a pagar y renovar: " + taccount.getPk().getCcuenta());
		}
	}

	/**
	 * Writes a withholding voucher only when the last computed tax is positive and the balance
	 * type is ACC; any active voucher for the same account, subaccount and client is expired
	 * before a new one is saved at the database timestamp.
	 */
	protected void registerRetention(BigDecimal interest, Integer subaccount, Integer branch,
			Integer office, String balanceType) throws Exception {
		if (tax.compareTo(BigDecimal.ZERO) > 0 && balanceType.compareTo(TIPOSALDOCAT) == 0) {
			// se consulta establecimiento con la sucursal y oficina
			UtilHB utilHB = new UtilHB(HQL_QUERY);
			utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
			utilHB.setInteger("branch", branch);
			utilHB.setInteger("office", office);
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			String workPoint = (String) utilHB.getObject();

			// se consulta el formato de retencion
			String cgrupoproducto = taccount.getCgrupoproducto();
			String cproducto = taccount.getCproducto();
			UtilHB utilHB1 = new UtilHB(HQL_DOCUMENT);
			utilHB1.setInteger("company", taccount.getPk().getCpersona_compania());
			utilHB1.setString("subsistema", SubsystemTypes.TERM.getCode());
			utilHB1.setString("grupoproducto", cgrupoproducto);
			utilHB1.setString("producto", cproducto);
			utilHB1.setString("banca", "BAN");
			utilHB1.setString("formato", "RET");
			utilHB1.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			String document = (String) utilHB1.getObject();

			TaccountholdbackvoucherKey key = new TaccountholdbackvoucherKey(taccount.getPk()
					.getCcuenta(), subaccount, taccount.getCpersona_cliente(), taccount.getPk()
					.getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Taccountholdbackvoucher taccountholdbackvoucher = (Taccountholdbackvoucher) Helper
					.getBean(Taccountholdbackvoucher.class, key);
			if (taccountholdbackvoucher != null) {
				Helper.expire(taccountholdbackvoucher);
			}
			taccountholdbackvoucher = new Taccountholdbackvoucher(key,
					ApplicationDates.getDBTimestamp());
			taccountholdbackvoucher.setValorcapital(ttermaccount.getMonto());
			taccountholdbackvoucher.setValorinteres(interest);
			// rate and tax come from the addTax call made for this same ACC balance just before,
			// so this method must run after addTax.
			taccountholdbackvoucher.setPorcentajeretencion(rate.getAbstractTariff().getPorcentaje());
			taccountholdbackvoucher.setValorretenido(tax);
			taccountholdbackvoucher.setCmoneda(taccount.getCmoneda());
			taccountholdbackvoucher.setCsucursal(branch);
			// Without a configured retention document, a fixed concept code is stored instead.
			if (document != null) {
				taccountholdbackvoucher.setCconceptoretencionfuente(document);
			} else {
				taccountholdbackvoucher.setCconceptoretencionfuente("323E");
			}
			taccountholdbackvoucher.setCtipodocumentofacturacion("40");
			taccountholdbackvoucher.setAnulada("0");
			taccountholdbackvoucher.setCpuntotrabajo(workPoint);
			Helper.saveOrUpdate(taccountholdbackvoucher);
		}
	}

	/**
	 * In a maturity run, hands off to processRenewal; in a payment run, it only logs.
	 */
	public void renewAccount(FinancialRequest financialRequest) throws Exception {
		TorravioLogger.getLogger().debug(
				"nase: antes de nopt payment: " + taccount.getPk().getCcuenta()
						+ (payment ? "true" : "false"));
		if (!payment) {
			TorravioLogger.getLogger().debug(
					"nase: antes de llamar a renovar: " + taccount.getPk().getCcuenta());
			processRenewal(financialRequest);
		} else {
			TorravioLogger.getLogger().debug("nase: NO llama a renovar: " + taccount.getPk().getCcuenta());
		}
	}

	/**
	 * Releases the lock balance on BD_SUBACCOUNT in a maturity run of an auto-renewing account; in
	 * every other case it at most records that the account is locked.
	 */
	private void processUnLocked(FinancialRequest pFinancialRequest) throws Exception {
		BigDecimal balanceLocked;
		accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
		if (accountbalances.getTbalances() == null) {
			return;
		}
		balanceLocked = accountbalances.getLocked(Constant.BD_SUBACCOUNT);
		// si no esta bloqueada salir
		if (balanceLocked == null || balanceLocked.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}
		// Set before the renewal checks so processWithLocksAndRenew can reject a locked account
		// that lacks automatic renewal.
		isAccountLocked = true;
		if (ttermaccount.getRenovacionautomatica() == null
				|| ttermaccount.getRenovacionautomatica().compareTo("0") == 0) {
			return;
		} else {
			// Payment runs leave locks in place even on auto-renewing accounts.
			if (payment) {
				return;
			}
		}
		// The UNLOCKED event gives the transaction whose item definition matches the BLQ_TERM
		// balance.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(taccount.getCsubsistema(),
						EventTypes.UNLOCKED.getEvent(), taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(), event.getVersiontransaccion());
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(
				BalanceTypes.BLQ_TERM.getCategory(), Constant.BD_SUBACCOUNT, 0,
				taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(tbalance.getPk()
				.getCategoria(), tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
		BigDecimal amountPending = Constant.BD_ZERO;
		List<Taccountblokingfunds> listTaccountblokingfunds = obtainTaccountblokingfunds();
		listTaccountblokingfundsOriginal = listTaccountblokingfunds;
		// Each record with a positive pending amount posts its own transaction through
		// addItemRequest; every record, posted or not, is then marked "LEV" and saved.
		for (Taccountblokingfunds taccountblokingfunds : listTaccountblokingfunds) {
			amountPending = taccountblokingfunds.getMontopendiente();
			if (amountPending.compareTo(Constant.BD_ZERO) > 0) {
				addItemRequest(pFinancialRequest, titemdefinition, amountPending, tbalance);
			}
			taccountblokingfunds.setEstatusbloqueo("LEV");
			Helper.saveOrUpdate(taccountblokingfunds);
		}
	}

	/**
	 * Same flow as processUnLocked for pledges: PIG_TERM balance, UNPAWNED event and pledge
	 * records, each set to "LEV".
	 */
	private void processUnPawned(FinancialRequest pFinancialRequest) throws Exception {
		BigDecimal balancePawned;
		accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
		if (accountbalances.getTbalances() == null) {
			return;
		}
		balancePawned = accountbalances.getPawned(Constant.BD_SUBACCOUNT);
		// si no esta pignorada salir
		if (balancePawned == null || balancePawned.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}
		// Recorded before the renewal checks; processWithLocksAndRenew rejects a pledged account
		// without automatic renewal only when it is expiring.
		isAccountPawned = true;
		if (ttermaccount.getRenovacionautomatica() == null
				|| ttermaccount.getRenovacionautomatica().compareTo("0") == 0) {
			return;
		} else {
			if (payment) {
				return;
			}
		}
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(taccount.getCsubsistema(),
						EventTypes.UNPAWNED.getEvent(), taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(), event.getVersiontransaccion());
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(
				BalanceTypes.PIG_TERM.getCategory(), Constant.BD_SUBACCOUNT, 0,
				taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(tbalance.getPk()
				.getCategoria(), tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
		BigDecimal amountPending = Constant.BD_ZERO;
		List<Taccountpignorationfunds> listTaccountpignorationfunds = obtainTaccountpignorationfunds();
		listTaccountpignorationfundsOriginal = listTaccountpignorationfunds;
		for (Taccountpignorationfunds taccountpignorationfunds : listTaccountpignorationfunds) {
			amountPending = taccountpignorationfunds.getMontopendiente();
			if (amountPending.compareTo(Constant.BD_ZERO) > 0) {
				addItemRequest(pFinancialRequest, titemdefinition, amountPending, tbalance);
			}
			taccountpignorationfunds.setEstatuspignoracion("LEV");
			Helper.saveOrUpdate(taccountpignorationfunds);
		}
	}

	/**
	 * Clears the request first, so each call posts exactly one pair: the debit item on the
	 * balance's subaccount and the paired credit item, both dated at the deposit's maturity.
	 */
	private void addItemRequest(FinancialRequest pFinancialRequest,
			Titemdefinition pTitemdefinition, BigDecimal pVAmount, Tbalance pTbalance)
			throws Exception, TorravioException {
		pFinancialRequest.cleanItems();
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk()
				.getSubcuenta(), pVAmount, taccount.getCmoneda());
		itemdeb.setRepeating(true);
		itemdeb.setExpirationdate(ttermaccount.getFvencimiento());
		pFinancialRequest.addItem(itemdeb);
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(),
				ttermaccount.getNumerocuotascapital(), pVAmount, taccount.getCmoneda());
		itemcre.setExpirationdate(ttermaccount.getFvencimiento());
		pFinancialRequest.addItem(itemcre);

		pFinancialRequest.setDescription("PROCESO BATCH");
		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}

	@SuppressWarnings("unchecked")
	private List<Taccountblokingfunds> obtainTaccountblokingfunds() throws Exception {
		List<Taccountblokingfunds> listTaccountblokingfunds = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL);
		utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("vEstatus", "ING");
		listTaccountblokingfunds = utilHB.getList(false);
		return listTaccountblokingfunds;
	}

	@SuppressWarnings("unchecked")
	private List<Taccountpignorationfunds> obtainTaccountpignorationfunds() throws Exception {
		List<Taccountpignorationfunds> listTaccountpignorationfunds = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLPIGNORATE);
		utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("vEstatus", "ING");
		listTaccountpignorationfunds = utilHB.getList(false);
		return listTaccountpignorationfunds;
	}

	/**
	 * Reloads balances, picks those expired or overdue at the run's date, and settles them under
	 * the PAYMENT event using each balance's maturity date and no rate.
	 */
	private void processQuotas(FinancialRequest pFinancialRequest) throws Exception {
		accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
		if (accountbalances.getTbalances() == null) {
			return;
		}
		BalanceList<Tbalance> balanceForPayment = null;
		// The maturity run looks at the next accounting date, matching the date shift done in
		// process; the payment run uses the current date.
		if (!payment) {
			balanceForPayment = accountbalances.getTbalances().getExpiredOverdueBalance(
					batchrequest.getNextaccountingdate());
		} else {
			balanceForPayment = accountbalances.getTbalances().getExpiredOverdueBalance(
					batchrequest.getAccountingdate());
		}

		if (balanceForPayment.size() > 0) {
			processQuotas(pFinancialRequest, balanceForPayment, ProcessTypes.PAYMENT.getProcess(),
					taccount, true, null);
		}
	}

	/**
	 * Also usable with another account, event or rate; it replaces the taccount field with
	 * pTaccount and sets the request's transaction from the event. Items already on the request
	 * are dropped, then each subaccount is walked in order and, within it, each category in the
	 * order TermHelper returns.
	 */
	public void processQuotas(FinancialRequest pFinancialRequest,
			BalanceList<Tbalance> pBalanceForPayment, String pEvent, Taccount pTaccount,
			Boolean pUseDateMaturity, BigDecimal tasa) throws Exception {
		taccount = pTaccount;
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(taccount.getCsubsistema(), pEvent,
						taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(), event.getVersiontransaccion());
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		List<Tquotacategoryorder> categoriesOrder = TermHelper.getInstance().getTquotacategoryorder(
				taccount);
		List<Integer> subaccounts = pBalanceForPayment.getSubAccounts();
		for (int i = 0; i < subaccounts.size(); i++) {
			for (Tquotacategoryorder tquotacategoryorder : categoriesOrder) {
				Tbalance tbalance = (Tbalance) pBalanceForPayment.getBalanceByCategory(
						tquotacategoryorder.getPk().getCategoria(), tquotacategoryorder.getPk()
								.getCgrupobalance(), subaccounts.get(i), 0, taccount.getCsucursal(),
						taccount.getCoficina(), taccount.getCmoneda());
				// Categories not present for this subaccount come back null and are skipped.
				if (tbalance != null) {
					processQuotasByCategory(pFinancialRequest, transaction, tbalance, pUseDateMaturity,
							pEvent, tasa);
				}
			}
		}
	}

	/**
	 * pWithDraw.Lenght=0 -> Correspondiente al vencimiento de la cuota <br>
	 * pWithDraw.Lenght=1 -> Si no desea realizar el retiro.
	 * 
	 * @param pFinancialRequest
	 * @param pTransaction
	 * @param pTbalance
	 * @param pUseDateMaturity
	 * @param pEvent
	 * @param tasa
	 * @param pWithDraw
	 * @throws Exception
	 * 
	 */
	protected void processQuotasByCategory(final FinancialRequest pFinancialRequest,
			final Transaction pTransaction, final Tbalance pTbalance,
			final Boolean pUseDateMaturity, final String pEvent, final BigDecimal tasa,
			final Object... pWithDraw) throws Exception {
		// Settles one balance: the expiry and renewal checks, then the amount, tax, posting items,
		// renewal share and retention voucher, in that order.
		BigDecimal newAmount = Constant.BD_ZERO;
		verifyExistAccount();
		// Transaction "3011" switches on precancellation for the rest of the instance's life:
		// addItem then credits subaccount 0, addTax posts tax immediately and verifyRenewal
		// refuses renewal.
		if (pFinancialRequest.getTransaction().equals("3011")) {
			isPrecancelation = true;
		}
		// A balance maturing on or after the deposit's maturity marks the whole account as
		// expiring, which later drives closing and renewal.
		if (pTbalance.getFvencimiento().compareTo(ttermaccount.getFvencimiento()) >= 0) {
			expireaccount = true;
		}
		// In a payment run, a maturing balance that can be renewed is left untouched and
		// totalPayment is cleared, so process neither closes the account nor marks quotas paid.
		if (payment && expireaccount && verifyRenewal(pTbalance)) {
			totalPayment = false;
			return;
		}
		// Throws for locked or expiring pledged accounts that lack automatic renewal.
		processWithLocksAndRenew();
		newAmount = getNewAmount(pEvent, pTbalance, pUseDateMaturity, tasa);
		// Zero or negative amounts add no items, no renewal share and no voucher.
		if (newAmount.compareTo(Constant.BD_ZERO) <= 0) {
			return;
		}
		// For ACC balances, the posted amount becomes the net after tax when the tax is applied
		// now, e.g. 100.00 interest with 2.00 tax and validate 0 posts 98.00. Other categories
		// post the amount field set by getNewAmount.
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			amount = addTax(pFinancialRequest, pTransaction, pTbalance, newAmount);
			setSubAccountAcc(pTbalance.getPk().getSubcuenta());
		}
		Titemdefinition titemdefinition = pTransaction.getTitemdefinition(pTbalance.getPk()
				.getCategoria(), pTbalance.getPk().getCgrupobalance(), pTbalance.getCestatuscuenta());
		// An empty pWithDraw means an ordinary maturity settlement, so the debit item expires the
		// category and, for ACC, rounds the balance.
		addItem(pFinancialRequest, amount, titemdefinition, pTbalance, pWithDraw.length == 0);
		verifyRenovation(pTbalance, amount);
		// The voucher records the gross newAmount as interest, not the net posted amount.
		registerRetention(newAmount, pTbalance.getPk().getSubcuenta(),
				pFinancialRequest.getOriginBranch(), pFinancialRequest.getOriginOffice(),
				pTbalance.getCtiposaldocategoria());
	}

	/**
	 * Only a maturity run on an expiring account adds the posted amount to the renewal amount.
	 */
	protected void verifyRenovation(Tbalance pTbalance, BigDecimal amount) throws Exception {
		if (expireaccount && !payment) {
			renewalAmmount(pTbalance, amount);
		}
	}

	/**
	 * The PRECANCELATION_APPROVED event uses the precancellation figure; every other event uses
	 * the due amount.
	 */
	protected BigDecimal getNewAmount(String pEvent, Tbalance pTbalance, Boolean pUseDateMaturity,
			BigDecimal tasa) throws Exception {
		if (pEvent.compareTo(EventTypes.PRECANCELATION_APPROVED.getEvent()) == 0) {
			return getPrecancelationAmount(pTbalance, pUseDateMaturity, tasa);
		} else {
			// obtener el valor a pagar
			return getAmount(pTbalance, pUseDateMaturity);
		}
	}

	/**
	 * Computes the withholding on pAmount, adds a tax item on a cloned request under the PAYMENTAX
	 * event and, when the tax is applied now, posts it and lowers the amount field.
	 */
	protected BigDecimal addTax(FinancialRequest pFinancialRequest, Transaction pTransaction,
			Tbalance pTbalance, BigDecimal pAmount) throws Exception {

		// Si se debe incluir la retencion en la cuota
		TsystemparametercompanyKey KeyRetention = new TsystemparametercompanyKey(
				pFinancialRequest.getCompany(), "RETENERENPAGO",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany retenerenpago = (Tsystemparametercompany) Helper.getBean(
				Tsystemparametercompany.class, KeyRetention);
		if (retenerenpago != null) {
			// The parameter is read on every call, and validate keeps its last value when the
			// parameter is missing.
			validate = retenerenpago.getValornumerico().intValue();
		}
		CalculateTax calculateTax = new CalculateTax();
		// Aplicar la retencion en la fuente
		tax = calculateTax.executeNormal(pFinancialRequest, taccount.getPk().getCcuenta(), pAmount);
		rate = calculateTax.getRate();
		// Buscar el evento de payment tax
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(taccount.getCsubsistema(),
						ProcessTypes.PAYMENTAX.getProcess(), taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(), event.getVersiontransaccion());
		pFinancialRequest = pFinancialRequest.cloneMe();
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		// obtener el tipo de transaccion para registrar la rentencion en cuota
		titemdef = transaction.getTitemdefinition(event.getRubro());
		titemdef = transaction.getTitemdefinition(titemdef.getRubro_par());
		// Si se esta ejecutando en compensación realiza el procedimiento abajo

		if (pFinancialRequest.isBatch()) {
			// Batch requests always post the tax and deduct it at once, whatever the parameter
			// says.
			validate = Constant.BD_ZERO_INTEGER;
		}

		if (tax.compareTo(Constant.BD_ZERO) > 0) {
			// Agregar el rubro del impuesto
			addItem(pFinancialRequest, tax, titemdef, pTbalance, false);
			BigDecimal subTax = mSubacountsTax.get(pTbalance.getPk().getSubcuenta());
			// Tax adds up per subaccount, e.g. 2.00 on two categories of subaccount 3 gives 4.00.
			mSubacountsTax.put(pTbalance.getPk().getSubcuenta(), subTax == null ? tax : subTax.add(tax));
			// Otherwise the tax item stays on the clone unposted and the amount keeps the tax.
			if (validate.compareTo(Constant.BD_ZERO_INTEGER) == 0 || isPrecancelation) {
				// Si no esta en la hora de compensación llama al motor financiero
				if (!pFinancialRequest.getItems().isEmpty()) {
					new FinancialTransaction(pFinancialRequest, TransactionHelper
							.getTransactionData(), TransactionBalance.getBalanceData());
				}

				// Descontar la retencion en la fuente del valor del pago
				amount = amount.subtract(tax);
			}
		}
		// Returns the amount field, so the caller relies on getNewAmount having set it for this
		// balance.
		return amount;
	}

	/**
	 * For ACC balances, returns the provision accrued up to the balance's maturity date, or up to
	 * branch 0's accounting date, rounded to the currency's decimals; other categories return
	 * their account-currency balance. The result is also stored in the amount field.
	 */
	public BigDecimal getAmount(Tbalance pTbalance, Boolean pUseDateMaturity) throws Exception {
		amount = Constant.BD_ZERO;
		Tcurrencyid tcurrencyid;
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			if (pUseDateMaturity) {
				amount = BalanceHelper.getProvisionBalance(pTbalance, pTbalance.getFvencimiento(),
						false);
			} else {
				Taccountingdatebranch vDate = FinancialHelper.getInstance().getAccountingdate(
						ttermaccount.getPk().getCpersona_compania(), 0);
				amount = BalanceHelper.getProvisionBalance(pTbalance, vDate.getFcontable(), false);
			}
			if (amount.compareTo(Constant.BD_ZERO) > 0) {
				tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
						pTbalance.getPk().getCmoneda_cuenta());
				// Dividing by 1 at the currency's scale rounds half up, e.g. 12.3456 at 2 decimals
				// gives 12.35.
				amount = amount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales()
						.intValue(), BigDecimal.ROUND_HALF_UP);
			}
		} else {
			amount = pTbalance.getSaldomonedacuenta();
		}
		return amount;
	}

	/**
	 * Returns the amount to reduce by, while the amount field keeps the rounded provision balance;
	 * for other categories both equal the account-currency balance.
	 */
	public BigDecimal getPrecancelationAmount(Tbalance pTbalance, Boolean pUseDateMaturity,
			BigDecimal tasa) throws Exception {
		BigDecimal reduceAmount = Constant.BD_ZERO;
		Tcurrencyid tcurrencyid;
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
					pTbalance.getPk().getCmoneda_cuenta());
			// Both branches accrue to branch 0's accounting date; only the second can replace the
			// reduction with a rate-based figure.
			if (pUseDateMaturity) {
				Taccountingdatebranch vDate = FinancialHelper.getInstance().getAccountingdate(
						ttermaccount.getPk().getCpersona_compania(), 0);
				amount = BalanceHelper.getProvisionBalance(pTbalance, vDate.getFcontable(), false);
				reduceAmount = amount;
			} else {
				Taccountingdatebranch vDate = FinancialHelper.getInstance().getAccountingdate(
						ttermaccount.getPk().getCpersona_compania(), 0);
				amount = BalanceHelper.getProvisionBalance(pTbalance, vDate.getFcontable(), false);
				// With a positive rate and provision, the reduction is the interest
				// Provision.getInterest gives for the deposit amount, multiplied by the overdue
				// days and rounded, e.g. 1.50 over 30 days gives 45.00. Otherwise it stays zero.
				if (tasa != null && tasa.compareTo(Constant.BD_ZERO) > 0
						&& amount.compareTo(Constant.BD_ZERO) > 0) {
					Integer days = getOverdueDays(vDate);
					BigDecimal value = ttermaccount.getMonto();
					Provision provision = new Provision(taccount);
					provision.setCalculationbase(ttermaccount.getCbasecalculo());
					BigDecimal interest = provision.getInterest(tasa, pTbalance, value);
					reduceAmount = interest.multiply(new BigDecimal(days.intValue())).divide(Constant.BD_ONE,
							tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
				}
			}

			if (amount.compareTo(Constant.BD_ZERO) > 0) {
				amount = amount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
						BigDecimal.ROUND_HALF_UP);
			}
		} else {
			amount = pTbalance.getSaldomonedacuenta();
			reduceAmount = amount;
		}
		return reduceAmount;
	}

	/**
	 * Counts days, on a 365/365 base, from the latest paid quota's maturity, or from account
	 * opening when no quota is paid, up to the given accounting date.
	 */
	private Integer getOverdueDays(Taccountingdatebranch accountingDate) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_DAYS);
		utilHB.setString("account", taccount.getPk().getCcuenta());
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("partition", "299912");
		utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
		List<Date> daysList = utilHB.getList(false);
		Dates accountingDates = new Dates(accountingDate.getFcontable(), CalculationBase.B365365);
		if (daysList.isEmpty()) {
			return accountingDates.substract(new Dates(taccount.getFapertura(),
					CalculationBase.B365365));
		} else {
			Dates dates = new Dates(daysList.get(0), CalculationBase.B365365);
			return accountingDates.substract(dates);
		}
	}

	/**
	 * Loads the term record lazily and throws DPL022 when it is missing, so later steps can
	 * dereference ttermaccount.
	 */
	public void verifyExistAccount() throws Exception {
		if (ttermaccount == null) {
			ttermaccount = TermHelper.getInstance().getTermAccount(
					taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
			if (ttermaccount == null) {
				throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");
			}
		}
	}

	/**
	 * Applies only to accounts without automatic renewal: a locked account is always rejected, a
	 * pledged one only once the account is expiring.
	 */
	public void processWithLocksAndRenew() {
		if (ttermaccount.getRenovacionautomatica() == null
				|| ttermaccount.getRenovacionautomatica().compareTo("0") == 0) {
			if (isAccountLocked) {
				throw new TorravioException("DPL063", "LA CUENTA {0} TIENE VALORES BLOQUEADOS",	ttermaccount.getPk().getCcuenta());
			}
			if (isAccountPawned && expireaccount) {
				throw new TorravioException("DPL074", "LA CUENTA {0} TIENE VALORES PIGNORADOS",	ttermaccount.getPk().getCcuenta());
			}
		}
	}

	/**
	 * Adds the debit item for the balance and, when the item has a pair, the credit item, then
	 * records the amount in the per-subaccount and per-category totals.
	 */
	protected void addItem(FinancialRequest pFinancialRequest, BigDecimal pAmount,
			Titemdefinition pTitemdefinition, Tbalance pTbalance, boolean roundBalance)
			throws Exception {
		Integer subcuenta = Constant.BD_ZERO_INTEGER;
		// In precancellation the credit goes to subaccount 0 while the debit stays on the
		// balance's subaccount.
		if (!isPrecancelation) {
			subcuenta = pTbalance.getPk().getSubcuenta();
		}
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(), pTbalance.getPk()
				.getSubcuenta(), pAmount, taccount.getCmoneda());
		itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
		itemdeb.setExpirationdate(pTbalance.getFvencimiento());
		itemdeb.setTermcode(pTbalance.getCodigoplazo());
		if (roundBalance) {
			itemdeb.setExpirecategory(true);
		}
		itemdeb.setAccrualTo(BalanceConstant.ACCRUAL_UP_MATURITY);
		itemdeb.setRepeating(true);
		// Only ACC balances settled at maturity are rounded and have their daily provision set to
		// zero.
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0 && roundBalance) {
			itemdeb.setRoundbalance(true);
			itemdeb.setUpdateDailyProvisionToZero(true);
		}
		pFinancialRequest.addItem(itemdeb);
		if (pTitemdefinition.getRubro_par() != null) {
			ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), taccount.getPk()
					.getCpersona_compania(), taccount.getPk().getCcuenta(), subcuenta, pAmount,
					taccount.getCmoneda());
			itemcre.setRepeating(true);
			pFinancialRequest.addItem(itemcre);
		}
		// Tax items are counted too: with tax 2.00 applied now this gives 2.00 + 98.00 = 100.00,
		// and disbursement subtracts 2.00 to pay 98.00; with the tax deferred, 2.00 + 100.00 −
		// 2.00 pays 100.00.
		BigDecimal totalamount = mSubacounts.get(pTbalance.getPk().getSubcuenta());
		if (totalamount == null) {
			totalamount = Constant.BD_ZERO;
		}
		totalamount = totalamount.add(pAmount);
		mSubacounts.put(pTbalance.getPk().getSubcuenta(), totalamount);
		Map<String, BigDecimal> m = mSubacountsCategory.get(pTbalance.getPk().getSubcuenta());
		if (m == null) {
			m = new HashMap<String, BigDecimal>();
		}
		String key = pTbalance.getPk().getCategoria() + SEPARATOR
				+ pTbalance.getPk().getCgrupobalance();
		// A repeated category and group on the same subaccount replaces the earlier amount rather
		// than adding to it.
		m.put(key, pAmount);
		mSubacountsCategory.put(pTbalance.getPk().getSubcuenta(), m);
	}

	@SuppressWarnings("deprecation")
	private void processDisbursementForAccount(FinancialRequest pFinancialRequest) throws Exception {
		BigDecimal amount;
		Set<Integer> sSubaccounts = mSubacounts.keySet();
		Iterator<Integer> itr = sSubaccounts.iterator();
		int countsubaccount = sSubaccounts.size();
		int count = 1;
		DisbursementForAccount disbursementForAccount = new DisbursementForAccount();
		while (itr.hasNext()) {
			renewalsubaccount = itr.next();
			BigDecimal subTax = mSubacountsTax.get(renewalsubaccount);
			amount = subTax == null ? mSubacounts.get(renewalsubaccount) : mSubacounts.get(
					renewalsubaccount).subtract(subTax);
			if (expireaccount && !payment) {
				// Only the last subaccount gives up the renewal amount, e.g. a total of 1020.00
				// with 1000.00 renewing disburses 20.00.
				if (countsubaccount == count) {
					amount = amount.subtract(renewalamount);
					decrease = disbursementForAccount.getAmountDecrease(taccount);
				}
			}
			count++;
			// The quota is marked paid before the zero check, so a subaccount with nothing left to
			// disburse still has its quota closed.
			markQuotaPaid(pFinancialRequest);
			if (amount.compareTo(Constant.BD_ZERO) <= 0) {
				continue;
			}
			Map<String, BigDecimal> m = mSubacountsCategory.get(renewalsubaccount);
			// Uses the transaction data's accounting date, which process may already have moved to
			// the next date.
			pFinancialRequest.setAccountingDate(TransactionHelper.getTransactionData().getAccountingdate());
			pFinancialRequest.setDescription("Depósito Plazo Cuenta No." + taccount.getPk().getCcuenta());
			getAccountforPayments(pFinancialRequest.getCompany(), taccount.getPk().getCcuenta(),
					disbursementForAccount);
			disbursementForAccount.process(pFinancialRequest, taccount, m, renewalsubaccount, amount,
					ProcessTypes.PAYMENT_CREDIT.name(), tax, validate);
		}
		isFinishCash = disbursementForAccount.isFinishCash;
		registerValuesForRenew(pFinancialRequest, disbursementForAccount);
	}

	/**
	 * Marks the quota of the current subaccount paid when the run settles in full or is a maturity
	 * run; subaccount 0 is never marked.
	 */
	private void markQuotaPaid(FinancialRequest pFinancialRequest) throws Exception {
		if ((totalPayment || !payment)
				&& renewalsubaccount.compareTo(Constant.BD_ZERO_INTEGER) != 0) {
			cancelQuota(taccount, renewalsubaccount, pFinancialRequest.getMessageId());
		}
	}

	/**
	 * For an expiring maturity run with a positive renewal amount, records the renewal
	 * disbursement, then takes any positive decrease off the renewal amount and processes it, e.g.
	 * 1000.00 with a decrease of 50.00 leaves 950.00.
	 */
	public void registerValuesForRenew(FinancialRequest pFinancialRequest,
			DisbursementForAccount disbursementForAccount) throws Exception {
		if (expireaccount && !payment && renewalamount.compareTo(Constant.BD_ZERO) > 0) {
			DisbursementAccount disbursementAccount = new DisbursementAccount();
			disbursementAccount.createRenewalTaccountdisbursement(taccount, renewalamount,
					TransactionHelper.getTransactionData().getAccountingdate(), pFinancialRequest
							.getMessageId(), renewalsubaccount);
			// Si existe intereses a pagar
			if (decrease.compareTo(Constant.BD_ZERO) > 0) {
				renewalamount = renewalamount.subtract(decrease);
				disbursementForAccount.processDecrease(pFinancialRequest, renewalsubaccount,
						decrease, ProcessTypes.PAYMENT_CREDIT.name());
			}
		}
	}

	/**
	 * Stamps the quota with the transaction's accounting date and the request's message id as its
	 * payment.
	 */
	private void cancelQuota(Taccount pAccount, Integer pSubAccount, String messageId)
			throws Exception {
		Tquotasaccount tquotasaccount = InstallmentHelper.getInstance().getQuota(pAccount,
				pSubAccount);
		tquotasaccount.setFpago(TransactionHelper.getTransactionData().getAccountingdate());
		tquotasaccount.setNumeromensaje(messageId);
		Helper.saveOrUpdate(tquotasaccount);
	}

	/**
	 * Renews only when the account is expiring and some amount is left to roll over.
	 */
	private void processRenewal(FinancialRequest pFinancialRequest) throws Exception {
		if (expireaccount && renewalamount.compareTo(Constant.BD_ZERO) > 0) {
			PaymentForAccount paymentForAccount = new PaymentForAccount(taccount.getPk()
					.getCcuenta(), taccount.getPk().getCpersona_compania(),
					taccount.getCsubsistema(), true);
			increase = paymentForAccount.process(pFinancialRequest, "RENEWAL_INCREASE");
			// A positive increase is posted as a credit on subaccount 0 under the INCREASE event
			// and added to the renewed amount, e.g. 950.00 plus 200.00 renews 1200.00.
			if (increase.compareTo(Constant.BD_ZERO) > 0) { // Si se realizo
				Tsubsystemtransactionevent eventAux = FinancialHelper.getInstance()
						.getTsubsystemtransactionevent(taccount.getCsubsistema(),
								"INCREASE",
								taccount.getPk().getCpersona_compania());
				pFinancialRequest.cleanItems();
				pFinancialRequest.setSubsystem(eventAux.getCsubsistema_transaccion());
				pFinancialRequest.setTransaction(eventAux.getCtransaccion());
				pFinancialRequest.setVersion(eventAux.getVersiontransaccion());
				ItemRequest itemcre = new ItemRequest(eventAux.getRubro(), taccount.getPk()
						.getCpersona_compania(), taccount.getPk().getCcuenta(), 0, increase,
						taccount.getCmoneda());
				pFinancialRequest.addItem(itemcre);
				new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
				renewalamount = renewalamount.add(increase);
			}
			AccountRenewal accountRenewal = new AccountRenewal();
			// Lock and pledge lists are the ones read at release, or null if no release took
			// place.
			accountRenewal.process(pFinancialRequest, taccount, renewalamount, ttermaccount
					.getFvencimiento(), renewalsubaccount, increase, decrease,
					listTaccountblokingfundsOriginal, listTaccountpignorationfundsOriginal);
		}
	}

	/**
	 * Adds to the renewal amount only when automatic renewal is on and numerovecesarenovar is null
	 * or below numerorenovacion; ACC amounts also need renovaintereses "1", other categories
	 * always count.
	 */
	private void renewalAmmount(Tbalance pTbalance, BigDecimal pAmount) throws Exception {
		if (ttermaccount.getRenovacionautomatica() == null
				|| ttermaccount.getRenovacionautomatica().compareTo("0") == 0) {
			return;
		}
		if (ttermaccount.getNumerovecesarenovar() != null
				&& ttermaccount.getNumerovecesarenovar().compareTo(ttermaccount.getNumerorenovacion()) >= 0) {
			return;
		}
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			if (ttermaccount.getRenovaintereses() == null
					|| ttermaccount.getRenovaintereses().compareTo("1") != 0) {
				return;
			}
			renewalamount = renewalamount.add(pAmount);
		} else {
			renewalamount = renewalamount.add(pAmount);
		}
	}

	/**
	 * Decides whether a maturing balance in a payment run is held back for renewal; explicit
	 * renewal conditions return true before any other check, precancellation included.
	 */
	protected boolean verifyRenewal(Tbalance pTbalance) throws Exception {
		TorravioLogger.getLogger().debug("nase: antes de validar condiciones de renovacion");
		AccountRenewal accountRenewal = new AccountRenewal();
		Trenewconditionstermaccount renewalConditions = accountRenewal.getAccountConditions(
				ttermaccount.getPk().getCcuenta(), ttermaccount.getPk().getCpersona_compania());
		if (renewalConditions != null) {
			TorravioLogger.getLogger().debug("nase: SI tiene condiciones de renovacion");
			return true;
		}
		if (ttermaccount.getRenovacionautomatica() == null
				|| ttermaccount.getRenovacionautomatica().compareTo("0") == 0) {
			return false;
		}
		if (ttermaccount.getNumerovecesarenovar() != null
				&& ttermaccount.getNumerovecesarenovar().compareTo(ttermaccount.getNumerorenovacion()) >= 0) {
			return false;
		}
		// Si se Hizo la precancelacion no renova la cuota.
		if (isPrecancelation) {
			return false;
		}
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			if (ttermaccount.getRenovaintereses() == null
					|| ttermaccount.getRenovaintereses().compareTo("1") != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks the account's for-payment entries, loading each debit account, and stops at the first
	 * whose status is "002" and subsystem is "04".
	 */
	private void getAccountforPayments(Integer pcompany, String paccountNumber,
			DisbursementForAccount disbursementForAccount) throws Exception {
		String numberAccountforPayments = null;
		TaccountKey taccountKey;
		Taccount taccounttmp;

		List<Taccountforpayment> listTaccountforpayment = TermHelper.getInstance()
				.getForPaymentAccount(pcompany, paccountNumber);
		for (Taccountforpayment taccountforpayment : listTaccountforpayment) {
			taccountKey = new TaccountKey(taccountforpayment.getCcuenta_debito(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pcompany);
			taccounttmp = (Taccount) Helper.getBean(Taccount.class, taccountKey);
			if (!taccounttmp.getCestatuscuenta().equals("002")
					|| !taccounttmp.getCsubsistema().equals("04")) {
				continue;
			} else {
				numberAccountforPayments = taccounttmp.getPk().getCcuenta();
				break;
			}
		}
	}

	/**
	 * Subaccount of the last ACC balance whose tax was processed.
	 */
	public Integer getSubAccountAcc() {
		return subAccountAcc;
	}

	public void setSubAccountAcc(Integer subAccountAcc) {
		this.subAccountAcc = subAccountAcc;
	}

}
