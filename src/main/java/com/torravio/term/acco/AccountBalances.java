package com.torravio.term.acco;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.helper.InstallmentHelper;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Saldos de la cuenta. Las búsquedas son en base a un objeto Taccount, que determina automaticamente la sucursal, oficina, etc.
 * El origen es Tbalance.
 */
public class AccountBalances implements Cloneable
{
	/**
	 * Origin code compared with Tsubsystemcategorygroup.getOrigenmontocalculo: the balance comes
	 * from a single category row of the requested subaccount.
	 */
	private static final String QUOTABALANCE = new String("CUO");

	/**
	 * Origin code for summing every outstanding row of the category, across all subaccounts.
	 */
	private static final String ACCOUNTBALANCE = new String("PRE");

	/**
	 * Category balance type that marks accrual rows; these are valued by provision to a date
	 * rather than by their stored balance.
	 */
	private static final String ACCRUALBALANCE = new String("ACC");

	private Taccount taccount;

	//Lista de balances
	private BalanceList<Tbalance> tbalances;

	//Lista de balances con fecha valor
	private BalanceListValueDate<Tvaluedatebalance> tbalancesValueDate;

	/**
	 * Both lists are loaded for the account's company and account number as of pDate; all later
	 * lookups filter these lists and do not reload.
	 */
	public AccountBalances(final Taccount pTaccount, final Date pDate) throws Exception
	{
		this.taccount = pTaccount;
		final Date balancedate = pDate;
		this.tbalances = TransactionBalance.getBalanceData().getAccountBalance(
				this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), pDate);
		this.tbalancesValueDate = TransactionBalance.getBalanceData().getValueDateBalance(
				this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), pDate);
	}

	/**
	 * Each Tbalance is cloned on its own. A row whose clone fails is added as null, so the copy
	 * keeps the same size and order. The value-date list is not copied: the clone starts with an
	 * empty one.
	 */
	public AccountBalances cloneMe() throws CloneNotSupportedException
	{
		AccountBalances ab;
		ab = (AccountBalances) super.clone();
		ab.tbalances = new BalanceList<Tbalance>();
		if (this.tbalances != null)
		{
			for (Tbalance obj : this.tbalances)
			{
				/*
				 * Clonamos el saldo
				 */
				Tbalance tbalance = null;
				try
				{
					tbalance = (Tbalance) obj.cloneMe();
				}
				catch (final Exception e)
				{
					tbalance = null;
				}
				ab.tbalances.add(tbalance);
			}
		}
		ab.tbalancesValueDate = new BalanceListValueDate<Tvaluedatebalance>();
		return ab;
	}

	/**
	 * El Saldo de la subcuenta lo encontramos de un Objeto Tbalance
	 */
	public BigDecimal getBalanceProvisionSubAccount(final Integer pSubAccount, final Integer pSsubAccount,
			final ProvisionItem pProvisionItem, final String pBalanceGroup, final String pCategory) throws Exception
	{
		BigDecimal balance;
		balance = Constant.BD_ZERO;
		balance = balance.add(getSubAccountBalance(pSubAccount, pSsubAccount, pProvisionItem, pBalanceGroup, pCategory));
		return balance;
	}

	/*
	 * El Saldo de la subcuenta dependera del origen de Calculo del Saldo que se encuentra en el Objeto Tsubsystemcategorygroup
	 */
	public BigDecimal getSubAccountBalance(final Integer pSubAccount, final Integer pSsubAccount,
			final ProvisionItem pProvisionItem, final String pBalanceGroup, final String pCategory) throws Exception
	{
		BigDecimal tmpBalance;
		Tsubsystemcategorygroup subsystemCategoryGroup;
		tmpBalance = Constant.BD_ZERO;
		// The category and balance group come from the provision item's definition, not from
		// pCategory; pCategory only picks the row to read.
		subsystemCategoryGroup = FinancialHelper.getInstance().getTsubsystemcategorygroup(
				pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance(),
				this.taccount.getCsubsistema(), this.taccount.getPk().getCpersona_compania());
		/*
		 * Analizamos el ORIGEN DE CALCULO
		 * Si es de Cuotas le asignamos el Valor de saldo de la categoria especificada en la cuota requerida
		 * Saldo encontrado en Tbalance
		 */
		if (subsystemCategoryGroup.getOrigenmontocalculo().compareTo(AccountBalances.QUOTABALANCE) == 0)
		{
			tmpBalance = getSpecificBalance(pSubAccount, pSsubAccount, pCategory);
		}
		/*
		 * Si es del saldo de la cuenta (PRE) sumamos los saldos vigentes de la categoria
		 */
		else
		{
			if (subsystemCategoryGroup.getOrigenmontocalculo().compareTo(AccountBalances.ACCOUNTBALANCE) == 0)
			{
				tmpBalance = getSpecificAccountBalance(pSubAccount, pSsubAccount, pCategory);
			}
		}
		return tmpBalance;
	}

	/**
	 * Usado para la busqueda de saldos PRE
	 */
	private BigDecimal getSpecificAccountBalance(final Integer pSubAccount, final Integer pSsubAccount,
			final String pCategory) throws Exception
	{
		if (this.tbalances != null)
		{
			Tbalance quotaBalance;
			quotaBalance = (Tbalance) this.tbalances.getBalanceByCategory(pCategory, pSubAccount, pSsubAccount, this.taccount.getCsucursal(),
					this.taccount.getCoficina(), this.taccount.getCmoneda());
			if (quotaBalance == null)
			{
				return Constant.BD_ZERO;
			}
			// The located row supplies only its start date; the amount is the category total of
			// all rows outstanding on that date.
			return getOvercomeCategoryBalance(pCategory, quotaBalance.getFinicio());
		}
		return null;
	}

	/**
	 * Sums saldomonedacuenta over every outstanding row of the category, whatever its subaccount.
	 * Returns zero when none match and null when no balances were loaded.
	 */
	private BigDecimal getOvercomeCategoryBalance(final String pCategory, final Date pDate) throws Exception
	{
		if (this.tbalances != null)
		{
			BigDecimal categoryAmount;
			categoryAmount = Constant.BD_ZERO;
			BalanceList<Tbalance> procesingBalanceRows;
			procesingBalanceRows = new BalanceList<>();
			procesingBalanceRows = this.tbalances.getOutstandingBalance(pDate);
			for (Tbalance procesingBalance : procesingBalanceRows)
			{
				//Obtenemos el Atributo de Saldo de la misma categoria
				if (pCategory.compareTo(procesingBalance.getPk().getCategoria()) == 0)
				{
					categoryAmount = categoryAmount.add(procesingBalance.getSaldomonedacuenta());
				}
			}
			return categoryAmount;
		}
		return null;
	}

	public BalanceList<Tbalance> getTbalances()
	{
		return this.tbalances;
	}

	/**
	 * Saldo de Capital al Saldo Contable
	 */
	public BigDecimal getCapital(final Integer pSubAccount, final Integer pSsubAccount) throws Exception
	{
		// Capital is the PLAEFE category of the given subaccount.
		return getSpecificBalance(pSubAccount, pSsubAccount, "PLAEFE");
	}

	/**
	 * Saldme especifico asignado desde la category
	 */
	public BigDecimal getSpecificBalance(final Integer pSubAccount, final Integer pSsubAccount, final String pCategory)
			throws Exception
	{
		if (this.tbalances != null)
		{
			return this.tbalances.getAccountValue(pCategory, pSubAccount, pSsubAccount, this.taccount.getCsucursal(),
					this.taccount.getCoficina(), this.taccount.getCmoneda());
		}
		return null;
	}

	/*
	 * Nos pueors dar el por default el primer balance del BalanceTypes
	 */
	public BigDecimal getLocked(final Integer pSubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.BLQ_TERM, pSubAccount);
	}

	public BigDecimal getLocked(final Integer pSubaccount, final Integer pSsubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.BLQ_TERM, pSubaccount, pSsubAccount);
	}

	public BigDecimal getPawned(final Integer pSubaccount, final Integer pSsubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.PIG_TERM, pSubaccount, pSsubAccount);
	}

	public BigDecimal getPawned(final Integer pSubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.PIG_TERM, pSubAccount);
	}

	public BigDecimal getAnnulment(final Integer pSubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.ANU_TERM, pSubAccount);
	}

	public BigDecimal getExpiredValues(final Integer pSubAccount) throws Exception
	{
		return getSpecificbalance(BalanceTypes.EXP_TERM, pSubAccount);
	}

	/**
	 * Obtiene el balance de una enum BalanceTypes, para saldos sin ssaldos
	 */
	private BigDecimal getSpecificbalance(final BalanceTypes pCategory, final Integer pSubAcount) throws Exception
	{
		return getSpecificbalance(pCategory.getCategory(), pSubAcount);
	}

	/**
	 * Obtiene el balance de una enum BalanceTypes.
	 */
	private BigDecimal getSpecificbalance(final BalanceTypes pCategory, final Integer pSubaccount, final Integer pSsubAccount)
			throws Exception
	{
		return getSpecificbalance(pCategory.getCategory(), pSubaccount, pSsubAccount);
	}

	/**
	 * Obtiene el balance de la categoria especificada usando su codigo, para saldos sin ssaldos
	 */
	public BigDecimal getSpecificbalance(final String pCategory, final Integer pSubAcount) throws Exception
	{
		if (this.tbalances != null)
		{
			// Sub-subaccount is fixed at 0 for balances that have none.
			return this.tbalances.getAccountValue(pCategory, pSubAcount, 0, this.taccount.getCsucursal(), this.taccount.getCoficina(),
					this.taccount.getCmoneda());
		}
		return null;
	}

	/**
	 * Obtiene el balance de la categoria especificada usando su codigo, y los parametros de la cuenta.
	 */
	public BigDecimal getSpecificbalance(final String pCategory, final Integer pSubaccount, final Integer pSsubAccount)
			throws Exception
	{
		if (this.tbalances != null)
		{
			return this.tbalances.getAccountValue(pCategory, pSubaccount, pSsubAccount, this.taccount.getCsucursal(),
					this.taccount.getCoficina(), this.taccount.getCmoneda());
		}
		return null;
	}

	public BigDecimal getAmountContable(final Date pFecha, final Boolean pAllAmount) throws Exception
	{
		BigDecimal vAmountTotal = Constant.BD_ZERO;
		BigDecimal amount = Constant.BD_ZERO;
		if (this.tbalances == null)
		{
			vAmountTotal = Constant.BD_ZERO;
			return vAmountTotal;
		}
		// Rows are chosen by the default expiry date, not by pFecha; pFecha only sets how far
		// accruals are valued.
		final BalanceList<Tbalance> balanceForPayment = this.tbalances.getExpiredOverdueBalance(ApplicationDates
				.getDefaultExpiryDate());
		if (balanceForPayment == null || balanceForPayment.size() == 0)
		{
			vAmountTotal = Constant.BD_ZERO;
			return vAmountTotal;
		}
		List<Tquotacategoryorder> categoriesOrder;
		categoriesOrder = TermHelper.getInstance().getTquotacategoryorder(this.taccount);
		List<Integer> subaccounts;
		subaccounts = balanceForPayment.getSubAccounts();
		if (subaccounts.isEmpty())
		{
			vAmountTotal = Constant.BD_ZERO;
			return vAmountTotal;
		}
		// Every overdue subaccount is crossed with every category in the configured order. A
		// missing row adds nothing.
		for (int i = 0; i < subaccounts.size(); i++)
		{
			for (Tquotacategoryorder tquotacategoryorder : categoriesOrder)
			{
				amount = Constant.BD_ZERO;
				Tbalance tbalance = (Tbalance) balanceForPayment.getBalanceByCategory(tquotacategoryorder.getPk().getCategoria(),
						tquotacategoryorder.getPk().getCgrupobalance(), subaccounts.get(i), 0, this.taccount.getCsucursal(),
						this.taccount.getCoficina(), this.taccount.getCmoneda());
				if (tbalance != null)
				{
					if (tbalance.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0)
					{
						// An accrual that is not yet due is valued at pFecha, or at its maturity
						// when pAllAmount is set. One already due is always valued at maturity.
						if (tbalance.getFvencimiento().after(pFecha))
						{
							if (pAllAmount)
							{
								amount = BalanceHelper.getProvisionBalance(tbalance, tbalance.getFvencimiento(), false);
							}
							else
							{
								amount = BalanceHelper.getProvisionBalance(tbalance, pFecha, false);
							}
						}
						else
						{
							amount = BalanceHelper.getProvisionBalance(tbalance, tbalance.getFvencimiento(), false);
						}
						// Only positive provisions are rounded, half-up, to the currency's
						// decimals. With 2 decimals, 12.345 becomes 12.35. Zero or negative
						// amounts are added as computed.
						if (amount.compareTo(Constant.BD_ZERO) > 0)
						{
							Tcurrencyid tcurrencyid;
							tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
							amount = amount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
									BigDecimal.ROUND_HALF_UP);
						}
					}
					else
					{
						// Non-accrual rows add their stored account-currency balance unchanged.
						amount = tbalance.getSaldomonedacuenta();
					}
					vAmountTotal = vAmountTotal.add(amount);
				}
			}
		}
		return vAmountTotal;
	}

	public BigDecimal getAmountRenewalCapital() throws Exception
	{
		BigDecimal vAmount = Constant.BD_ZERO;
		BigDecimal amount = Constant.BD_ZERO;
		if (this.tbalances == null)
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		final BalanceList<Tbalance> balanceForPayment = this.tbalances.getExpiredOverdueBalance(ApplicationDates
				.getDefaultExpiryDate());
		if (balanceForPayment == null || balanceForPayment.size() == 0)
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		List<Tquotacategoryorder> categoriesOrder;
		categoriesOrder = TermHelper.getInstance().getTquotacategoryorder(this.taccount);
		List<Integer> subaccounts;
		subaccounts = balanceForPayment.getSubAccounts();
		if (subaccounts.isEmpty())
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		for (int i = 0; i < subaccounts.size(); i++)
		{
			for (Tquotacategoryorder tquotacategoryorder : categoriesOrder)
			{
				amount = Constant.BD_ZERO;
				final Tbalance tbalance = (Tbalance) balanceForPayment.getBalanceByCategory(tquotacategoryorder.getPk()
						.getCategoria(), tquotacategoryorder.getPk().getCgrupobalance(), subaccounts.get(i), 0, this.taccount
						.getCsucursal(), this.taccount.getCoficina(), this.taccount.getCmoneda());
				if (tbalance != null)
				{
					// Only non-accrual rows count as capital; accrual rows add zero.
					if (tbalance.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) != 0)
					{
						amount = tbalance.getSaldomonedacuenta();
					}
					vAmount = vAmount.add(amount);
				}
			}
		}
		return vAmount;
	}

	public BigDecimal getAmountInteresToDate(final Date pDate) throws Exception
	{
		// A null pDate values each accrual at its own maturity date.
		return getAmountRenewalInteres(pDate);
	}

	public BigDecimal getAmountRenewalInteres() throws Exception
	{
		return getAmountRenewalInteres(null);
	}

	public BigDecimal getAmountRenewalInteres(final Date pDate) throws Exception
	{
		BigDecimal vAmount = Constant.BD_ZERO;
		BigDecimal amount = Constant.BD_ZERO;
		if (this.tbalances == null)
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		final BalanceList<Tbalance> balanceForPayment = this.tbalances.getExpiredOverdueBalance(ApplicationDates
				.getDefaultExpiryDate());
		if (balanceForPayment == null)
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		List<Tquotacategoryorder> categoriesOrder;
		categoriesOrder = TermHelper.getInstance().getTquotacategoryorder(this.taccount);
		List<Integer> subaccounts;
		subaccounts = balanceForPayment.getSubAccounts();
		if (subaccounts == null || subaccounts.isEmpty())
		{
			vAmount = Constant.BD_ZERO;
			return vAmount;
		}
		for (int i = 0; i < subaccounts.size(); i++)
		{
			for (Tquotacategoryorder tquotacategoryorder : categoriesOrder)
			{
				amount = Constant.BD_ZERO;
				Tbalance tbalance = (Tbalance) balanceForPayment.getBalanceByCategory(tquotacategoryorder.getPk().getCategoria(),
						tquotacategoryorder.getPk().getCgrupobalance(), subaccounts.get(i), 0, this.taccount.getCsucursal(),
						this.taccount.getCoficina(), this.taccount.getCmoneda());
				if (tbalance != null)
				{
					// Only accrual rows count as interest; other rows add zero.
					if (tbalance.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0)
					{
						Date date;
						date = pDate;
						if (pDate == null)
						{
							date = tbalance.getFvencimiento();
						}
						amount = BalanceHelper.getProvisionBalance(tbalance, date, false);
						if (amount.compareTo(Constant.BD_ZERO) > 0)
						{
							Tcurrencyid tcurrencyid;
							tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
							amount = amount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(),
									BigDecimal.ROUND_HALF_UP);
						}
					}
					vAmount = vAmount.add(amount);
				}
			}
		}
		return vAmount;
	}

	/** Devuelve el listado de saldos con fecha valor de la cuenta.
	 */
	public BalanceListValueDate<Tvaluedatebalance> getTvaluedatebalances()
	{
		return this.tbalancesValueDate;
	}

	/** recupera del balance el atributo correspondiente a los intereses acumulados y posteriormente a la misma cuenta
	 * se extra los intereses cobrados
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getDischargedinterest() throws Exception
	{
		BigDecimal value = BigDecimal.ZERO;
		if (this.tbalances == null)
		{
			return value;
		}
		//obtenemos la fecha contable
		final Date date = FinancialHelper.getInstance()
				.getAccountingdate(this.taccount.getPk().getCpersona_compania(), 0).getFcontable();
		BalanceList<Tbalance> lOutstandingBalance = null;
		//obtenemos todos los balances vigentes
		lOutstandingBalance = this.tbalances.getOutstandingBalance(date);
		// Zero means no outstanding principal accrual row was found, and getInterestFromQuotas
		// then sums the interest of every quota.
		Integer firstoutstandingquota = 0;
		if (!lOutstandingBalance.isEmpty())
		{
			for (final Tbalance obj : lOutstandingBalance)
			{
				// The first outstanding accrual row flagged principal "1" gives the first
				// outstanding quota. Interest is summed over the quotas before it.
				if ((obj.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0) && (obj.getPrincipal() != null)
						&& (obj.getPrincipal().compareTo("1") == 0))
				{
					firstoutstandingquota = obj.getPk().getSubcuenta();
					break;
				}
			}
		}
		//obtenemos los intereses cobrados
		value = getInterestFromQuotas(firstoutstandingquota);
		return value;
	}

	/** recupera del balance la provisión a la fecha contable de la cuenta
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getYesterdayprovision() throws Exception
	{
		BigDecimal value = BigDecimal.ZERO;
		BalanceList<Tbalance> lOutstandingBalance = null;
		//obtenemos la fecha contable
		Date date = FinancialHelper.getInstance().getAccountingdate(this.taccount.getPk().getCpersona_compania(), 0)
				.getFcontable();
		//obtenemos todos los balances vigentes
		lOutstandingBalance = this.tbalances.getOutstandingBalance(date);
		if (!lOutstandingBalance.isEmpty())
		{
			for (final Tbalance obj : lOutstandingBalance)
			{
				if ((obj.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0) && (obj.getPrincipal() != null)
						&& (obj.getPrincipal().compareTo("1") == 0))
				{
					// The loop stops after the first principal accrual row, so only one provision
					// is returned, valued at the accounting date.
					value = value.add(BalanceHelper.getProvisionBalance(obj, date, false));
					break;
				}
			}
		}
		return value;
	}

	/** recupera del balance el atributo correspondiente a la provisión diaria de la cuenta
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getDailyprovision() throws Exception
	{
		BigDecimal value = BigDecimal.ZERO;
		//obtenemos la fecha contable
		final Date date = FinancialHelper.getInstance()
				.getAccountingdate(this.taccount.getPk().getCpersona_compania(), 0).getFcontable();
		BalanceList<Tbalance> lOutstandingBalance = null;
		//obtenemos todos los balances vigentes
		lOutstandingBalance = this.tbalances.getOutstandingBalance(date);
		for (final Tbalance obj : lOutstandingBalance)
		{
			if ((obj.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0) && (obj.getPrincipal() != null)
					&& (obj.getPrincipal().compareTo("1") == 0))
			{
				// Returns the stored daily provision of the first principal accrual row without
				// rounding. Returns zero if there is none.
				value = obj.getProvisiondia();
				break;
			}
		}
		return value;
	}

	public BigDecimal getRoundDailyprovision() throws Exception
	{
		BigDecimal value = BigDecimal.ZERO;
		//obtenemos la fecha contable
		final Date date = FinancialHelper.getInstance()
				.getAccountingdate(this.taccount.getPk().getCpersona_compania(), 0).getFcontable();
		BalanceList<Tbalance> lOutstandingBalance = null;
		//obtenemos todos los balances vigentes
		lOutstandingBalance = this.tbalances.getOutstandingBalance(date);
		Tbalance tbalance = null;
		if (!lOutstandingBalance.isEmpty())
		{
			// The subaccount and the rounding currency both come from the first outstanding row in
			// list order.
			tbalance = (Tbalance) lOutstandingBalance.get(0);
			BalanceList<Tbalance> lBalances = null;
			lBalances = this.tbalances.getOutstandingBalance(date).getBalanceBySubAccount(tbalance.getPk().getSubcuenta());
			for (final Tbalance obj : lBalances)
			{
				if ((obj.getCtiposaldocategoria().compareTo(AccountBalances.ACCRUALBALANCE) == 0) && (obj.getPrincipal() != null)
						&& (obj.getPrincipal().compareTo("1") == 0))
				{
					// There is no break, so the last matching row in that subaccount wins.
					value = obj.getProvisiondia();
				}
			}
		}
		//sin balances vigentes no hay moneda para redondear
		if (tbalance == null)
		{
			return value;
		}
		Tcurrencyid tcurrencyid;
		tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
		// Half-up rounding to the currency's decimals. With 2 decimals, 0.0049 becomes 0.00.
		value = value.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
		return value;
	}

	/**
	 * recupera los intereses de cada una de las cuotas existentes de una cuenta y los acumula de acuerdo al 
	 * pFirstQuota si pFirstQuota es diferente de 0 sumara los interes en base a la primera cuota especificada,
	 * de lo contrario sumara todos los intereses de todas las cuotas sin importar.
	 * @param pFirstQuota Primera cuota
	 * @return BigDecimal interesSum
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getInterestFromQuotas(final Integer pFirstQuota) throws Exception
	{
		BigDecimal value = BigDecimal.ZERO;
		//obtenemos todas las cuotas vigentes de la cuenta
		List<Tquotasaccount> listTquotasaccountVigente = null;
		listTquotasaccountVigente = InstallmentHelper.getInstance().getListQuotas(this.taccount);
		for (final Tquotasaccount tquotasaccount : listTquotasaccountVigente)
		{
			// With pFirstQuota 3, quotas 1 and 2 are summed and quota 3 onward is skipped. With 0,
			// every quota is summed.
			if (pFirstQuota.intValue() != 0)
			{
				if (tquotasaccount.getPk().getSubcuenta().intValue() >= pFirstQuota.intValue())
				{
					continue;
				}
			}
			value = value.add(tquotasaccount.getInteres());
		}
		return value;
	}

	/** Obtiene el balance de retenciones locales.
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getLocalretentions() throws Exception
	{
		return getSpecificbalance(BalanceTypes.LOCAL_RETENTIONS);
	}

	/** Obtiene el balance de una enum BalanceTypes, para saldos sin ssaldos
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	private BigDecimal getSpecificbalance(final BalanceTypes pCategory) throws Exception
	{
		return getSpecificbalance(pCategory.getCategory());
	}

	/** Obtiene el balance de la categoria especificada usando su codigo, para saldos sin ssaldos
	 * @param pCategory codigo de la categoria
	 * @return BigDecimal
	 * @throws Exception ex
	 * @see BalanceList, BalanceTypes
	 */
	public BigDecimal getSpecificbalance(final String pCategory) throws Exception
	{
		Ttermaccount ttermaccount;
		if (getTbalances() != null)
		{
			ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(),
					this.taccount.getPk().getCcuenta());
			// The subaccount is the term account's getNumerocuoasinteres value and the
			// sub-subaccount is 0, so this reads one fixed quota's category.
			return getTbalances().getAccountValue(pCategory, ttermaccount.getNumerocuoasinteres(), 0,
					this.taccount.getCsucursal(), this.taccount.getCoficina(), this.taccount.getCmoneda());
		}
		return null;
	}
}
