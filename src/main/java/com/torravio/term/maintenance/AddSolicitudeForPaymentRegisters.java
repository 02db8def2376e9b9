/*
 * Creates or updates the payment solicitude that settles the gap between an account's renewal
 * capital and the MONTO amounts in the Detail's TCUENTAPARADESEMBOLSO records. When there is no
 * CCUENTA, nothing is written. The account is read from the session, getAmount computes its
 * renewal capital through AccountBalances, and the absolute difference is stored on the solicitude
 * before it is saved or updated.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.soli.Tsolicitudeforpayment;
import com.torravio.hb.persistence.soli.TsolicitudeforpaymentKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.PaymentMethodTypes;

import java.math.BigDecimal;

public class AddSolicitudeForPaymentRegisters extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	
	 @Override
		public Detail executeNormal(Detail pDetail) throws Exception {
			BigDecimal amount = new BigDecimal(0);
			String account = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
			Long solicitude = pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue();
			
			if(account!=null){
				// Adds MONTO from every record of every table with that name, starting from zero.
				for(Table table : pDetail.getTables()){
					if(table.getName().compareTo("TCUENTAPARADESEMBOLSO")==0){
						for(Record record : table.getRecords()){
							amount = amount.add(record.findFieldByNameCreate("MONTO").getBigDecimalValue());
						}
					}
				}
				
				TaccountKey taccountKey = new TaccountKey(account,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
				Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
				BigDecimal total = getAmount(taccount);
				
				// The key uses the fixed values 1 and the default expiry. When no row exists, a
				// new one is built with the current database time, the account-debit payment
				// method and the account's currency.
				TsolicitudeforpaymentKey key = new TsolicitudeforpaymentKey(pDetail.getCompany(), 1, solicitude, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Tsolicitudeforpayment tsolicitude = (Tsolicitudeforpayment) Helper.getBean(Tsolicitudeforpayment.class, key);
				
				if (tsolicitude == null) {
					tsolicitude = new Tsolicitudeforpayment(key, 
							                                ApplicationDates.getDBTimestamp(), 
							                                PaymentMethodTypes.ACCOUNTDEBIT.getPaymentMethod(), 
							                                taccount.getCmoneda());
				}
				// Stores the absolute difference: total 1000 and amount 300 give 700, total 300
				// and amount 1000 also give 700, and equal values give zero.
				if(total.compareTo(amount) > 0){
					tsolicitude.setMonto(total.subtract(amount));
				} else {
					tsolicitude.setMonto(amount.subtract(total));
				}
				
				tsolicitude.setCconcepto("1");
				tsolicitude.setNumeromensaje(pDetail.getMessageId());
				tsolicitude.setCsubsistema_operacion(taccount.getCsubsistema());
				tsolicitude.setCcuenta_auxiliar(account);
				
				Helper.saveOrUpdate(tsolicitude);
			}
			return pDetail;
		}
		
		/**
		 * Registers new, empty BalanceData and TransactionData holders through the static setters
		 * before AccountBalances is built at the default expiry date, then returns its renewal
		 * capital.
		 */
		private BigDecimal getAmount(Taccount taccount) throws Exception {
			BalanceData balanceData = new BalanceData();
			TransactionBalance.setBalanceData(balanceData);

			TransactionData transactionData = new TransactionData();
			TransactionHelper.setTransactionData(transactionData);

			AccountBalances accountbalances;

			accountbalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);

			return accountbalances.getAmountRenewalCapital();
		}

		@Override
		public Detail executeReverse( Detail pDetail) throws Exception {
			return pDetail;
		}
	}
