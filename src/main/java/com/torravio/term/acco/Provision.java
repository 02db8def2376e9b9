/*
 * Computes the daily interest provision for each provision item of a term account balance and
 * attaches a new value-date balance record to each item. calculate loads the term account, sets
 * the advanced-interest flag and the calculation base, then runs provision for every item the
 * transaction defines for the balance's account status. provision builds the base amount from the
 * sub-account balance less holds plus pawned and locked amounts, adds interest to capitalize,
 * looks up the category rate, and takes interest either from a per-quota value map carried by the
 * transaction or from the inherited calculation. Every interest path reads the calculationbase
 * field, so calculate must run first unless setCalculationbase was called.
 */
package com.torravio.term.acco;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.fin.helper.CommandProvision;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.fin.TvaluedatebalanceKey;
import com.torravio.term.common.TermHelper;
import com.torravio.view.check.HoldChecks;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/* La clase Provision es la encargada de calcular la provision para las cuentas
   a plazo fijo
*/
public class Provision extends CommandProvision {

    /**
     * Calculation base code copied from the term account by fillCalculationBase and read by both
     * interest routes and by the public getInterest.
     */
    private String calculationbase;

    private static final Logger LOG=TorravioLogger.getLogger();
    
    /**
     * Date for the hold lookup; calculate fills it with the accounting date only when it is still
     * null, so a date given through setProcessdate wins and later calls keep the first date.
     */
    private Date processdate;

	/**
	 * Takes the transaction data and financial helper from their shared sources; the account is
	 * set later by calculate.
	 */
	public Provision() throws Exception {
		super();
		this.transactionData=TransactionHelper.getTransactionData();
		this.financialhelper=FinancialHelper.getInstance();
		
	}
	
	/**
	 * Like the no-argument constructor but also stores the account, which getHoldValue and
	 * fillCalculationBase read.
	 */
	public Provision(Taccount pTaccount) throws Exception {
		super();
		this.transactionData=TransactionHelper.getTransactionData();
		this.financialhelper=FinancialHelper.getInstance();
		this.taccount=pTaccount;
	}

	/**
	 * Returns the same list the transaction defines for the balance status, each item filled in
	 * place with interest, adjustment, daily rate and one value-date balance record.
	 */
	public List<ProvisionItem> calculate(Transaction pTransaction,Taccount pTaccount, Tbalance pTbalance, Date pValuedate,boolean pProvisionaNormal)throws Exception
	{
		this.taccount=pTaccount;
		if (this.processdate==null)
			this.processdate=transactionData.getAccountingdate();
		Ttermaccount termaccount=TermHelper.getInstance().getTermAccount(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());
		// Only the exact string "1" marks interest as paid in advance; this method sets the flag
		// only to true, never back to false.
		if ("1".equals(termaccount.getTasaanticipada()))
		{
			this.isAdvancedInterest=true;
		}
		// Must run before the item loop because every interest path reads calculationbase; a
		// missing base fails the whole call before any item is touched.
		fillCalculationBase(termaccount);
		TorravioLogger.getLogger().debug(termaccount+"SALDO>>>>"+pTbalance);
		List<ProvisionItem> lProvisionitems=pTransaction.getProvisionItemsdefinition(pTbalance.getCestatuscuenta());
		for (ProvisionItem item:lProvisionitems)
		{
			provision(pTransaction,termaccount,item,pTbalance,pTaccount,pValuedate);
		}
        return lProvisionitems;
	}

	private void provision(	Transaction pTransaction,
							Ttermaccount pTermAccount,
							ProvisionItem pProvisionItem,
							Tbalance pTbalance,
							Taccount pTaccount,
							Date pValuedate) throws Exception
	{

		// The default expiry date is both the cutoff for loading balances and the valid-to date in
		// the key of the new record.
		Date fHasta=FormatDates.getDefaultExpiryDate();
		BigDecimal amount=Constant.BD_ZERO;
		AccountBalances accountbalances = new AccountBalances(taccount,fHasta);
		amount=accountbalances.getBalanceProvisionSubAccount(pTbalance.getPk().getSubcuenta(), pTbalance.getPk().getSsubcuenta(), pProvisionItem,pTbalance.getPk().getCgrupobalance(),pTbalance.getPk().getCategoria());
		BigDecimal pawned=accountbalances.getPawned(Constant.BD_ZERO_INTEGER); // garantias tomadas en el detalle de las operaciones
		BigDecimal locked=accountbalances.getLocked(Constant.BD_ZERO_INTEGER); // bloqueos tomados en el detalle del balance
		// Holds are subtracted before pawned and locked amounts are added back; for example
		// balance 1000, hold 200, pawned 50 and locked 0 give a base of 850.
		amount=getHoldValue(amount);
		amount=amount.add((pawned!=null)?pawned:Constant.BD_ZERO);
		amount=amount.add((locked!=null)?locked:Constant.BD_ZERO);
		// Zero when the rate is nominal; otherwise accrued interest that is added to the base in
		// the default interest calculation.
		BigDecimal capitalizeamount = getCapitalizeAmount(accountbalances, pProvisionItem);
		BigDecimal rate=Constant.BD_ZERO;
		Tcategoriesratesaccount categoriesRatesAccount =
			FinancialHelper.getInstance().getTcategoriesratesaccount(
													pTbalance.getPk().getCpersona_compania(),
													pTbalance.getPk().getCcuenta(),
													pProvisionItem.getTitemdefinition().getCgrupobalance(),
													pProvisionItem.getTitemdefinition().getCategoria());
		// A missing rate row for the account and the item's group and category aborts the whole
		// provision with COL011.
		if (categoriesRatesAccount == null) {
            throw new TorravioException("COL011","CATEGORIA DE TASA: {0} NO DEFINIDA PARA LA CUENTA {1} EN TCUENTACATEGORIASTASAS",
                    new Object[]{pProvisionItem.getTitemdefinition().getCategoria(),pTbalance.getPk().getCcuenta()});
        }
		rate=categoriesRatesAccount.getTasa(); // Se obtiene la tasa de la categoria
		BigDecimal interest=Constant.BD_ZERO,adjustment=Constant.BD_ZERO;
		int days = 0;
		// Days run from the value date to the accounting date on a 365/365 base, counted only for
		// a value date that differs from the balance's fdesde; otherwise days stays 0.
		if(pValuedate!=null)
        {
	        if(pValuedate.compareTo(pTbalance.getFdesde())!=0)
	        {
	            Dates dateto = new Dates(transactionData.getAccountingdate(), CalculationBase.B365365);
	            Dates datefrom = new Dates(pValuedate, CalculationBase.B365365);
	            days = dateto.substract(datefrom);
	        }
        }
		
		// The quota-value route is tried first; capitalizeamount only affects the fallback
		// calculation.
		interest=getInterest(pTransaction,rate,pProvisionItem,pTbalance,amount,capitalizeamount);
				
		
		// With a nominal rate the adjustment is daily interest times days, for example 2.50 over 3
		// days gives 7.50; otherwise BalanceHelper derives it from the inherited daily rate.
		if(!FinancialParameters.getConfig().getBoolean("nominalrate"))
		    adjustment=BalanceHelper.capitalizedInterest(super.dailyRate, days, interest);
		else
		    adjustment=adjustment.add(interest.multiply(new BigDecimal(days)));
		
		
		// PROVISION
		TvaluedatebalanceKey	valuedatebalanceKey= new TvaluedatebalanceKey();
		valuedatebalanceKey.setCategoria(pProvisionItem.getTitemdefinition().getCategoria());
		valuedatebalanceKey.setCcuenta(pTermAccount.getPk().getCcuenta());
		valuedatebalanceKey.setCgrupobalance(pProvisionItem.getTitemdefinition().getCgrupobalance());
		valuedatebalanceKey.setCpersona_companiacuenta(pTermAccount.getPk().getCpersona_compania());
		valuedatebalanceKey.setSubcuenta(pTbalance.getPk().getSubcuenta());
		valuedatebalanceKey.setSsubcuenta(pTbalance.getPk().getSsubcuenta());
		valuedatebalanceKey.setFvalorhasta(fHasta);
		// The record carries the day's interest as provisiondia and the capitalized amount as
		// provisionayer, with the account-currency balance set to zero and the principal flag set.
		Tvaluedatebalance tvaluedatebalprov = new Tvaluedatebalance(valuedatebalanceKey,pTaccount.getCmoneda());
		tvaluedatebalprov.setFvalordesde(pTbalance.getFinicio());
		tvaluedatebalprov.setFvencimiento(pTbalance.getFvencimiento());
		tvaluedatebalprov.setProvisiondia(interest);
		tvaluedatebalprov.setProvisionayer(capitalizeamount);
		tvaluedatebalprov.setTasaaplicada(rate);
		tvaluedatebalprov.setTasadia(super.dailyRate);
		tvaluedatebalprov.setMontoparaprovision(amount);
		tvaluedatebalprov.setSaldomonedacuenta(Constant.BD_ZERO); 
		tvaluedatebalprov.setPrincipal("1");
		pProvisionItem.addTvaluedatebalance(tvaluedatebalprov);
		
		// The item also keeps interest, adjustment and daily rate directly for callers of
		// calculate.
		pProvisionItem.setInterest(interest);
		pProvisionItem.setAdjustment(adjustment);
		pProvisionItem.setDailyRate(super.dailyRate);
		
		LOG.debug("Provision Diaria: "+interest+" para la Cuota: "+pTbalance.getPk().getSubcuenta()+" de la cuenta: "+pTbalance.getPk().getCcuenta());
	}

    /**
     * Obtiene el saldo de interes a capitalizar cuando la tasa no es nominal.
     * @param accountbalances
     * @param pProvisionItem
     * @throws Exception
     */
    private BigDecimal getCapitalizeAmount(AccountBalances accountbalances, ProvisionItem pProvisionItem) throws Exception {
        BigDecimal capitalizeamount = Constant.BD_ZERO;
        if(!FinancialParameters.getConfig().getBoolean("nominalrate"))
        {
            // Looks up the interest balance for the item's category and group at subaccount 0 and
            // ssubcuenta 0, in the account's branch, office and currency.
            Tbalance tbalanceinteres = (Tbalance)accountbalances.getTbalances().getBalanceByCategory(pProvisionItem.getTitemdefinition().getCategoria(),pProvisionItem.getTitemdefinition().getCgrupobalance(),0,0,taccount.getCsucursal(),taccount.getCoficina(),taccount.getCmoneda());
            if(tbalanceinteres!=null)
            {
                // Uses the request's process date, not the processdate field; when the balance
                // starts that day the amount is balance plus interest adjustment minus provision
                // already discharged, for example 100 + 2 - 30 = 72, and otherwise BalanceHelper
                // computes it for that date.
                if(tbalanceinteres.getFdesde().compareTo(this.transactionData.getFinancialTransaction().getFinancialRequest().getProcessdate())==0)
                {
                    capitalizeamount = tbalanceinteres.getSaldomonedacuenta().add(tbalanceinteres.getAjusteinteres());
                    capitalizeamount = capitalizeamount.subtract(tbalanceinteres.getMontodescargaprovision());
                }
                else
                    capitalizeamount = BalanceHelper.getProvisionBalance(tbalanceinteres,this.transactionData.getFinancialTransaction().getFinancialRequest().getProcessdate(),false);
            }
        }
        return capitalizeamount;
    }

    /**
     * Falls back to the general calculation on amount plus capitalized interest, over the
     * balance's start and maturity dates, only when the quota-value route returns null.
     */
    private BigDecimal getInterest(Transaction pTransaction,BigDecimal rate, ProvisionItem pProvisionItem, Tbalance pTbalance, BigDecimal amount, BigDecimal capitalizeamount) throws Exception
    {
        BigDecimal interest= getInterestByQuotaValue(pTransaction, rate, pProvisionItem, pTbalance);
        if (interest==null)
            interest=super.calculateInterest(	amount.add(capitalizeamount),
                                                rate	,
                                                calculationbase,
                                                pTbalance.getFinicio(),
                                                pTbalance.getFvencimiento());
        return interest;
    }
    
    /**
     * Plain calculation with no quota values and no capitalization; calculationbase must already
     * be set.
     */
    public BigDecimal getInterest(BigDecimal rate,Tbalance pTbalance,BigDecimal amount)throws Exception {
    	return super.calculateInterest(amount, rate, calculationbase, pTbalance.getFinicio(), pTbalance.getFvencimiento());
    }
    
	/**
	 * Returns the amount less the account's hold value at processdate, which goes negative when
	 * holds exceed the amount.
	 */
	private BigDecimal getHoldValue(BigDecimal pAmount) throws Exception
	{
		HoldChecks hc=new HoldChecks();
		BigDecimal value=hc.getHoldValue(this.taccount.getPk().getCcuenta(),this.taccount.getPk().getCpersona_compania(),this.processdate);
		return (pAmount.subtract(value));
		
	}

	/**
	 * A null calculation base throws DVI047 naming the account.
	 */
	private void fillCalculationBase(Ttermaccount pTermAccount) throws Exception 
	{
		calculationbase=pTermAccount.getCbasecalculo();
		if (calculationbase==null)
		{
			throw new TorravioException(	"DVI047",
										"BASE DE CALCULO ACTIVA NO DEFINIDA PARA LA CUENTA {0} ",
										new Object[] { taccount.getPk().getCcuenta() }); 
		}
	}

	
	/**
	 * Returns null, sending the caller to the default calculation, when the transaction has no
	 * MQUOTAVALUE map or no entry for this balance. The key joins subaccount, category and balance
	 * group with "^", so subaccount 3, category X and group Y give "3^X^Y". A found value goes
	 * through the inherited quota-value calculation with the rate, base and balance dates.
	 */
	@SuppressWarnings("unchecked")
	private BigDecimal getInterestByQuotaValue(	Transaction pTransaction,
												BigDecimal rate,
							                    ProvisionItem pProvisionItem,
							                    Tbalance pTbalance) throws Exception {
		
		Map<String, BigDecimal> mQuotaValue=(Map<String, BigDecimal>) pTransaction.get("MQUOTAVALUE");
		if (mQuotaValue==null){
			return null;
		}
		
		String key=pTbalance.getPk().getSubcuenta()+"^"+pProvisionItem.getTitemdefinition().getCategoria()+"^"+pProvisionItem.getTitemdefinition().getCgrupobalance();
		
		BigDecimal value = mQuotaValue.get(key);
		if (value==null)
			return value;
		value=super.calculateInterestByQuotaValue(	value,
													rate,
													calculationbase,
													pTbalance.getFinicio(),
													pTbalance.getFvencimiento());
		
		return value;
		
	}
	
	
	public Date getProcessdate() {
		return processdate;
	}

	/**
	 * Setting a date before calculate keeps it from being replaced by the accounting date.
	 */
	public void setProcessdate(Date processdate) {
		this.processdate = processdate;
	}

	/**
     * @return the calculationbase
     */
    public String getCalculationbase() {
        return this.calculationbase;
    }

    /**
     * @param pCalculationbase the calculationbase to set
     */
    public void setCalculationbase(String pCalculationbase) {
        this.calculationbase = pCalculationbase;
    }
	
}
