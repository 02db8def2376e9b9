/*
 * Posts a debit when a term account is opened. The amount is based on the account's payment rows
 * whose payment form code is EFE, CHE or DEB. calculateAmount adds up those rows but skips any
 * payment debited from an account whose PRI-related persons share a person with this account's
 * TIT-related persons. executeNormal posts nothing when that total is zero or when the request has
 * no exchange items. Otherwise it rebuilds the request with one item for the total and runs a
 * FinancialTransaction. The account field carries the account number from calculateAmount to
 * executeNormal.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Debito de ITF
 *
 */
public class ItfDebitTermOpening extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects the current payment rows of the account by matching the default expiry timestamp and
	 * the company.
	 */
	private static final String HQL_QUERY =
        " FROM com.torravio.hb.persistence.acco.Taccountforpayment tcpp " +
        " WHERE tcpp.pk.ccuenta =:ccuenta" +
        " AND  tcpp.pk.cpersona_compania =:cia" +
        " AND  tcpp.pk.fhasta =:fhasta" +
        " AND  tcpp.cformapago in ('EFE', 'CHE', 'DEB') ";
	
	/**
	 * Fetches person-to-account links of one relation code for the current rows of an account.
	 */
	private static final String HQL_VALIDATECUENTA = 
		" SELECT o FROM  com.torravio.hb.persistence.acco.person.Tpersonaccount o " + 
		" WHERE o.pk.ccuenta = :ccuenta " + 
		" AND o.pk.fhasta = :fhasta " + 
		" AND o.crelacionproducto = :crelacion ";
	
	/**
	 * Written by calculateAmount and read by executeNormal, so calculateAmount must run first.
	 */
	private String account ="";
	
	/**
	 * Example: an EFE payment of 100 with no debit account plus a DEB payment of 50 from an
	 * account whose PRI person is also a TIT of this account yields 100.
	 */
	public BigDecimal calculateAmount(Detail pDetail)  throws Exception{
		
		BigDecimal amount = Constant.BD_ZERO; 
	
		List<Taccountforpayment> listAccountforpayment = new ArrayList<Taccountforpayment>();  				
		account = (String)pDetail.findFieldByName("CCUENTA").getValue();  
		
		UtilHB utilHB = new UtilHB(HQL_QUERY);
		utilHB.setString("ccuenta", account);
		utilHB.setInteger("cia", pDetail.getCompany());
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		listAccountforpayment = utilHB.getList();
		
		// A null list returns zero; an empty list also ends with zero because the loop never runs.
		if (listAccountforpayment == null){
			return amount;
		}else{
			// The holders of the opened account are fetched once and compared against each
			// payment's debit account.
			List<Tpersonaccount> listPersonAccountA = getPersonAccount(account, "TIT");
			for (Taccountforpayment temp : listAccountforpayment) {
				// Payments with no debit account are always counted.
				if (temp.getCcuenta_debito() != null){
				   List<Tpersonaccount> listPersonAccountB = getPersonAccount(temp.getCcuenta_debito(), "PRI");
					   // Se excluyen los pagos debitados de cuentas del mismo titular
					   if (validate(listPersonAccountA, listPersonAccountB)){
						  continue;
					   }						
				}
				amount =amount.add(temp.getMonto());					
			}											
		}	   
		return amount;	
	}
	
	/**
	 * Returns true as soon as any person code appears in both lists; a null list on either side
	 * counts as no match.
	 */
	private boolean validate(List<Tpersonaccount> listPersonAccountA, List<Tpersonaccount> listPersonAccountB) throws Exception{

		if (listPersonAccountA == null || listPersonAccountB == null) return false;
 
       for (Tpersonaccount tempA : listPersonAccountA) {
    	 for(Tpersonaccount tempB : listPersonAccountB) {
    		 if (tempA.getPk().getCpersona().compareTo(tempB.getPk().getCpersona())==0){
    			 return true; 
    		 }   		 
    	 }    		
       }      
       return false;
	}
	
	
	/**
	 * Matches only account, default expiry timestamp and relation code.
	 */
	private List<Tpersonaccount> getPersonAccount(String ccuenta, String crelacion) throws Exception {

		List<Tpersonaccount> listPersonAccount = new ArrayList<Tpersonaccount>();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_VALIDATECUENTA);

		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("crelacion", crelacion);
		listPersonAccount=  utilHB.getList(); 

		return listPersonAccount;
	}
	
	
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		BigDecimal amount= calculateAmount(pDetail);
		
		// Only an exact zero skips posting; any other total goes on to posting.
		if (amount.compareTo(Constant.BD_ZERO)==0){
			return pDetail;
		}
		
		// Builds the new request from cloneMe rather than from the request returned by
		// toFinancialRequest.
		FinancialRequest financialrequest = pDetail.toFinancialRequest().cloneMe();
		
		// With no exchange items in the cloned request, nothing is posted.
		if (financialrequest.getExchangeitems().size()==0){
			return pDetail;
		}
		
		final Taccount taccount = TransactionHelper.getTransactionData().getAccount(pDetail.getCompany(), account);
		// Existing items are cleared so the posting carries only the single item added below.
		financialrequest.cleanItems();  
		
        
				  // One item with item code 5, for the total, on the base subaccount of the opened
				  // account, in that account's currency.
				  ItemRequest itemReq = new ItemRequest(
		                    5, 
		                    pDetail.getCompany(), 
		                    account, 
		                    Constant.BD_SUBACCOUNT, 
		                    amount,
		                    taccount.getCmoneda());
	            financialrequest.addItem(itemReq);
			              
              if (!financialrequest.getItems().isEmpty()) {
            	  // Uses the transaction data and balance data already current in
            	  // TransactionHelper and TransactionBalance.
            	  new FinancialTransaction(financialrequest, TransactionHelper.getTransactionData(), TransactionBalance
		                    .getBalanceData());
              }					   
										
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
