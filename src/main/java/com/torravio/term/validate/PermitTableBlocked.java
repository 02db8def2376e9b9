/*
 * Blocks funds on a term deposit account and reverses such blocks. executeNormal first loads the
 * account and its term record into fields, and may rewrite the account's operating condition. It
 * then rejects disallowed quota setups, picks the highest capital subaccount, builds and posts a
 * financial request from the item definitions for the concept, stores a new fund-block row and
 * sets automatic renewal. Each step reads fields set by earlier ones, so that order must hold.
 * executeReverse finds the block by the reversed message id, reloads its current row and marks it
 * reversed only if nothing has been released.
 */
package com.torravio.term.validate;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.TablesTermTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.view.acco.BlockedStatusTypes;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Transaccion con mantenimiento. Bloqueo de cuota o cuotas del deposito a plazo
 * 
 */
public class PermitTableBlocked extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	/**
	 * Term record for the account; set in filldata, which throws DPL022 if it is null, and read by
	 * process, addItems and saveTaccountterm.
	 */
	private Ttermaccount ttermaccount;

	/**
	 * Account row keyed by the default expiry timestamp; it supplies the currency, the balances
	 * and the block key.
	 */
	private Taccount taccount;

	/**
	 * MONTO as a BigDecimal; used as the amount of every posted item and as both the blocked and
	 * the pending value of the new block.
	 */
	private BigDecimal amount;

	private String descripcion;

	/**
	 * CONCEPTOITEM value; it filters the item definitions and is copied onto each item and onto
	 * the block row.
	 */
	private String concepto;

	/**
	 * Highest capital subaccount found by getCapitalQuota; debit items are posted against it.
	 */
	private Integer vSubAccount;
	
	/**
	 * Returns the highest block sequence for the account and company across all rows, or 0 when
	 * none exist, so the first block gets sequence 1.
	 */
	private final static String HQL = "select  COALESCE(max(pk.sbloqueofondos), 0) FROM com.torravio.hb.persistence.acco.Taccountblokingfunds T where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania ";

	/**
	 * Native update of the operating condition on the account row whose FHASTA equals the default
	 * expiry date.
	 */
	private static final String UPDATE_CONDICION = " UPDATE TCUENTA SET CCONDICIONOPERATIVA = :CONDICION "
			+ " WHERE CCUENTA = :CUENTA AND FHASTA = :HASTA AND CPERSONA_COMPANIA = :CPERSONACOMPANIA";
	/**
	 * Existence check run before UPDATE_CONDICION; without a row, changeCondition throws instead
	 * of updating nothing.
	 */
	private static final String SELECT_CUENTA = " SELECT CCUENTA FROM TCUENTA "
			+ " WHERE CCUENTA = :CUENTA AND FHASTA = :HASTA AND CPERSONA_COMPANIA = :CPERSONACOMPANIA";

	/**
	 * Set when CAPITALINT holds any non-null value other than "1".
	 */
	private static final String CONDICION_CAPITAL = "BLQ";

	/**
	 * Set when CAPITALINT is exactly "1".
	 */
	private static final String CONDICION_CAPITAL_INTERES = "TOT";

	/**
	 * Finds the block row through the message id stored by saveTaccountblokingfunds.
	 */
	private static final String HQL_REVERSE = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
			+ "WHERE t.numeromensaje = :vnumeromensaje ";

	/**
	 * Reloads the same block by account, sequence and company at the default expiry timestamp,
	 * which gives the row that status checks and updates act on.
	 */
	private static final String HQL_REVERSE_FIND_ACTIVE = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
			+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.sbloqueofondos=:vSecuencia "
			+ "AND t.pk.cpersona_compania=:vCompania AND t.pk.fhasta = :v_timestamp ";

	/**
	 * Item definitions for the request's subsystem, transaction and version, limited to the
	 * current concept; each match becomes one posted item.
	 */
	private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item "
			+ " where "
			+ " item.pk.csubsistema = :subsystem "
			+ " and item.pk.ctransaccion = :transaction "
			+ " and item.pk.versiontransaccion = :version "
			+ " and item.cconcepto=:vConcepto ";

	/**
	 * Highest subaccount among term-deposit-category balances of the account at the default expiry
	 * date, from the partition passed in getCapitalQuota upward.
	 */
	private static final String HQL_BALANCE = " select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t "
			+ " where  t.pk.ccuenta = :account "
			+ " and t.pk.fhasta = :expiredate"
			+ " and  t.pk.cpersona_compania = :company  "
			+ " and  t.pk.particion >= :partition "
			+ " and t.pk.categoria = :category";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com
	 * .torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		// Must run first: it sets taccount and ttermaccount, which every later step dereferences.
		this.filldata(pDetail);

		// Sets vSubAccount, which addItems needs for the debit item.
		this.process();

		this.processFinantial(pDetail);

		// Runs after posting, so an exception from posting ends the call before any block row is
		// written.
		this.saveTaccountblokingfunds(pDetail);
		
		this.saveTaccountterm();

		return pDetail;
	}

	private void saveTaccountterm() throws Exception {
		// A null flag also counts as not "1"; the save happens only when the value actually
		// changes.
		if (!"1".equals(this.ttermaccount.getRenovacionautomatica())) {
			this.ttermaccount.setRenovacionautomatica("1");
			Helper.saveOrUpdate(this.ttermaccount);
		}
	}

	private void saveTaccountblokingfunds(Detail pDetail) throws Exception {

		UtilHB utilHB =new UtilHB ();
		utilHB.setSentence(HQL);
		utilHB.setString("vCuenta",this.taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania",this.taccount.getPk().getCpersona_compania());
		
		// COALESCE makes the result 0 rather than null when there is no block, so the increment
		// cannot fail; e.g. max 3 gives sequence 4.
		Integer vSecuence = (Integer)utilHB.getObject();
		
		
		vSecuence++;

		// Accounting date for the request's company, stored as fcontable on the block.
		Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(), 0);

		// The default expiry timestamp in the key makes this the current row, which
		// obtainObjectVigente looks up on reversal.
		TaccountblokingfundsKey taccountblokingfundsKey = new TaccountblokingfundsKey(this.taccount.getPk().getCcuenta(),
				this.taccount.getPk().getCpersona_compania(), vSecuence, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Taccountblokingfunds taccountblokingfunds = new Taccountblokingfunds(taccountblokingfundsKey,
				ApplicationDates.getDBTimestamp());
		taccountblokingfunds.setCconcepto(this.concepto);
		taccountblokingfunds.setCoficina(pDetail.getOriginOffice());
		taccountblokingfunds.setCsucursal(pDetail.getOriginBranch());
		taccountblokingfunds.setCusuario(pDetail.getUser());
		taccountblokingfunds.setEstatusbloqueo("ING");
		taccountblokingfunds.setFcontable(vFecha.getFcontable());
		// Released starts at zero and pending equals the blocked value; executeReverse refuses to
		// reverse once these two differ.
		taccountblokingfunds.setMontoliberado(Constant.BD_ZERO);
		taccountblokingfunds.setMontopendiente(this.amount);
		// Links the block to the request message so that a reversal can find it through
		// HQL_REVERSE.
		taccountblokingfunds.setNumeromensaje(pDetail.getMessageId());
		taccountblokingfunds.setValorbloqueo(this.amount);

		Helper.save(taccountblokingfunds);
	}

	private void registerUCI(Detail pDetail, FinancialRequest pFinancialRequest) throws Exception {

		DetailSenderFinantial detailSenderFinantial =
			new DetailSenderFinantial();
		// Hands the built request and the account number to DetailSenderFinantial after addItems
		// has added the items and run the transaction.
		detailSenderFinantial.process(pDetail, pFinancialRequest, this.taccount.getPk().getCcuenta());

	}

	/**
	 * Procesa la transaccion principal. Valida que el tipo de tabla y las
	 * frecuencias del plazo permitan el bloqueo y obtiene la subcuenta de
	 * capital a bloquear.
	 * 
	 * @throws Exception
	 */
	private void process() throws Exception {

		// Rejects only amortization-table deposits that have a nonzero capital or interest
		// frequency; e.g. an amortization table with both frequencies 0 passes, and any other
		// quota type passes whatever its frequencies.
		if (this.ttermaccount.getCtipocuota().compareTo(TablesTermTypes.TABLE_AMORTIZACION.getType()) == 0
				&& (this.ttermaccount.getCfrecuencia_capital().intValue() != 0 || this.ttermaccount
						.getCfrecuencia_interes().intValue() != 0))
			throw new TorravioException("DPL044",
					"BLOQUEO NO PERMITIDO POR EL TIPO DE TABLA O FRECUENCIA DEL PLAZO PARA LA CUENTA {0}",
					new Object[] { this.ttermaccount.getPk().getCcuenta().toString() });

		//Obtiene el ultimo numero de subcuenta
		this.vSubAccount = this.getCapitalQuota(this.ttermaccount.getPk().getCcuenta(),
				this.ttermaccount.getPk().getCpersona_compania());
	}

	private void filldata(Detail pDetail) throws Exception {
		// Checks the four fields read below; CAPITALINT is optional and is not checked.
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(pDetail, "CCUENTA");
		verify.existField(pDetail, "MONTO");
		verify.existField(pDetail, "DESCRIPCION");
		verify.existField(pDetail, "CONCEPTOITEM");

		String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
		// findFieldByNameCreate lets CAPITALINT be absent; a null value skips the condition
		// change.
		String vCapital = pDetail.findFieldByNameCreate("CAPITALINT").getStringValue();
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());

		// Session.get returns null when no row matches, which the check below turns into DPL025.
		this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		this.amount = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByName("MONTO").getValue(),
				BigDecimal.class);
		this.descripcion = (String) BeanManager.convertObject(pDetail.findFieldByName("DESCRIPCION").getValue(),
				String.class);
		this.concepto = (String) BeanManager.convertObject(pDetail.findFieldByName("CONCEPTOITEM").getValue(),
				String.class);

		// Runs before the account null check; a missing account row makes changeCondition throw
		// DPL081 before DPL025 can be raised.
		if (vCapital != null) {
			this.changeCondition(vCuenta, vCapital);

		}

		if (this.taccount == null)
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});

		this.ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta());

		if (this.ttermaccount == null)
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[] {});
	}

	private void processFinantial(Detail pDetail) throws Exception {
		// Request built from the incoming detail; its subsystem, transaction and version select
		// the item definitions.
		FinancialRequest financialRequest = pDetail.toFinancialRequest();
		financialRequest.setDescription(this.descripcion);

		addItems(financialRequest);

		this.registerUCI(pDetail, financialRequest);
	}

	private void addItems(FinancialRequest pFinancialRequest) throws Exception {
		String vCuenta = this.ttermaccount.getPk().getCcuenta();
		Integer vCompany = this.ttermaccount.getPk().getCpersona_compania();
		String vMoneda = this.taccount.getCmoneda();
		Integer vSubCuenta = this.vSubAccount;
		BigDecimal vMonto = this.amount;
		String CodigoPlazo=null;

		ItemRequest itemdeb;
		ItemRequest itemcre;

		// Fresh transaction and balance holders are installed in the helpers and read back when
		// FinancialTransaction is built below.
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();

		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);

		// Never empty here, because obteinTitemdefinition throws DPL064 when nothing matches.
		List<Titemdefinition> listTitemdefinition = this.obteinTitemdefinition(pFinancialRequest);

		for (Titemdefinition titemdefinition : listTitemdefinition) {

			// Balances are reloaded for each item definition, then filtered by that item's
			// category and balance group.
			AccountBalances accountbalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
			BalanceList<Tbalance> balanceForPayment = null;
			BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();

			balanceForPayment = getTbalances.getBalanceByCategory(titemdefinition.getCategoria(),
					titemdefinition.getCgrupobalance());

			// Takes the term code of the balance on the blocked subaccount; if several match, the
			// last wins, and if none match, the value from an earlier item stays.
			for (Tbalance tbalance : balanceForPayment) {
				if (tbalance.getPk().getSubcuenta().equals(vSubCuenta)) {
					CodigoPlazo = tbalance.getCodigoplazo();
				}
			}

			// "D" gives a debit on the capital subaccount with term code; any other value gives a
			// credit on Constant.BD_SUBACCOUNT without one. Both use the same amount and currency.
			if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
				itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), vCompany, vCuenta, vSubCuenta, vMonto,
						vMoneda);
				itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
				itemdeb.setConcept(this.concepto);
				itemdeb.setTermcode(CodigoPlazo);
				itemdeb.setExpirationdate(this.ttermaccount.getFvencimiento());				
				pFinancialRequest.addItem(itemdeb);
			} else {
				itemcre = new ItemRequest(titemdefinition.getPk().getRubro(), vCompany, vCuenta,
						Constant.BD_SUBACCOUNT, vMonto, vMoneda);
				itemcre.setDebitcredit(titemdefinition.getDebitocredito());
				itemcre.setConcept(this.concepto);
				itemcre.setExpirationdate(this.ttermaccount.getFvencimiento());	
				pFinancialRequest.addItem(itemcre);
			}

		}

		// The transaction runs through its constructor; no reference is kept.
		if (!pFinancialRequest.getItems().isEmpty())
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com
	 * .torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// The message being reversed identifies the block that its normal execution created.
		Taccountblokingfunds taccountblokingfunds = this.obtainObject(pDetail.getMessageidreverse());
		Taccountblokingfunds taccountblokingfundsVigente = this.obtainObjectVigente(taccountblokingfunds);

		if (taccountblokingfundsVigente.getEstatusbloqueo()
				.equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType()))
			throw new TorravioException("DPL054", "EL BLOQUEO YA FUE LEVANTADO", new Object[] {});

		if (taccountblokingfundsVigente.getEstatusbloqueo().equals(BlockedStatusTypes.REVERSADO.getType()))
			throw new TorravioException("DPL055", "EL BLOQUEO YA FUE REVERSADO", new Object[] {});

		// Any partial release leaves pending below the value, e.g. 500 blocked and 300 pending is
		// rejected; compareTo ignores scale, so 500 and 500.00 count as equal.
		if (taccountblokingfundsVigente.getValorbloqueo()
				.compareTo(taccountblokingfundsVigente.getMontopendiente()) != 0)
			throw new TorravioException("DPL056", "EL BLOQUEO YA REGISTRA LEVANTAMIENTOS", new Object[] {});

		// Only the status changes; the blocked and pending amounts stay as stored.
		taccountblokingfundsVigente.setEstatusbloqueo(BlockedStatusTypes.REVERSADO.getType());

		Helper.update(taccountblokingfundsVigente);

		return pDetail;
	}

	private Taccountblokingfunds obtainObject(String vMensaje) throws Exception {

		UtilHB utilHB =new UtilHB ();
		utilHB.setSentence(PermitTableBlocked.HQL_REVERSE);
        utilHB.setString("vnumeromensaje",vMensaje);
        
		Taccountblokingfunds taccountblokingfunds = (Taccountblokingfunds) utilHB.getObject();

		// No row for the message id means the block cannot be reversed, reported as DVI105.
		if (taccountblokingfunds == null)
			throw new TorravioException("DVI105", "EL BLOQUEO YA SE ENCUENTRA LEVANTADO O REVERSADO.",
					new Object[] {});

		return taccountblokingfunds;
	}

	private Taccountblokingfunds obtainObjectVigente(Taccountblokingfunds taccountblokingfunds) throws Exception {

		UtilHB utilHB =new UtilHB ();
		utilHB.setSentence(PermitTableBlocked.HQL_REVERSE_FIND_ACTIVE);
        
        utilHB.setString("vCuenta",taccountblokingfunds.getPk().getCcuenta());
        utilHB.setInteger("vSecuencia",taccountblokingfunds.getPk().getSbloqueofondos());
        utilHB.setInteger("vCompania",taccountblokingfunds.getPk().getCpersona_compania());
        // Restricts the lookup to the current row of the block.
        utilHB.setTimestamp("v_timestamp",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
		Taccountblokingfunds taccountblokingfundsVigente = (Taccountblokingfunds) utilHB.getObject();

		// Missing current row is reported as DPL053 before any status check.
		if (taccountblokingfundsVigente == null)
			throw new TorravioException("DPL053", "BLOQUEO NO LOCALIZADO.", new Object[] {});

		return taccountblokingfundsVigente;
	}

	private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest) throws Exception {

		UtilHB utilHB =new UtilHB ();
		utilHB.setSentence(PermitTableBlocked.HQL_ITEM);
        
        utilHB.setString("subsystem",pFinancialRequest.getSubsystem());
        utilHB.setString("transaction",pFinancialRequest.getTransaction());
        utilHB.setString("version",pFinancialRequest.getVersion());
        utilHB.setString("vConcepto",this.concepto);
        
		@SuppressWarnings("unchecked")
		List<Titemdefinition> listTitemdefinition = utilHB.getList(false);

		// Null and empty both end in DPL064, which reports the subsystem, transaction, version and
		// concept.
		if (listTitemdefinition == null || listTitemdefinition.isEmpty())
			throw new TorravioException("DPL064",
					"RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}", new Object[] {
							pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
							pFinancialRequest.getVersion(), this.concepto });

		return listTitemdefinition;
	}

	private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
		
		UtilHB utilHB = new UtilHB ();
		utilHB.setSentence(PermitTableBlocked.HQL_BALANCE);
		utilHB.setString("account",pAccount);
		utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setInteger("company",pCompany);
		// Partition is bound as a string and used as a lower bound in HQL_BALANCE.
		utilHB.setString("partition","299912");
		utilHB.setString("category",BalanceTypes.EFE_TERM.getCategory());
		utilHB.setReadonly(true);
		Object obj=utilHB.getObject();

		// max() yields null when no balance matches, which leads to DPL079 below.
		if (obj != null) {
			return(Integer)obj;

		}

		throw new TorravioException("DPL079", "DEPOSITO A PLAZO {0} NO TIENE CUOTA PARA BLOQUEAR", new Object[] {
				pAccount });

	}

	private Integer changeCondition(String vCuenta, String vCapital) throws Exception {
		String cuenta = null;
		Integer cantidad = 0;
		Object[] obj = null;
		ScrollableResults rs = null;
		
		// HASTA is bound as a date to the default expiry date, matching FHASTA in both native
		// statements.
		SQLQuery sqlQuery=Helper.getSession().createSQLQuery(SELECT_CUENTA);
		sqlQuery.setString("CUENTA",vCuenta);
		sqlQuery.setDate("HASTA",ApplicationDates.DEFAULT_EXPIRY_DATE);
		sqlQuery.setInteger("CPERSONACOMPANIA", RequestData.getDetail().getCompany());
		
		// Forward-only scroll reads just the first row; the finally block closes it even when
		// reading fails.
		rs = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);
		
		try {
			if (rs.next()) {
				obj = rs.get();
				cuenta = (String) obj[0];
			}
		} finally {
			rs.close();
		}

		if (cuenta != null) {

			String condicion = null;
			// Exactly "1" selects CONDICION_CAPITAL_INTERES; any other string selects
			// CONDICION_CAPITAL.
			if (vCapital.compareTo("1") == 0)
				condicion = PermitTableBlocked.CONDICION_CAPITAL_INTERES;
			else
				condicion = PermitTableBlocked.CONDICION_CAPITAL;
		
			SQLQuery sql=Helper.getSession().createSQLQuery(UPDATE_CONDICION);
			sql.setString("CONDICION",condicion);
			sql.setString("CUENTA", cuenta);
			sql.setDate("HASTA", ApplicationDates.DEFAULT_EXPIRY_DATE);
			sql.setInteger("CPERSONACOMPANIA", RequestData.getDetail().getCompany());
			
			// Number of updated rows; filldata ignores this return value.
			cantidad = sql.executeUpdate();

			return cantidad;
		}

		throw new TorravioException("DPL081",
				"LA CUENTA {0} NO EXISTE, NO SE PUEDE CAMBIAR LA CONDICION OPERATIVA", new Object[] { vCuenta });
	}
}
