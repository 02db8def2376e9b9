/*
 * Closes provisions on an account's balances that mature within the current batch window. execute
 * returns unless CLOSE_PROVISION is in the process map, then passes the result of cloneMe on the
 * detail's financial request to process. process asks getSubaccount for the single matching
 * subaccount and stops if there is none. Otherwise it adds one zero-amount item per qualifying
 * balance under the transaction configured for CLOSE_PROVISION and hands them over in one
 * FinancialTransaction.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.util.Map;

import org.hibernate.SQLQuery;

/**
 * Cierra las Provisiones por Rubro.
 *
 *
 */
public class CloseProvisionCommand implements ProcessorAccountBatchCommand{

	private BatchRequest batchrequest;
	private Taccount taccount;
	/**
	 * Matches subaccounts with status '002', category 'ACC', principal '1', group 1 or 2, a
	 * positive balance or daily provision, and a maturity after the previous accounting date up to
	 * and including the next one; a maturity equal to the previous date is excluded.
	 */
	private final static String SQL_PAYMENT =
	        "select distinct sal.subcuenta from tsaldos sal\n"
	            + "where sal.ccuenta = :account and sal.fhasta = :v_timestamp   and sal.particion =:vParticion and (sal.saldomonedacuenta > 0 or sal.provisiondia > 0) \n"
	            + "  and sal.cestatuscuenta = '002' and sal.csubsistema = '05'\n"
	            + "  and subcuenta > 0 "
	            + "  and sal.CTIPOSALDOCATEGORIA='ACC' "
	            + "  and sal.fvencimiento <= :dateto and sal.fvencimiento > :datefrom\n"
	            + "  and sal.cgrupobalance in ('1','2') and sal.principal = '1' ";
	
	public void execute(GeneralRequest pGeneralRequest,Map<String, BatchActionBean> mProcess) throws Exception {
		
		
		final BatchActionBean action = mProcess
				.get(ProcessTypes.CLOSE_PROVISION.getProcess());
		if (action == null) {
			return;
		}
		Detail detail = (Detail) pGeneralRequest;
		detail.findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CLOSE_PROVISION.getProcess());
		this.batchrequest = detail.getBatchrequest();
		FinancialRequest financialRequest = detail.toFinancialRequest()
				.cloneMe();
		
		process(financialRequest);
		
	}

	private void process(FinancialRequest pFinancialRequest) throws Exception {

		Integer subaccount=getSubaccount();
		if(subaccount==null){
			return;
		}
		this.taccount = TransactionHelper.getTransactionData().getAccount(batchrequest.getCompany(), batchrequest.getAccount());
		AccountBalances accountbalances = new AccountBalances(taccount,FormatDates.getDefaultExpiryDate());
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),ProcessTypes.CLOSE_PROVISION.getProcess(),taccount.getPk().getCpersona_compania());
		Transaction transaction =new Transaction(event.getCsubsistema_transaccion(),event.getCtransaccion(),event.getVersiontransaccion());
		// Items inherited from the detail are dropped, so only the close items built below go into
		// the request.
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		BalanceList<Tbalance> lTbalance=accountbalances.getTbalances().getBalanceBySubAccount(subaccount,0);
		for (Tbalance tbalance: lTbalance){
			// Each balance overwrites the process date, so the request leaves the loop with the
			// maturity of the last balance in the list, whether or not that balance produced an
			// item.
			pFinancialRequest.setProcessdate(tbalance.getFvencimiento());
			addItemRequest(pFinancialRequest, tbalance, transaction);
		}
		// Nothing is sent when every balance was filtered out; otherwise constructing the
		// FinancialTransaction is the only step, as the object is not kept.
		if(!pFinancialRequest.getItems().isEmpty()){
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}
	private void addItemRequest(FinancialRequest pFinancialRequest,
			Tbalance pTbalance,Transaction pTransaction) throws Exception {
				// The list from getBalanceBySubAccount is filtered again in memory: only category
				// 'ACC' with principal '1' gets an item, and a null category or principal throws
				// NullPointerException.
				if (pTbalance.getCtiposaldocategoria().compareTo("ACC")!=0){
					return ;
				}
				if (pTbalance.getPrincipal().compareTo("1")!=0){
					return ;
				}
				Titemdefinition titemdefinition = pTransaction.getTitemdefinition(
						pTbalance.getPk().getCategoria(), pTbalance.getPk().getCgrupobalance(),
						pTbalance.getCestatuscuenta());
				// The amount is zero; the flags below set accrual up to maturity, balance rounding
				// and zeroing of the daily provision.
				ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(),
						taccount.getPk().getCcuenta(),pTbalance.getPk().getSubcuenta(), Constant.BD_ZERO,taccount.getCmoneda());
				itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
				itemdeb.setExpirationdate(pTbalance.getFvencimiento());
				itemdeb.setAccrualTo(BalanceConstant.ACCRUAL_UP_MATURITY);
				itemdeb.setRoundbalance(true);
				itemdeb.setUpdateDailyProvisionToZero(true);
				pFinancialRequest.addItem(itemdeb);


				}
	private Integer getSubaccount() throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PAYMENT);
		sql.setString("account", batchrequest.getAccount());
		sql.setDate("dateto", batchrequest.getNextaccountingdate());
		sql.setDate("datefrom", batchrequest.getPreviousaccountingdate());
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setString("vParticion", "299912");
		// Hibernate's uniqueResult throws if the window yields more than one distinct subaccount
		// and returns null for none, which process treats as nothing to close.
		Object subaccount= sql.uniqueResult();
		if (subaccount==null){
			return null;
		}
		// Goes through toString so any numeric type the driver returns converts, provided it
		// prints as a whole number.
		return  Integer.valueOf(subaccount.toString());
	}
	/**
	 * Per-account entry point with an empty body; closing happens only through the map-based
	 * execute.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}
	

}
