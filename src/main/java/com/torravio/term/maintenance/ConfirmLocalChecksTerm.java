/*
 * Confirms a local-check deposit on a term account by posting a financial transaction against the
 * account's local retentions, then marking the check record as confirmed. process loads the term
 * account into a field that addItemRequest reads later, so the account must be loaded before the
 * item is built. process returns the accounting date of the posted request. markConfirm is a
 * separate step: it removes the pending copy of the check and saves the record as confirmed with a
 * given date.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

public class ConfirmLocalChecksTerm {

	/**
	 * Result of the last verifyLocalRetentions call: the accounting date when the posting ran, and
	 * null when retentions were short or absent.
	 */
	private Date fechaRetorna;
	private Ttermaccount ttermaccount;
	
	public Date process( GeneralRequest pGeneralRequest,Taccount pTaccount,BigDecimal pAmount,Integer pTypeAccount) throws Exception{
		
		
		ttermaccount = TermHelper.getInstance().getTermAccount(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());
		AccountBalances accountbalances=new AccountBalances(pTaccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
		this.verifyLocalRetentions(accountbalances, pAmount, pGeneralRequest,pTaccount);
		
		// A null date means local retentions were missing or did not cover the amount, and the
		// call fails with DVI082.
		if(fechaRetorna==null) throw new TorravioException("DVI082","SALDO EN RETENCIONES INSUFICIENTES PARA PROCESAR LA TRANSACCION",new Object[]{});
		return fechaRetorna;
	}
	
	private void verifyLocalRetentions(AccountBalances accountbalances, BigDecimal depvclAmount, GeneralRequest pGeneralRequest,Taccount pTaccount) throws Exception
	{
	
		// Example: retentions of 500 cover an amount of 300 or 500, and the posting runs; an
		// amount of 600 skips it and leaves the date null.
		if (accountbalances.getLocalretentions() != null && accountbalances.getLocalretentions().compareTo(depvclAmount) >= 0) 
		{
			// The general request must be a Detail; the work is done on the result of cloneMe
			// rather than on the caller's request.
			FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest().cloneMe();
			// Subsystem, transaction and version come from the event configured for the account's
			// subsystem and the CONFIRM_LOCAL_TERM process.
			Tsubsystemtransactionevent tran = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(), ProcessTypes.CONFIRM_LOCAL_TERM.getProcess(), financialRequest.getCompany());
			financialRequest.setSubsystem(tran.getCsubsistema_transaccion());
			financialRequest.setTransaction(tran.getCtransaccion());
			financialRequest.setVersion(tran.getVersiontransaccion());
			// One item with code 4 for the full amount against this account.
			this.addItemRequest(financialRequest, pTaccount, depvclAmount, 4);
			financialRequest.setBatch(false);
			financialRequest.setCalculateprovision(true);
			// The constructed object is not kept; the accounting date is then read back from the
			// request.
			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			fechaRetorna=financialRequest.getAccountingDate();
		} 
		else{
			fechaRetorna=null;
		}
			

	}
	
	private void addItemRequest(FinancialRequest pFinancialRequest,Taccount pTaccount, BigDecimal pAmount,Integer pItemcode) throws Exception
    {
        // Takes the term account's interest-quota number and maturity date, so ttermaccount must
        // already be loaded by process.
        ItemRequest itemdeb = new ItemRequest(pItemcode, pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(),ttermaccount.getNumerocuoasinteres(), pAmount, pTaccount.getCmoneda());
        itemdeb.setExpirationdate(ttermaccount.getFvencimiento());
        pFinancialRequest.addItem(itemdeb);
    }
	
	
	public void markConfirm(Tlocalcheckaccount pTlocalcheckaccount,Date pAccountingdate) throws Exception {
		// The pending copy in partition 1, unconfirmed, is deleted before the passed record is
		// moved to partition 0 and saved.
		this.deleteConfirmesChecks(pTlocalcheckaccount);
	    pTlocalcheckaccount.setConfirmado("1");
	    pTlocalcheckaccount.getPk().setParticion("0");
	    pTlocalcheckaccount.setFconfirmacion(pAccountingdate);
	    Helper.saveOrUpdate(pTlocalcheckaccount);
	}
	
	private void deleteConfirmesChecks(Tlocalcheckaccount pTlocalcheckaccount) throws Exception  {
		
		// Native SQL that matches the check by account, company, release date and check number,
		// limited to unconfirmed rows in partition 1.
		String sql="delete from tcuentachequeslocales " +
			   " where ccuenta = :account " +
			   " and cpersona_compania = :cia " +
			   " and faliberar = :freedate " +
			   " and numerocheque = :numcheq " +
			   " and particion = '1' and confirmado = '0' ";
		
		SQLQuery qry = Helper.getSession().createSQLQuery(sql);
		qry.setString("account", pTlocalcheckaccount.getCcuenta());
		qry.setInteger("cia", pTlocalcheckaccount.getCpersona_compania());
		qry.setDate("freedate", pTlocalcheckaccount.getFaliberar());
		qry.setLong("numcheq", pTlocalcheckaccount.getPk().getNumerocheque());
		qry.executeUpdate();
		
    }

}
