/*
 * Moves term-account balances to a new term code at maturation, running only when the maturation
 * process is in the process map. execute loads the account, the maturation categories configured
 * for its subsystem and the account's current balances, then takes the transaction header from the
 * first category. For every subaccount and each distinct category and balance-group pair,
 * processCategory checks whether a positive SAL balance now falls into a day range with a
 * different term code. If it does, a credit and a debit item are added. The financial transaction
 * is posted once, and only if at least one such pair was added.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Wildcard;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Vencimiento
 * 
 */
public class MaturationCommand implements ProcessorAccountBatchCommand {

	private Taccount taccount;
	/**
	 * Read both by the key map in execute and by the status-specific lookup in
	 * getTcategorymaturation.
	 */
	private List<Tcategorymaturation> categories;
	private AccountBalances accountbalances;
	/**
	 * Supplies the accounting date that verifyTerm compares with each maturity date.
	 */
	private BatchRequest batchrequest;

	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
		// Se obtiene y valida el proceso en el contenedor
		BatchActionBean action = mProcess.get(ProcessTypes.MATURATION.getProcess());
		if (action == null) {
			return;
		}
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.MATURATION.getProcess());

		// Se prepara la solicitud financiera
		this.batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest().cloneMe();
		// Se cargan los datos generales de la cuenta
		this.taccount = TransactionHelper.getTransactionData().getAccount(this.batchrequest.getCompany(), this.batchrequest.getAccount());
		this.categories = FinancialHelper.getInstance().getTcategorymaturation(this.taccount.getCsubsistema());
		this.accountbalances = new AccountBalances(this.taccount, FormatDates.getDefaultExpiryDate());
		// Se genera la cabecera de la transaccion en la financiera
		Tcategorymaturation categorymaturation = this.categories.get(0);
		financialRequest.setSubsystem(categorymaturation.getCsubsistema());
		financialRequest.setTransaction(categorymaturation.getCtransaccion());
		financialRequest.setVersion(categorymaturation.getVersiontransaccion());
		Map<String, Tcategorymaturation> m = new HashMap<String, Tcategorymaturation>();
		for (Tcategorymaturation tcategorymaturation : this.categories) {
			// The key joins category and balance group, e.g. category X with group 2 gives X2.
			// Rows differing only in account status share a key, so only the last one put is
			// iterated. The row that matches the status is chosen later, in addItemRequest.
			String key = tcategorymaturation.getPk().getCategoria() + tcategorymaturation.getPk().getCgrupobalance();
			m.put(key, tcategorymaturation);
		}

		// Se generan los rubros por subcuenta para cada categoria y grupo de balance
		boolean process = false;
		Iterator<Tcategorymaturation> itr;
		List<Integer> lSubacounts = this.accountbalances.getTbalances().getSubAccounts();
		// Every subaccount is tried against every key; process turns true at the first call that
		// adds items and then stays true.
		for (Integer subacount: lSubacounts) {
			itr = m.values().iterator();
			while (itr.hasNext()) {
				Tcategorymaturation tcategorymaturation = itr.next();
				boolean execute = processCategory(tcategorymaturation, financialRequest, subacount);
				if (execute && !process) {
					process = execute;
				}
			}
		}

		// Se guarda la transaccion en el core en el caso de debitar algún saldo
		if (process) {
			// Pending session changes are flushed before the financial transaction is built.
			Helper.flushTransaction();
			// Provision calculation is off only for this posting and is switched back on afterward
			// on the same request.
			financialRequest.setCalculateprovision(false);
			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			financialRequest.setCalculateprovision(true);
		}
	}

	private boolean processCategory(Tcategorymaturation pTcategorymaturation, FinancialRequest pFinancialRequest, Integer pSubacount) throws Exception 
	{
		
		Tbalance tbalance = (Tbalance) this.accountbalances.getTbalances().getBalanceByCategory(pTcategorymaturation.getPk().getCategoria(), 
				                                                                                pTcategorymaturation.getPk().getCgrupobalance(),
				                                                                                pSubacount, 
				                                                                               0, 
				                                                                               this.taccount.getCsucursal(), 
				                                                                               this.taccount.getCoficina(), 
				                                                                               this.taccount.getCmoneda());
		if(tbalance==null)
		{
			// No balance for this category, group and subaccount means there is nothing to mature.
			return false;
		}
		BigDecimal amount = Constant.BD_ZERO;

		//Verificar si tiene saldo en la categoria e item y Verificar si es una categoria de Saldo o avance
		if(tbalance.getCtiposaldocategoria().compareTo("SAL")==0)
	    {
			// Only SAL-type balances reach here. A zero or negative amount, or an unchanged term
			// code, returns false without adding items.
			amount = tbalance.getSaldomonedacuenta();

			//Verificar si existe saldo y si el plazo del saldo cambio
		    if ((amount.compareTo(Constant.BD_ZERO) > 0)&&(verifyTerm(tbalance)))
		    {
				// Se crean los rubros de credito y debito del vencimiento
				addItemRequest(pTcategorymaturation.getPk().getCategoria(), pTcategorymaturation.getPk().getCgrupobalance(), pFinancialRequest, amount, tbalance);
				return true;
			}
	    }
		return false;
	}

	private void addItemRequest(String pCategory, String pBalancegroup, FinancialRequest pFinancialRequest, BigDecimal pAmount, Tbalance pTbalance) throws Exception 
	{
		// The balance's own account status is added to the lookup, so the item codes come from the
		// row for that status, not necessarily from the map entry that led here.
		Tcategorymaturation category = getTcategorymaturation(pCategory, pBalancegroup, pTbalance.getCestatuscuenta());
		// Both items use the full balance amount, subaccount, maturity date and status, but only
		// this credit item carries the balance's current term code.
		ItemRequest itemcre = new ItemRequest(category.getRubro_credito(), this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pAmount, this.taccount.getCmoneda());
		itemcre.setExpirationdate(pTbalance.getFvencimiento());
		itemcre.setAccountstatus(pTbalance.getCestatuscuenta());
		itemcre.setTermcode(pTbalance.getCodigoplazo());
		pFinancialRequest.addItem(itemcre);
		ItemRequest itemdeb = new ItemRequest(category.getRubro_debito(), this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pAmount, this.taccount.getCmoneda());
		itemdeb.setExpirationdate(pTbalance.getFvencimiento());
		itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
		pFinancialRequest.addItem(itemdeb);
	}

	public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
	}

	/**
	 * Linear scan over all categories: when several rows match, the last one wins, and null is
	 * returned when none match.
	 */
	private Tcategorymaturation getTcategorymaturation(String pCategory, String pBalancegroup, String pStatus) throws Exception {
		Tcategorymaturation tcategorymaturation = null;
		for (Tcategorymaturation obj : this.categories) {
			if (obj.getPk().getCategoria().compareTo(pCategory) == 0  && 
			    obj.getPk().getCgrupobalance().compareTo(pBalancegroup) == 0 && 
			    obj.getPk().getCestatuscuenta().compareTo(pStatus) == 0) {
				tcategorymaturation = obj;
			}
		}
		return tcategorymaturation;
	}

	private boolean verifyTerm(Tbalance pTbalance) throws Exception
	{
		// The ranges depend on the balance's subsystem, accounting classification, account status
		// and operation state.
		List<Tclassificationrange> ranges = FinancialHelper.getInstance().getTclassificationrange(pTbalance.getCsubsistema(), pTbalance.getCclasificacioncontable(), pTbalance.getCestatuscuenta(), pTbalance.getCestadooperacion());
		
		// Calcula los dias entre el vencimiento y la fecha contable
		Dates datefrom = null;
		Dates dateto = null;
		// The later of the two dates always becomes dateto. A balance maturing 30 days after the
		// accounting date and one that matured 30 days before it are therefore counted the same
		// way.
		if(pTbalance.getFvencimiento().compareTo(this.batchrequest.getAccountingdate()) >= 0)
    	{
    		dateto= new Dates(pTbalance.getFvencimiento());
    		datefrom= new Dates(this.batchrequest.getAccountingdate());
    	}
    	else
    	{
    		dateto = new Dates(this.batchrequest.getAccountingdate());
    		datefrom= new Dates(pTbalance.getFvencimiento());
    	}
    	// The 365/365 base is set on dateto before the subtraction.
    	dateto.setBase(CalculationBase.B365365);
    	
		int days = dateto.substract(datefrom);
		// The range that contains the day count gives the term code the balance should now carry.
		Tclassificationrange tclassificationrange = Wildcard.getInstance().getTclassificationrange(ranges, days, null);

		// Sin rango de plazo no se procesa
		if (tclassificationrange == null)
		{
			return false;
		}

		// Si el plazo no cambio no se procesa
		if (tclassificationrange.getPk().getCodigoplazo().compareTo(pTbalance.getCodigoplazo()) == 0)
		{
			// A range with the balance's current term code means no change; only a different code
			// returns true and triggers the items.
			return false;
		}
		return true;
	}
	
}
