package com.torravio.term.acco.renewal;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.AccountInstallment;
import com.torravio.common.ApplicationDates;
import com.torravio.common.FinancialInstallment;
import com.torravio.common.Helper;
import com.torravio.common.QuotaBean;
import com.torravio.common.QuotaCategoryBean;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.NumberCheck;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.acco.renewal.RenewalAccount;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.general.control.Frequences;
import com.torravio.general.secuence.AccountCode;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.Taccountcategoryrenewrate;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.TcategoriesratesaccountKey;
import com.torravio.hb.persistence.acco.TeffectivRateAccount;
import com.torravio.hb.persistence.acco.TeffectivRateAccountKey;
import com.torravio.hb.persistence.acco.Trenewaccount;
import com.torravio.hb.persistence.acco.TrenewaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.Trenewconditionstermaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.view.Taccountpignorationfunds;
import com.torravio.hb.persistence.acco.view.TaccountpignorationfundsKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.prod.Tproductratecategory;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.solicitude.helper.GetCategoryRates;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.TypesExoneration;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.BlockedFound;
import com.torravio.term.common.TermHelper;
import com.torravio.term.maintenance.ChangeCategoryPayment;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class AccountRenewal extends RenewalAccount {

	/**
	 * Set by getProcessAmountITF to the RENEWAL_ITF event; null after a failed tariff calculation.
	 */
	private Tsubsystemtransactionevent event = null;

	public List<Taccountcategoryrenewrate> lista = null;

	private Taccount taccount;

	/**
	 * ITF amount computed by verifyExoneration; read only when it returns true.
	 */
	private BigDecimal amountITF = Constant.BD_ZERO;

	/**
	 * Item definitions are filtered by transaction and by the concept of the pledged funds.
	 */
	private static final String HQL_ITEM = "from com.torravio.hb.persistence."
			+ "trans.Titemdefinition item where  item.pk.csubsistema = :subsystem "
			+ "and item.pk.ctransaccion = :transaction  "
			+ "and item.pk.versiontransaccion = :version and item.cconcepto=:vConcepto ";

	/**
	 * Current renewal rates per account and currency; the capital category is matched with LIKE.
	 */
	public static final String HQL_ACC_CAT_RNW = " from Taccountcategoryrenewrate ta "
			+ "where ta.pk.ccuenta = :vcuenta and " + "ta.pk.categoria_capital like :vcategoriaCapital and "
			+ "  ta.pk.fhasta = :vfhasta and " + "ta.pk.cpersona_compania = :vpersonaCompania and "
			+ "  ta.pk.cmoneda = :vmoneda ";

	/**
	 * Current renewal conditions of the previous account.
	 */
	public static final String HQL_ACC_COND_RNW = " from Trenewconditionstermaccount ta "
			+ "where ta.pk.ccuenta = :vcuenta and " + "ta.pk.cpersona_compania = :vcompania and "
			+ "  ta.pk.fhasta = :vfhasta ";

	public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, BigDecimal pAmountRenewal,
			Date pBeginingdate, // Nueva fecha de apertura
			Integer pSubaccount, // Numero de subcuenta
			BigDecimal pIncrease, // Incremento
			BigDecimal pDecrease, // Disminucion
			List<Taccountblokingfunds> pListTaccfunds, // Lista de fondos
														// bloqueados
			List<Taccountpignorationfunds> pLstTaccpignfund) throws Exception { // Lista
																				// de
																				// fondos
																				// pignorados
		this.taccount = pTaccount;
		BigDecimal vAmtSinReduct = pAmountRenewal;
		Boolean isDecreceITF = false;
		BigDecimal vvAmountITF = Constant.BD_ZERO;
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta());
		// verificamos si existe parametro para que mantenga mismo numero de
		// cuenta
		if (mantieneNumCuenta(pTaccount.getCgrupoproducto(), pTaccount.getCproducto())) {
			// Calculamos el numero de reniovaciones
			this.calculaNumRenovaciones(ttermaccount);
			// Both branches set the inherited accountnumber. They must run before super.process,
			// and getNewNumeroCuenta later returns that same value.
			this.asignaNumeroCuentaRenov(ttermaccount, pTaccount);
		} else {
			this.fillAccountNumber(pTaccount);
		}

		// copiamos tasas a la nueva cuenta
		boolean complratesacct = false;
		// The inherited newTaccount is read by verifyExoneration, generateNewTtermaccount and
		// every later step, so all of them must stay after this call. complratesacct is passed as
		// false here and only re-evaluated afterwards.
		super.process(pTaccount, pBeginingdate, AccountStatusTypes.ACTIVE.getStatus(), complratesacct,
				OperativeConditionsTypes.PRINTERDOCUMENT.getStatus());

		// verificamos si debe verificar el ITF
		isDecreceITF = this.verifyExoneration(pFinancialRequest, pIncrease, pAmountRenewal, vvAmountITF);
		if (isDecreceITF) {
			vvAmountITF = this.amountITF;
			pAmountRenewal = pAmountRenewal.subtract(vvAmountITF);
		}

		// Generamos la nueva cuenta a plazo con el nuevo monto y el numero de
		// renovacion
		Ttermaccount newTtermaccount = this.generateNewTtermaccount(pTaccount, pAmountRenewal);

		// verificamos si mantendra las tasas anteriores
		if (newTtermaccount.getMantienetasa() != null && newTtermaccount.getMantienetasa().compareTo("1") == 0) {
			// A maintained rate ("1") makes ejecutaRenovacion copy the previous account's category rates
			// instead of computing new ones.
			complratesacct = true;
		}

		// Verificamos la presencia de condiciones de renovacion para la cuenta
		// seleccionada
		TorravioLogger.getLogger().debug("dev: leyendo condiciones de renovacion");
		Trenewconditionstermaccount renewalConditions = this.getAccountConditions(pTaccount.getPk().getCcuenta(),
				pTaccount.getPk().getCpersona_compania());

		if (renewalConditions != null) {
			TorravioLogger.getLogger().debug("dev: seteando nuevas condiciones de renovacion");
			// The renewal conditions replace the cloned terms. This must happen before ejecutaRenovacion,
			// because the tariff lookup in completeProductCategoryRates depends on the plazo and
			// the installment table depends on the frequencies.
			newTtermaccount.setPlazo(renewalConditions.getPlazo());
			newTtermaccount.setTasavariable(renewalConditions.getTasavariable());
			newTtermaccount.setTasareajustable(renewalConditions.getTasareajustable());
			newTtermaccount.setCfrecuencia_reajuste(renewalConditions.getCfrecuencia_reajuste());
			newTtermaccount.setCtipocuota(renewalConditions.getCtipocuota());
			if (renewalConditions.getCtipocuota() == null) {
				// A null installment type in the conditions keeps the type of the previous term
				// account.
				newTtermaccount.setCtipocuota(ttermaccount.getCtipocuota());
			}
			newTtermaccount.setDiadepago(renewalConditions.getDiadepago());
			newTtermaccount.setCfrecuencia_capital(renewalConditions.getCfrecuencia_capital());
			newTtermaccount.setCfrecuencia_interes(renewalConditions.getCfrecuencia_interes());
			newTtermaccount.setNumerocuotascapital(renewalConditions.getNumerocuotascapital());
			newTtermaccount.setNumerocuoasinteres(renewalConditions.getNumerocuoasinteres());
			newTtermaccount.setCbasecalculo(renewalConditions.getCbasecalculo());
		} else {
			// Si no existe condiciones busco si existes parametro global de
			// dias para renovacion
			TsystemparametercompanyKey key = new TsystemparametercompanyKey(this.taccount.getPk()
					.getCpersona_compania(), "RENOVATIONDAYS", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			if (key != null) {
				Tsystemparametercompany parameter = (Tsystemparametercompany) Helper.getBean(
						Tsystemparametercompany.class, key);
				// Si existe parametro y existe el valor del mismo lo seteo a la
				// cuenta
				if (parameter != null) {
					if (parameter.getValornumerico() != null) {
						// Without renewal conditions and without this parameter, the new account
						// keeps the term and frequencies cloned from the previous account.
						newTtermaccount.setPlazo(parameter.getValornumerico().intValue());
						// Seteamos las frecuencias al vencimiento para que los
						// intereses no afecten las tasas
						newTtermaccount.setCfrecuencia_capital(Frequences.VENCIMIENTO.getCode());
						newTtermaccount.setCfrecuencia_interes(Frequences.VENCIMIENTO.getCode());
						newTtermaccount.setCfrecuencia_reajuste(Frequences.VENCIMIENTO.getCode());
					}
				}
			}
		}
		// Instanciando y ejecutando metodo para determinar si obtencion de
		// mantienetasas y manejo para categoria de interés
		this.ejecutaRenovacion(complratesacct, renewalConditions, pAmountRenewal, newTtermaccount, pTaccount,
				pFinancialRequest, pBeginingdate, vAmtSinReduct, isDecreceITF, vvAmountITF, pIncrease, pDecrease,
				pListTaccfunds, pLstTaccpignfund);
	}

	/**
	 * Método para obtener si se mantiene o no las tasas y completar la
	 * renovación de la cuenta.
	 * 
	 * @param complratesacct
	 *            'True: mantenemos las tasas' o 'False: no las mantenemos'
	 * @param renewalConditions
	 *            Condiciones (parametros)de renovacion
	 * @param pAmountRenewal
	 *            Nuevo monto a renovar
	 * @param newTtermaccount
	 * @param pTaccount
	 * @param pFinancialRequest
	 * @param pBeginingdate
	 *            Nueva fecha de apertura
	 * @param vAmtSinReduct
	 * @param isDecreceITF
	 *            Bandera que determina si se debe debitar el ITF
	 * @param vvAmountITF
	 *            Monto ITF
	 * @param pIncrease
	 *            Incremento del monto
	 * @param pDecrease
	 *            Por si baja el monto
	 * @param pListTaccfunds
	 *            Por si tiene recibos pendientes de pagar (fondos bloqueados)
	 * @param pLstTaccpignfund
	 *            Por si pignoro la cuenta (fondos pignorados)
	 * @throws Exception
	 */
	public void ejecutaRenovacion(boolean complratesacct, Trenewconditionstermaccount renewalConditions,
			BigDecimal pAmountRenewal, Ttermaccount newTtermaccount, Taccount pTaccount,
			FinancialRequest pFinancialRequest, Date pBeginingdate, BigDecimal vAmtSinReduct, Boolean isDecreceITF,
			BigDecimal vvAmountITF, BigDecimal pIncrease, BigDecimal pDecrease, List<Taccountblokingfunds> pListTaccfunds,
			List<Taccountpignorationfunds> pLstTaccpignfund) throws Exception {
		// Rates are saved first because every rate method refreshes lTacountingdateacount, and
		// generateInstallment reads that list to build the installment table.
		if (!complratesacct) {
			if (renewalConditions == null) {
				// Generamos las nuevas tasas
				this.completeProductCategoryRates(pAmountRenewal, newTtermaccount);
			} else {
				TorravioLogger.getLogger().debug("dev: seteando tasas nuevas de renovacion");
				// Generamos las nuevas tasas usando las etasas establecidas en
				// el acuerdo de variacion
				this.completeProductCategoryRatesBySpecificConditions(pTaccount.getCuentaanterior(), newTtermaccount);
			}
		} else {
			// Obtenemos la categoría de la cuenta anterior y la colocamos en la
			// nueva.
			this.copyProductCategoryRates(pTaccount.getCuentaanterior(), newTtermaccount);
		}
		// Generamos los intereses y capital de acuerdo a la nueva cuenta
		// aperturada
		this.generateInstallment(pFinancialRequest, newTtermaccount, pBeginingdate);

		// Debitamos fondos de la cuenta activa
		this.debitFunds(pFinancialRequest, pTaccount, vAmtSinReduct);

		// Si la cuenta anterior no posee la exoneracion del ITF procedemos a
		// debitar el ITF
		if (isDecreceITF) {
			// ITF posting is built on this.event, which was set during verifyExoneration.
			this.processDebitAccount(pFinancialRequest, vvAmountITF);
		}
		// Registramos la relacion entre la cuenta nueva y la anterior
		this.generateRenewalAccount(newTtermaccount, pTaccount, pIncrease, pDecrease);

		// Si se poseen fondos bloqueados en la cuenta se procede a bloquear la
		// nueva cuenta creada
		this.processLocked(pListTaccfunds, pFinancialRequest);

		// Si la cuenta estaba pignorada la corrida final genera la pignoracion
		// de la nueva cuenta aperturada
		this.processPawned(pLstTaccpignfund, pFinancialRequest, newTtermaccount, pTaccount);
	}

	/**
	 * Copia las tasas por categoria de la cuenta anterior a la nueva cuenta.
	 * 
	 * @param cuentaanterior
	 *            : numero de la cuenta anterior
	 * @param newTtermaccount
	 *            : entidad con los valores de las creacion de la nueva cuenta a
	 *            renovar
	 */
	private void copyProductCategoryRates(String cuentaanterior, Ttermaccount newTtermaccount) throws Exception {
		Taccount taccount = super.newTaccount;
		List<Tcategoriesratesaccount> lcategoryRates = FinancialHelper.getInstance().getListTcategoriesratesaccount(
				newTtermaccount.getPk().getCpersona_compania(), cuentaanterior);

		for (Tcategoriesratesaccount taccountCategory : lcategoryRates) {
			BigDecimal baserate = taccountCategory.getTasabase();
			// The copied rate is keyed to the new account and currency, with the open-ended expiry
			// timestamp. The category, balance group and referential rate are taken from the
			// previous row.
			TcategoriesratesaccountKey key = new TcategoriesratesaccountKey(taccount.getPk().getCcuenta(),
					taccountCategory.getPk().getCategoria_capital(),
					taccountCategory.getPk().getCgrupobalance_capital(), taccountCategory.getPk().getCategoria(),
					taccountCategory.getPk().getCgrupobalance(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
					taccount.getPk().getCpersona_compania(), taccountCategory.getPk().getCtasareferencial(),
					taccount.getCmoneda());
			String operator = taccountCategory.getRelacionmatematica();
			BigDecimal margin = taccountCategory.getMargen();
			BigDecimal rate = taccountCategory.getTasa();
			Tcategoriesratesaccount tcatratesacc = new Tcategoriesratesaccount(key, ApplicationDates.getDBTimestamp(),
					baserate, operator, margin, rate);
			tcatratesacc.setTasaefectiva(taccountCategory.getTasaefectiva());
			tcatratesacc.setTasainternaretorno(taccountCategory.getTasainternaretorno());
			Helper.saveOrUpdate(tcatratesacc);

			// The list is re-read after each save, so after the loop it holds every copied
			// category rate of the new account. The term account's effective rate ends up as the
			// one computed for the last category.
			lTacountingdateacount = FinancialHelper.getInstance().getListTcategoriesratesaccount(
					tcatratesacc.getPk().getCpersona_compania(), tcatratesacc.getPk().getCcuenta());
			
			BigDecimal effectiveRate = this.getEffectiveRate(newTtermaccount, tcatratesacc.getTasa());
			newTtermaccount.setTasaefectiva(effectiveRate);
		}
	}

	/**
	 * Verifica si el tipo de exoneracion de la cuenta actual es diferente a
	 * exonerado y que el incremento sea mayor a 0(cero). Retornamos True para
	 * verificar el ITF
	 * 
	 */
	public boolean verifyExoneration(FinancialRequest pFinancialRequest, BigDecimal pIncrease,
			BigDecimal pAmountRenewal, BigDecimal vvAmountITF) throws Exception {
		Boolean respuesta = false;
		// A null exemption indicator, or an EXONERATE indicator, means no ITF is charged. The
		// charge also applies only when the increase is positive, and it is computed on the
		// increase alone, not on the whole renewal amount.
		if (newTaccount.getCindicadoroperacionexenta() != null
				&& newTaccount.getCindicadoroperacionexenta().compareTo(TypesExoneration.EXONERATE.getType()) != 0) {
			if (pIncrease.compareTo(Constant.BD_ZERO) > 0) {

				BigDecimal auxiliar = this.getProcessAmountITF(pFinancialRequest.getChannel(), pIncrease);
				this.amountITF = auxiliar;
				if (auxiliar.compareTo(Constant.BD_ZERO) > 0) {
					// The ITF is debited only when the tariff produced a positive amount. Because
					// the tariff succeeded, this.event has been set, and processDebitAccount
					// depends on that.
					respuesta = true;
				}
			}
		}

		return respuesta;
	}

	/**
	 * Este método se encarga de procesar los fondos bloqueados que existen en
	 * una cuenta y replicarlos para la nueva cuenta aperturada
	 * 
	 * @param pListTaccblokfund
	 *            Fondos bloqueados
	 * @param pFinancialRequest
	 *            Request del proceso
	 * @throws Exception
	 */
	private void processLocked(List<Taccountblokingfunds> pListTaccblokfund, FinancialRequest pFinancialRequest)
			throws Exception {
		// A null list means there are no blocked funds; an empty list likewise does nothing.
		if (pListTaccblokfund == null) {
			return;
		}
		// Sequences for the replicated blocks start at 1. The old pending amount is passed as both
		// amount arguments.
		Integer vSecuence = 0;
		BlockedFound blockedFound;
		for (Taccountblokingfunds taccountblokingfundsOld : pListTaccblokfund) {
			blockedFound = new BlockedFound(pFinancialRequest, this.newTaccount, taccountblokingfundsOld
					.getCconcepto(), taccountblokingfundsOld.getMontopendiente(), taccountblokingfundsOld
					.getMontopendiente(), taccountblokingfundsOld.getCsucursal(), taccountblokingfundsOld.getCoficina(),
					taccountblokingfundsOld.getCusuario(), ++vSecuence);

			blockedFound.process();
		}
	}

	/**
	 * Este metodo genera la pignoracion de la nueva cuenta aperturada
	 * 
	 * @param pListTaccpignfund
	 * @param pFinancialRequest
	 * @param newTtermaccount
	 * @param pTaccount
	 * @throws Exception
	 */
	private void processPawned(List<Taccountpignorationfunds> pListTaccpignfund, FinancialRequest pFinancialRequest,
			Ttermaccount newTtermaccount, Taccount pTaccount) throws Exception {
		AccountBalances accountbalances = null;

		// Without pledged funds, the request is left as debitFunds or the ITF posting set it.
		if (pListTaccpignfund == null) {
			return;
		}
		Tsubsystemtransactionevent eventAux = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				this.newTaccount.getCsubsistema(), EventTypes.PAWNED.getEvent(),
				this.newTaccount.getPk().getCpersona_compania());
		// The request is switched to the pledge event's transaction. Each pledged fund then posts
		// its own transaction, because addItemRequestPawned clears the items again.
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(eventAux.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(eventAux.getCtransaccion());
		pFinancialRequest.setVersion(eventAux.getVersiontransaccion());
		accountbalances = new AccountBalances(this.newTaccount, FormatDates.getDefaultExpiryDate());

		// The capital balance of the new account is looked up by category and the number of
		// capital installments. Its subaccount is used for the pledge debit.
		Tbalance tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(
				BalanceTypes.EFE_TERM.getCategory(), newTtermaccount.getNumerocuotascapital(), Integer.valueOf(0),
				pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
		Integer vSecuence = 0;
		for (Taccountpignorationfunds taccountpignorationfundsOld : pListTaccpignfund) {
			// Pledge sequences restart at 1 for the new account.
			vSecuence = vSecuence + 1;

			Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(
					RequestData.getDetail().getCompany(), 0);

			TaccountpignorationfundsKey taccpignfundKey = new TaccountpignorationfundsKey(this.newTaccount.getPk()
					.getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.newTaccount.getPk()
					.getCpersona_compania(), vSecuence);
			Taccountpignorationfunds taccpigfunds = new Taccountpignorationfunds(taccpignfundKey, ApplicationDates
					.getDBTimestamp());
			taccpigfunds.setCconcepto(taccountpignorationfundsOld.getCconcepto());
			taccpigfunds.setCoficina(taccountpignorationfundsOld.getCoficina());
			taccpigfunds.setCsucursal(taccountpignorationfundsOld.getCsucursal());
			taccpigfunds.setCusuario(taccountpignorationfundsOld.getCusuario());
			taccpigfunds.setEstatuspignoracion("ING");
			taccpigfunds.setFcontable(vFecha.getFcontable());
			taccpigfunds.setMontoliberado(Constant.BD_ZERO);
			taccpigfunds.setMontopendiente(taccountpignorationfundsOld.getMontopendiente());
			taccpigfunds.setNumeromensaje(pFinancialRequest.getMessageId());
			// The pending amount of the old pledge becomes both the pledged value and the pending
			// amount. The released amount starts at zero.
			taccpigfunds.setValorpignoracion(taccountpignorationfundsOld.getMontopendiente());

			Helper.save(taccpigfunds);
			this.addItemRequestPawned(pFinancialRequest, taccountpignorationfundsOld.getMontopendiente(), tbalance,
					newTtermaccount, taccpigfunds.getCconcepto());
		}
	}

	/**
	 * Este método agrega los Items necesarios para generar la relacion entre la
	 * cuenta y los fondos pignorados
	 * 
	 * @param pFinancialRequest
	 *            Request del proceso
	 * @param pVAmount
	 *            Monto a procesar
	 * @param pTbalance
	 *            Categoria
	 * @param newTtermaccount
	 *            Cuenta nueva
	 * @param vConcepto
	 *            Concepto de los fondos pignorados
	 * @throws Exception
	 */
	private void addItemRequestPawned(FinancialRequest pFinancialRequest, BigDecimal pVAmount, Tbalance pTbalance,
			Ttermaccount newTtermaccount, String vConcepto) throws Exception {

		pFinancialRequest.cleanItems();
		List<Titemdefinition> lstItemdef = this.obteinTitemdefinition(pFinancialRequest, vConcepto);
		for (Titemdefinition titemdefinition : lstItemdef) {
			// Debit items go to the capital balance subaccount and are flagged repeating; credit
			// items use the default subaccount. Both carry the new maturity date.
			if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
				ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(),
						this.newTaccount.getPk().getCpersona_compania(), this.newTaccount.getPk().getCcuenta(),
						pTbalance.getPk().getSubcuenta(), pVAmount, this.newTaccount.getCmoneda());
				itemdeb.setRepeating(true);
				itemdeb.setExpirationdate(newTtermaccount.getFvencimiento());
				pFinancialRequest.addItem(itemdeb);
			} else {
				ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(),
						this.newTaccount.getPk().getCpersona_compania(), this.newTaccount.getPk().getCcuenta(),
						Constant.BD_SUBACCOUNT, pVAmount, this.newTaccount.getCmoneda());
				itemcre.setExpirationdate(newTtermaccount.getFvencimiento());
				pFinancialRequest.addItem(itemcre);
			}
		}
		// No transaction is posted when no items were added.
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setDescription("PROCESO BATCH");
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
					.getBalanceData());
		}
	}

	/**
	 * Este método me obtiene las definicion de los items con los que se deborá
	 * pignorar la nueva cuenta creada
	 * 
	 * @param pFinancialRequest
	 *            Request del proceso de renovación
	 * @param vConcepto
	 *            Concepto de los fondos pignorados en la cuenta anterior
	 * @return Lista de definiciones de Items
	 * @throws Exception
	 */
	private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest, String vConcepto)
			throws Exception {
		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(HQL_ITEM);
		utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
		utilHB.setString("transaction", pFinancialRequest.getTransaction());
		utilHB.setString("version", pFinancialRequest.getVersion());
		utilHB.setString("vConcepto", vConcepto);
		List<Titemdefinition> lstItemdef = utilHB.getList(false);

		// A concept with no item definitions for the current transaction stops the renewal with
		// DPL064.
		if (lstItemdef == null || lstItemdef.isEmpty()) {
			throw new TorravioException("DPL064",
					"RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}", new Object[] {
							pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
							pFinancialRequest.getVersion(), vConcepto });
		}

		return lstItemdef;
	}

	/**
	 * Obtenemos el monto del impuesto de acuerdo al canal
	 * 
	 * @param pChannel
	 *            canal transacional
	 * @param vAmountTotal
	 *            monto total de renovacion
	 * @return Monto ITF 0: si llega una excepcion
	 */
	private BigDecimal getProcessAmountITF(String pChannel, BigDecimal vAmountTotal) throws Exception {
		BigDecimal vAmout = Constant.BD_ZERO;
		try {
			this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(this.newTaccount.getCsubsistema(),
					EventTypes.RENEWAL_ITF.getEvent(), super.newTaccount.getPk().getCpersona_compania());
			Tariff rate = new Tariff(super.newTaccount.getPk().getCpersona_compania(), super.newTaccount
					.getCgrupoproducto(), super.newTaccount.getCproducto(), super.newTaccount.getCestatuscuenta(),
					super.newTaccount.getCmoneda(), this.event.getCsubsistema_transaccion(), this.event
							.getCtransaccion(), this.event.getVersiontransaccion(), this.event.getRubro(), pChannel,
					vAmountTotal);
			vAmout = rate.calculate();
		} catch (Exception e) {
			this.event = null;
			vAmout = Constant.BD_ZERO;
		}
		return vAmout;
	}

	/**
	 * Se procede a debitar el impuesto ITF de la nueva cuenta
	 * 
	 * @param pFinancialRequest
	 * @param pVAmountITF
	 * @throws Exception
	 */
	public void processDebitAccount(FinancialRequest pFinancialRequest, BigDecimal pVAmountITF) throws Exception {
		pFinancialRequest.cleanItems();
		// this.event must hold the RENEWAL_ITF event set by getProcessAmountITF.
		Transaction transaction = new Transaction(this.event.getCsubsistema_transaccion(), this.event.getCtransaccion(),
				this.event.getVersiontransaccion());
		Titemdefinition titemdefRubro = transaction.getTitemdefinition(this.event.getRubro());
		pFinancialRequest.setSubsystem(this.event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(this.event.getCtransaccion());
		pFinancialRequest.setVersion(this.event.getVersiontransaccion());
		this.addItemRequest(pFinancialRequest, titemdefRubro, pVAmountITF);
	}

	/**
	 * Agrega los items de debito y credito del ITF y ejecuta la transaccion
	 * 
	 * @param pFinancialRequest
	 * @param pTitemdefinition
	 * @param pVAmountITF
	 * @throws Exception
	 */
	private void addItemRequest(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition,
			BigDecimal pVAmountITF) throws Exception {

		pFinancialRequest.cleanItems();
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.newTaccount.getPk()
				.getCpersona_compania(), this.newTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pVAmountITF,
				this.newTaccount.getCmoneda());
		pFinancialRequest.addItem(itemdeb);
		// The ITF debit and its paired credit are both posted on the new account's default
		// subaccount.
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), super.newTaccount.getPk()
				.getCpersona_compania(), super.newTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pVAmountITF,
				super.newTaccount.getCmoneda());
		pFinancialRequest.addItem(itemcre);
		if (!pFinancialRequest.getItems().isEmpty()) {
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
					.getBalanceData());
		}
	}

	/**
	 * Este método crea la nueva cuenta a plazo a partir de la anterior, con el
	 * nuevo monto y el siguiente numero de renovacion.
	 * 
	 * @param pTaccount
	 *            Cuenta
	 * @param pAmount
	 *            Monto
	 */
	public Ttermaccount generateNewTtermaccount(Taccount pTaccount, BigDecimal pAmount) throws Exception {
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
				pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());

		// The clone keeps every term of the previous account. Only the account number, amount,
		// transfer amount and renewal number change here.
		Ttermaccount newTtermaccount = (Ttermaccount) ttermaccount.cloneMe();
		newTtermaccount.getPk().setCcuenta(this.newTaccount.getPk().getCcuenta());
		newTtermaccount.setMonto(pAmount);
		newTtermaccount.setMontotransferencias(pAmount);

		// Añadimos el numero de renovacion
		if (newTtermaccount.getNumerorenovacion() == null) {
			// A first renewal is numbered 1, and later ones add one, so renewal 2 becomes 3.
			newTtermaccount.setNumerorenovacion(1);
		} else {
			newTtermaccount.setNumerorenovacion(newTtermaccount.getNumerorenovacion() + 1);
		}

		return newTtermaccount;
	}

	/**
	 * Este método se encarga de realizar el debito de fondos de la cuenta
	 * activa.
	 * 
	 * @param pFinancialRequest
	 *            Request del proceso
	 * @param pTaccount
	 *            Entidad de la cuenta activa
	 * @param pAmount
	 *            Valor a debitar
	 */
	private void debitFunds(FinancialRequest pFinancialRequest, Taccount pTaccount, BigDecimal pAmount)
			throws Exception {
		String termcode = null;

		// obtenemos la transaccion para el capital
		Tsubsystemtransactionevent eventSubsystemId = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				pTaccount.getCsubsistema(), ProcessTypes.RENEWAL.getProcess(),
				pTaccount.getPk().getCpersona_compania());
		// The renewal posting cannot be built without the RENEWAL event, so its absence aborts
		// with SOL006.
		if (eventSubsystemId == null) {
			throw new TorravioException("SOL006",
					"TRANSACCION DE CONTABILIZACION DE CUOTAS NO DEFINIDA EN TSUBSISTEMAEVENTOSID. SUB {0} - EVENTO {1} ",
					new Object[] { pTaccount.getCsubsistema(), ProcessTypes.RENEWAL.getProcess() });
		}
		// Cambiamos la categoria de la cuenta CAJACAPITAL para renovacion
		ChangeCategoryPayment changeCategoryPayment = new ChangeCategoryPayment();
		// This call receives the same request. The subsystem, transaction, version and item list
		// are set only after it returns.
		changeCategoryPayment.process(pTaccount.getPk().getCcuenta(), pFinancialRequest.getCompany(),
				pFinancialRequest, Constant.BD_ZERO, Constant.BD_ZERO);

		pFinancialRequest.setSubsystem(eventSubsystemId.getPk().getCsubsistema());
		pFinancialRequest.setTransaction(eventSubsystemId.getCtransaccion());
		pFinancialRequest.setVersion(eventSubsystemId.getVersiontransaccion());
		pFinancialRequest.cleanItems();

		// Debitamos el total de fondos de la cuenta activa
		Transaction transaction = new Transaction(eventSubsystemId.getPk().getCsubsistema(), eventSubsystemId
				.getCtransaccion(), eventSubsystemId.getVersiontransaccion());
		// Item definition 1 carries the capital debit on the active account; its paired item, when
		// present, credits the new account with the same amount.
		Titemdefinition titemdefinition = transaction.getTitemdefinition(Integer.valueOf(1));
		ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk()
				.getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount, pTaccount
				.getCmoneda());
		pFinancialRequest.addItem(itemdeb);
		AccountBalances accountbalances = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		BalanceList<Tbalance> balanceList = accountbalances.getTbalances().getBalanceByCategory(
				BalanceTypes.EFE_TERM.getCategory());
		// When several capital balances exist, the term code of the last one is used. If none
		// exist, the term code stays null.
		for (Tbalance tbalance : balanceList) {
			termcode = tbalance.getCodigoplazo();
		}
		itemdeb.setTermcode(termcode);
		// Abonamos a la nueva cuenta
		if (titemdefinition.getRubro_par() != null) {
			ItemRequest itemcre = new ItemRequest(titemdefinition.getRubro_par(), this.newTaccount.getPk()
					.getCpersona_compania(), this.newTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pAmount,
					this.newTaccount.getCmoneda());
			pFinancialRequest.addItem(itemcre);
		}
		new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
				.getBalanceData());
	}

	/**
	 * Este método se encarga de realizar la administración de las cuotas y sus
	 * fechas de pago.
	 * 
	 * @param pFinancialRequest
	 *            Request principal
	 * @param pTtermaccount :
	 *            Cuenta a plazo nueva
	 * @param pBeginingdate :
	 *            Nueva fecha de apertura
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private void generateInstallment(FinancialRequest pFinancialRequest, Ttermaccount pTtermaccount, Date pBeginingdate)
			throws Exception {
		// Obtenemos las tasas de la nueva cuenta creada para hacer los retuns
		// (Es el objetivo del método completeProductCategoryRates(...) )
		List<Tcategoriesratesaccount> lTcatratesacc;
		lTcatratesacc = super.lTacountingdateacount;

		BigDecimal pPrincipal = pTtermaccount.getMonto();
		Integer pTerm = pTtermaccount.getPlazo();
		Integer pQuotasQuantity = pTtermaccount.getNumerocuoasinteres();
		Integer pCapitalFrequency = pTtermaccount.getCfrecuencia_capital();
		Integer pIntrestFrequency = pTtermaccount.getCfrecuencia_interes();
		String pInstallmentType = pTtermaccount.getCtipocuota();
		String pCalculationBase = pTtermaccount.getCbasecalculo();
		Date pGerInstDate = pBeginingdate;
		Integer pDiaPago = null;
		// A payment day is passed only when the interest frequency is non-zero.
		if (pTtermaccount.getCfrecuencia_interes() != 0) {
			pDiaPago = pTtermaccount.getDiadepago();
		}
		AccountInstallment accoinstallment = new AccountInstallment(super.newTaccount, lTcatratesacc, pPrincipal,
				pTerm, pQuotasQuantity, pCapitalFrequency, pIntrestFrequency, pInstallmentType, pCalculationBase,
				pGerInstDate, pDiaPago);
		try {
			accoinstallment.generate();
			// Seteamos la nueva fecha de vencimiento de la nueva cuenta
			// guardando el valor de acuerdo a la amortización
			pTtermaccount.setFvencimiento(accoinstallment.getInstallmentTable().getEndpaydate());
			pTtermaccount.setPlazo(accoinstallment.getInstallmentTable().getTotaldays());
			Helper.saveOrUpdate(pTtermaccount);

			List<QuotaBean> lQuotaBean = accoinstallment.getInstallmentTable().getQuotasBean();
			List<QuotaCategoryBean> lQuotaCatBean = accoinstallment.getInstallmentTable().getQuotaCategoryBean();

			FinancialInstallment finInstallment = new FinancialInstallment();
			finInstallment.processByAccount(super.newTaccount, "BALANCERECORD", pFinancialRequest, lQuotaBean,
					lQuotaCatBean, pGerInstDate);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Genera el numero de la nueva cuenta con su digito verificador.
	 * 
	 * @param pTaccount
	 * @throws Exception
	 */
	public void fillAccountNumber(Taccount pTaccount) throws Exception {
		AccountCode accountCode = new AccountCode(pTaccount.getPk().getCpersona_compania(), pTaccount.getCsubsistema(),
				pTaccount.getCgrupoproducto(), pTaccount.getCproducto(), pTaccount.getCtipobanca(), pTaccount
						.getCtiposegmento(), pTaccount.getCsucursal_apertura(), pTaccount.getCoficinaexterna());

		accountCode.setMoneda(pTaccount.getCmoneda());

		int check = 0;

		do {
			this.accountnumber = accountCode.generateAccountCode();
			TsystemparametercompanyKey tsysparamcompKey = new TsystemparametercompanyKey(pTaccount.getPk()
					.getCpersona_compania(), "NOTVERIFYCHECKDIGIT", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany tsysparamcomp = (Tsystemparametercompany) Helper.getSession().get(
					Tsystemparametercompany.class, tsysparamcompKey);
			if (tsysparamcomp != null && tsysparamcomp.getValortexto() != null
					&& tsysparamcomp.getValortexto().equals("1")) {
				break;
			}
			NumberCheck nCh = new NumberCheck(this.accountnumber);
			check = nCh.getVerifierDigit();
		} while (check > 9);

		// The check digit is appended only when it is non-zero. With base "123456" and check 7 the
		// number becomes "1234567"; with check 0 it stays "123456". When NOTVERIFYCHECKDIGIT is
		// "1" the loop breaks before check is computed, so check stays 0 and no digit is added.
		this.accountnumber += "" + ((check == 0) ? "" : Integer.valueOf(check));

		this.accountnumber = this.verifyAccountNumber(this.accountnumber, pTaccount.getPk().getCpersona_compania());
	}

	/**
	 * Método para verificar si aplica la configuracion global para eliminar el
	 * cero a la izquierda del numero de cuenta.
	 * 
	 * @param accountnumber
	 * @param pcompany
	 * @return String accuntnumber con el cero a la izquierda o sin el
	 */

	private String verifyAccountNumber(String accountnumber, Integer pcompany) {
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(pcompany, "DELETEZEROFORACCOUNT",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(
				Tsystemparametercompany.class, key);
		if (tsystemparametercompany != null) {
			if (tsystemparametercompany.getValortexto() != null) {
				if (tsystemparametercompany.getValortexto().compareTo("1") == 0) {
					char character = accountnumber.charAt(0);
					if (character == '0') {
						// Only one leading zero is removed: "0012" becomes "012".
						accountnumber = accountnumber.substring(1, accountnumber.length());
					}
				}
			}
		}
		return accountnumber;
	}

	/**
	 * Este método se encarga de crear la relación entre la cuenta nueva y
	 * antigua con el monto, incremento y disminucion de la renovacion
	 * 
	 * @param ttermaccount <Ttermaccount>
	 *            : Entidad de cuenta a plazo de la nueva cuenta
	 * @param taccount <Taccount>
	 *            : Entidad de la cuenta anterior
	 */
	public void generateRenewalAccount(Ttermaccount ttermaccount, Taccount taccount, BigDecimal pIncrease,
			BigDecimal pDecrease) throws Exception {
		// The renewal record links the new account to the previous account number, with the
		// open-ended expiry timestamp.
		TrenewaccountKey trenewaccountKey = new TrenewaccountKey(this.newTaccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania(), taccount.getPk()
						.getCcuenta());
		Trenewaccount trenewaccount = new Trenewaccount(trenewaccountKey, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				ttermaccount.getMonto());
		trenewaccount.setCmoneda(taccount.getCmoneda());
		trenewaccount.setFdesde(ApplicationDates.getDBTimestamp());
		// Increase and decrease are stored as received, alongside the renewed amount.
		trenewaccount.setMontoincremento(pIncrease);
		trenewaccount.setMontodisminucion(pDecrease);
		trenewaccount.setFreprogramacion(ApplicationDates.getDBDate());
		Helper.save(trenewaccount);
	}

	public String getNewNumeroCuenta() {
		return super.accountnumber;
	}

	/**
	 * Buscamos las tasas por categoria de la tabla TacccountCategoryRenewRate
	 * establecidas para la renovacion
	 * 
	 * @param pcuenta
	 *            cuenta a plazo
	 * @param pcategoriaCapital
	 *            capital
	 * @param pcompania
	 *            compania
	 * @param pcmoneda
	 *            moneda
	 * @return List<Taccountcategoryrenewrate>
	 * @throws Exception
	 */
	public List<Taccountcategoryrenewrate> getAccountCategory(String pcuenta, String pcategoriaCapital,
			Integer pcompania, String pcmoneda) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACC_CAT_RNW);
		utilHB.setString("vcuenta", pcuenta);
		utilHB.setString("vcategoriaCapital", pcategoriaCapital);
		// The open-ended expiry timestamp selects only the current rows.
		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("vpersonaCompania", pcompania);
		utilHB.setString("vmoneda", pcmoneda);
		utilHB.setReadonly(true);
		// The result is also kept in the public lista field.
		this.lista = utilHB.getList(false);

		return this.lista;
	}

	/**
	 * Obtenemos las condiciones de renovacion vigentes de la tabla
	 * TrenewconditionstermAccount
	 * 
	 * @param pcuenta
	 *            cuenta a plazo
	 * @param pcompania
	 *            compania
	 * @return Trenewconditionstermaccount
	 * @throws Exception
	 */
	public Trenewconditionstermaccount getAccountConditions(String pcuenta, Integer pcompania) throws Exception {
		Trenewconditionstermaccount auxRenew = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACC_COND_RNW);
		utilHB.setString("vcuenta", pcuenta);
		utilHB.setInteger("vcompania", pcompania);
		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		List<Trenewconditionstermaccount> lista = utilHB.getList(false);

		// If several current conditions exist, only the first row returned is used. An empty
		// result yields null.
		if (!lista.isEmpty()) {
			auxRenew = (Trenewconditionstermaccount) lista.get(0);
		}

		return auxRenew;
	}

	/**
	 * Define tasas para la nueva cuenta y la reconfigura. Solo considerando las
	 * tasas espcificadas en el acuerdo de variacion.
	 * 
	 * @param cuentaanterior
	 *            : numero de la cuenta anterior
	 * @param newTtermaccount
	 *            : entidad con los valores de las creacion de la nueva cuenta a
	 *            renovar
	 */
	private void completeProductCategoryRatesBySpecificConditions(String cuentaanterior, Ttermaccount newTtermaccount)
			throws Exception {
		Taccount taccount = super.newTaccount;

		// obtenemos datos anteriores en este punto
		List<Taccountcategoryrenewrate> lcategoryRates = getAccountCategory(cuentaanterior, "%", taccount.getPk()
				.getCpersona_compania(), taccount.getCmoneda());
		for (Taccountcategoryrenewrate taccountCategory : lcategoryRates) {
			BigDecimal baserate = taccountCategory.getTasabase();
			TcategoriesratesaccountKey key = new TcategoriesratesaccountKey(taccount.getPk().getCcuenta(),
					taccountCategory.getPk().getCategoria_capital(), taccountCategory.getPk()
							.getCgrupobalance_capital(), taccountCategory.getPk().getCategoria(), taccountCategory
							.getPk().getCgrupobalance(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk()
							.getCpersona_compania(), taccountCategory.getPk().getCtasareferencial(), taccount
							.getCmoneda());
			String operator = taccountCategory.getRelacionmatematica();
			BigDecimal margin = taccountCategory.getMargen();
			BigDecimal rate = Constant.BD_ZERO;
			if (operator.compareTo("+") == 0) {
				rate = baserate.add(margin);
			} else if (operator.compareTo("-") == 0) {
				rate = baserate.subtract(margin);
			} else if (operator.compareTo("%") == 0) {
				// "%" applies the margin as a percentage of the base rate. The result has 4
				// decimals and rounding mode 6 (half even), so base 8 with margin 50 gives 4.0000.
				// Any other operator leaves the rate at zero.
				rate = baserate.multiply(margin).divide(Constant.BD_ONE_HUNDRED, 4, BigDecimal.ROUND_HALF_EVEN);
			}
			Tcategoriesratesaccount tcatratesacc = new Tcategoriesratesaccount(key, ApplicationDates.getDBTimestamp(),
					baserate, operator, margin, rate);
			Helper.saveOrUpdate(tcatratesacc);

			// Re-read after every save, so generateInstallment sees all rates written so far. The
			// term account keeps the effective rate of the last category processed.
			this.lTacountingdateacount = FinancialHelper.getInstance().getListTcategoriesratesaccount(
					tcatratesacc.getPk().getCpersona_compania(), tcatratesacc.getPk().getCcuenta());
			BigDecimal effectiveRate = this.getEffectiveRate(newTtermaccount, tcatratesacc.getTasa());
			newTtermaccount.setTasaefectiva(effectiveRate);
		}
	}

	/**
	 * define the rates of the new account
	 * 
	 * @param pAmount :
	 *            monto que se va a asinar
	 * @param pTtermaccount <Ttermaccount>
	 *            : ectidad Term
	 */
	private void completeProductCategoryRates(BigDecimal pAmount, Ttermaccount pTtermaccount) throws Exception {
		Taccount taccount = super.newTaccount;
		FinancialHelper financialHelper = FinancialHelper.getInstance();
		GetCategoryRates getCategoryRates = new GetCategoryRates();
		getCategoryRates.setParametros(taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto(), taccount.getCtipobanca(), taccount.getCmoneda(), taccount.getPk()
						.getCpersona_compania(), null);
		List<Tproductratecategory> lCategoryRates = getCategoryRates.getCategory();
		for (Tproductratecategory tproductratecategory : lCategoryRates) {
			// The tariff is selected by category, amount and the current plazo. The plazo
			// therefore has to be final before this runs.
			Tproductratetariff tprodratetarf = financialHelper.getTproductratetariff(taccount.getPk()
					.getCpersona_compania(), taccount.getCgrupoproducto(), taccount.getCproducto(), taccount
					.getCsubsistema(), taccount.getCmoneda(), tproductratecategory.getPk().getCategoria(),
					tproductratecategory.getPk().getCgrupobalance(), pAmount, pTtermaccount.getPlazo());
			Treferentialrates treferencialrates = financialHelper.getTreferencialrates(tprodratetarf.getPk()
					.getCpersona_compania(), tprodratetarf.getCtasareferencial(), tprodratetarf.getPk().getCmoneda());

			BigDecimal baserate = treferencialrates.getTasa();
			TcategoriesratesaccountKey key = new TcategoriesratesaccountKey(taccount.getPk().getCcuenta(),
					tproductratecategory.getCategoria_capital(), tproductratecategory.getCgrupobalance_capital(),
					tproductratecategory.getPk().getCategoria(), tproductratecategory.getPk().getCgrupobalance(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania(), tprodratetarf
							.getCtasareferencial(), taccount.getCmoneda());
			String operator = tprodratetarf.getRelacionmatematica();
			BigDecimal margin = tprodratetarf.getMargen();
			BigDecimal rate = Constant.BD_ZERO;
			if (operator.compareTo("+") == 0) {
				rate = baserate.add(margin);
			} else if (operator.compareTo("-") == 0) {
				rate = baserate.subtract(margin);
			} else if (operator.compareTo("%") == 0) {
				// Same percentage rule as the renewal-conditions path. Base 8 with margin 50 gives
				// 4.0000, and an unknown operator gives a zero rate.
				rate = baserate.multiply(margin).divide(Constant.BD_ONE_HUNDRED, 4, BigDecimal.ROUND_HALF_EVEN);
			}
			Tcategoriesratesaccount tcatratesacc = new Tcategoriesratesaccount(key, ApplicationDates.getDBTimestamp(),
					baserate, operator, margin, rate);
			Helper.saveOrUpdate(tcatratesacc);

			// Refreshed on each pass; the effective rate left on the term account is that of the
			// last category.
			this.lTacountingdateacount = FinancialHelper.getInstance().getListTcategoriesratesaccount(
					tcatratesacc.getPk().getCpersona_compania(), tcatratesacc.getPk().getCcuenta());

			BigDecimal effectiveRate = this.getEffectiveRate(pTtermaccount, tcatratesacc.getTasa());
			pTtermaccount.setTasaefectiva(effectiveRate);

			
		}
	}

	public void calculaNumRenovaciones(Ttermaccount ttermaccount) {

		if (ttermaccount.getNumerorenovacion() == null) {
			ttermaccount.setNumerorenovacion(1);
		} else {
			ttermaccount.setNumerorenovacion(ttermaccount.getNumerorenovacion());
		}

	}

	/**
	 * <p> Asigna un número de cuenta a la renovación</p>
	 * 
	 * @param ttermaccount
	 * @param pTaccount
	 * @throws Exception
	 */
	public void asignaNumeroCuentaRenov(Ttermaccount ttermaccount, Taccount pTaccount) throws Exception {
		int longCuenta, longRenovacion, consecutivo;
		String consecutivoFinal;
		Configuration properties = PropertiesHandler.getConfig("security");
		if (properties.getBoolean("account.type.bank")) {
			longCuenta = properties.getInt("account.length");
			longRenovacion = properties.getInt("account.renew.length");
			// calculaNumRenovaciones has already replaced a null renewal number with 1, so the
			// first renewal gets consecutive 2.
			consecutivo = ttermaccount.getNumerorenovacion() + 1;
			consecutivoFinal = "";
			for (int i = 0; i < longRenovacion; i++) {
				consecutivoFinal += "0";
			}
			// Pad with longRenovacion zeros, then keep only the last longRenovacion characters.
			// With longRenovacion 2 and consecutive 4: "00" + "4" gives "004", which is trimmed to
			// "04". A consecutive with more digits loses its leading ones, so 100 becomes "00".
			consecutivoFinal += consecutivo;
			consecutivoFinal = consecutivoFinal.substring(consecutivoFinal.length() - longRenovacion,
					consecutivoFinal.length());
			// The first longCuenta characters of the old account number are kept and the suffix is
			// replaced. With longCuenta 10 and suffix "04", "1234567890" becomes "123456789004".
			// When account.type.bank is false, accountnumber is left unchanged.
			this.accountnumber = ttermaccount.getPk().getCcuenta().substring(0, longCuenta) + consecutivoFinal;
		}

	}

	private boolean mantieneNumCuenta(String pGrupoproducto, String pProducto) throws Exception {
		// Verificamos si el producto mantiene el numero de cuenta en las
		// renovaciones
		Tproductcatchmentterm prod = TermHelper.getInstance().getTproductcatchmentterm(
				this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(), pGrupoproducto, pProducto);
		boolean mantiene = false;

		// Only the value "1" keeps the account number; any other value generates a new one.
		if (prod.getMantienenumero().compareTo("1") == 0) {
			mantiene = true;
		}
		return mantiene;
	}

	/**
	 * Calcula la tasa efectiva anual y la registra para la cuenta
	 * 
	 * @param newTtermaccount
	 *            Cuenta a plazo nueva
	 * @param rate
	 *            Tasa nominal
	 * @return Tasa efectiva anual
	 */
	private BigDecimal getEffectiveRate(Ttermaccount newTtermaccount, BigDecimal rate) throws Exception{
		TeffectivRateAccount teffectivRateAccount;
		BigDecimal tea = BigDecimal.ZERO;
		CalculationBase pCalculationBase = CalculationBase.getCalculationBase(newTtermaccount.getCbasecalculo());
		
		teffectivRateAccount = SolicitudeHelper.getInstance().getTeffectivRateAccount(this.newTaccount);
		// The effective rate uses 2 decimals and the new account's plazo and calculation base.
		tea = InstallmentHelper.getInstance().getEffectiveRate(rate, newTtermaccount.getPlazo(),
				pCalculationBase, 2);
		InstallmentHelper.getInstance().getTirAnnual();

		// An existing effective-rate record for the new account is updated. Otherwise a new one is
		// created under the new account's key. In both cases the internal rate of return is stored
		// equal to the effective rate.
		if (teffectivRateAccount == null) {
			TeffectivRateAccountKey teffectivRateAccountKey = new TeffectivRateAccountKey(
					newTtermaccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, newTtermaccount
							.getPk().getCpersona_compania());
			teffectivRateAccount = new TeffectivRateAccount(teffectivRateAccountKey, ApplicationDates
					.getDBTimestamp(), tea, tea);
		} else {
			teffectivRateAccount.setTasaefectivaanual(tea);
			teffectivRateAccount.setTasainternaretorno(tea);
		}
		Helper.saveOrUpdate(teffectivRateAccount);
		
		return tea;
	}
}
