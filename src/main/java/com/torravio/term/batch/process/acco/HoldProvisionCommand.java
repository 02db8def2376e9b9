/*
 * Generates provisions for one term account's subaccounts during the batch, but only when the
 * hold-provision process is present in the process map. execute loads the account and all its
 * balances, then streams the subaccounts that hold qualifying open balances on the accounting
 * date. For each subaccount it picks that subaccount's provision balances and hands them one at a
 * time to provisionByCategory, which runs the provision generator and saves the provision
 * balances. The account field must be loaded before getSubAccounts runs, because the query binds
 * its number.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.provision.GeneralProvision;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Provisiones
 * 
 */
public class HoldProvisionCommand implements ProcessorAccountBatchCommand {

	/**
	 * Set in execute; getSubAccounts reads the account number from it, so it must be assigned
	 * first.
	 */
	private Taccount taccount;
	/**
	 * All balances of the account at the default expiry date; execute narrows them to one
	 * subaccount at a time.
	 */
	private BalanceList<Tbalance> tbalances;
	/**
	 * provisionByCategory takes the fallback accounting date and the next accounting date from
	 * this request.
	 */
	private BatchRequest batchrequest;
	/**
	 * Open cursor over the subaccount query; execute closes it when the loop ends or fails.
	 */
	private ScrollableResults rSet;
	
	/**
	 * Selects each distinct positive subaccount of the account that has a SAL-type balance row in
	 * the current record and the fixed partition. The row must have started on or before the
	 * accounting date and mature after it, and the fixed status, subsystem and balance-group codes
	 * narrow it further.
	 */
	private static final String SQL_PROVISION = "select distinct sal.subcuenta from tsaldos sal where sal.ccuenta = :account "
			+ " and sal.fhasta = :v_timestamp "
			+ "  and sal.particion = :vParticion  "
			+ "  and sal.ctiposaldocategoria = 'SAL' "
			+ "  and sal.cestatuscuenta = '002' "
			+ "  and sal.csubsistema = '05' "
			+ "  and sal.cgrupobalance = '2' "
			+ "  and sal.finicio <= :accountingdate "
			+ "  and sal.fvencimiento > :accountingdate "
			+ "  and sal.subcuenta > 0 ";
	
	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {

		// Se obtiene y valida el proceso en el contenedor
		BatchActionBean action = mProcess
				.get(ProcessTypes.HOLDPROVISION.getProcess());
		// Without the hold-provision entry the account is left without provisions.
		if (action == null) {
			return;
		}
		
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.PROVISION.getProcess());

		// Se prepara el objeto generador de provisiones
		this.batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
		// One cloned request is reused for every subaccount and balance, so the dates written to
		// it carry over between iterations.
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest().cloneMe();
		// Se cargan los datos generales de la cuenta
		this.taccount = TransactionHelper.getTransactionData().getAccount(
				this.batchrequest.getCompany(), this.batchrequest.getAccount());
		this.tbalances = TransactionBalance.getBalanceData().getAccountBalance(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta(), FormatDates.getDefaultExpiryDate());
		
		this.rSet = getSubAccounts(this.batchrequest);
		
		try {
		while (this.rSet.next()){
			Object[] obj = this.rSet.get();
			
			// The subaccount comes back as a BigDecimal and is converted through its string form,
			// so a fractional value would make the Integer constructor throw
			// NumberFormatException.
			Integer subacco = new Integer(((BigDecimal)obj[0]).toString());
			
			BalanceList<Tbalance> tbalancesbysubacco = this.tbalances.getBalanceBySubAccount(subacco, 0);
			
			provisionBySubaccount(pGeneralRequest, financialRequest, tbalancesbysubacco);
			
		}
		} finally {
			// Closing in finally releases the cursor even when a provision throws part way
			// through.
			this.rSet.close();
		}
		
	}
	
	private void provisionBySubaccount(GeneralRequest pGeneralRequest, FinancialRequest pFinancialRequest, BalanceList<Tbalance> pTbalanceBySubaccount) throws Exception {

		BalanceList<Tbalance> lprovisionbalance = pTbalanceBySubaccount.getProvisionBalance();
		
		for (Tbalance tbalance : lprovisionbalance) {
			
			// Iniciar o crear Provisiones
			provisionByCategory(pGeneralRequest, pFinancialRequest, tbalance);
			
		}
		
	}
	
	public void provisionByCategory(GeneralRequest pGeneralRequest, FinancialRequest pFinancialRequest, Tbalance pTbalance) throws Exception {

		// The value date stays null while the provision is generated and is set to the next
		// accounting date only afterward, on the transaction's own request.
		Date pValuedate = null;
		BalanceList<Tbalance> lbalance = new BalanceList<Tbalance>();
		lbalance.add(pTbalance);
		
		// The first balance processed seeds the shared transaction data with the batch accounting
		// date when it has none, and later balances read it from there.
		if ( TransactionHelper.getTransactionData().getAccountingdate() != null ) {
			pFinancialRequest.setAccountingdate(TransactionHelper.getTransactionData().getAccountingdate());
		}
		else {
			TransactionHelper.getTransactionData().setAccountingdate(this.batchrequest.getAccountingdate());
			pFinancialRequest.setAccountingdate(this.batchrequest.getAccountingdate());
		}

		pFinancialRequest.setValuedate(pValuedate);
		if ( TransactionHelper.getTransactionData().getFinancialTransaction() != null )
			TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest().setValuedate(pValuedate);
		
		// The generator does its work in the constructor with the single-balance list, and the
		// instance is not kept.
		new GeneralProvision(lbalance, pFinancialRequest, true);
		
		TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest().setValuedate(this.batchrequest.getNextaccountingdate());
		// Saving happens once per balance, right after its provision has been generated.
		TransactionHelper.getTransactionData().getFinancialTransaction().saveProvisionBalances();
		
	}

	/**
	 * The interface's account-string entry point does nothing in this command.
	 */
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
		
	}

	private ScrollableResults getSubAccounts(BatchRequest pBatchRequest) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PROVISION);
		ScrollableResults rs = null;
		sql.setString("account", this.taccount.getPk().getCcuenta());
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setDate("accountingdate", pBatchRequest.getAccountingdate());
		sql.setString("vParticion", "299912");
		// Read-only scrolling streams rows as execute advances, and the caller owns closing the
		// cursor.
		sql.setReadOnly(true);
		rs = sql.scroll();
		
		return rs;
	}
                                                 
}
