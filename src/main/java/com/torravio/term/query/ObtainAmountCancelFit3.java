/*
 * Loads a term account from the CCUENTA field, sets its interest-renewal flag to "1" and saves
 * that change, then returns a cancellation amount as the only row of TCONSULTAREPORTEPARAMETROS,
 * in PARAMETRO1. The order in execute matters: filldata fills the taccount and ttermaccount fields
 * that completeDataAmount then reads. The amount is the term principal. Renewal interest from
 * AccountBalances is added only when the flag stored before this call was "1".
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.common.BalancePrecancelation;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

public class ObtainAmountCancelFit3 extends BalancePrecancelation {

	private static final long serialVersionUID =1L;
	/**
	 * These two fields are set by filldata and read by completeDataAmount, so they hold the state
	 * of the current call between the two steps.
	 */
	private  Ttermaccount ttermaccount;
	private  Taccount taccount;
	private BigDecimal total;
	
	@Override
	public  Detail execute( Detail pDetail) throws Exception {
		
		this.filldata(pDetail);
	    completeDataAmount(pDetail);

		
		return pDetail;
	}

	@SuppressWarnings("static-access")
	private void completeDataAmount(Detail pDetail) throws Exception {

		// New BalanceData and TransactionData holders are registered through the static setters
		// before AccountBalances is built below.
		BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		TransactionData transactionData = new TransactionData();
		TransactionHelper.setTransactionData(transactionData);
		
		Table tablaAuxiliar = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		
		BigDecimal vSaldoCuenta=ttermaccount.getMonto();
		
		AccountBalances accountbalances = new AccountBalances(taccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
		
		BigDecimal vinteres  = accountbalances.getAmountRenewalInteres();
		
		// The stored flag is read before it is overwritten, so the branch below uses the old value
		// and not the "1" set next. For example, a stored "0" with principal 1000 and interest 25
		// gives 1000.
		String renovainteres=ttermaccount.getRenovaintereses();
		
		ttermaccount.setRenovaintereses("1");
		
	    // The flag change is written and flushed within this query, before the result table is
	    // filled.
	    Helper.update(ttermaccount);
	    
	    Helper.flushTransaction();

		// Interest is added to the total only if the account was already set to renew interest
		if(renovainteres.compareTo("1") == 0 )
		{
	     total=vSaldoCuenta.add(vinteres);
		}
		else
	    {
		     total=vSaldoCuenta;
	    }
		
		// Clearing first leaves exactly one record, and that record holds only PARAMETRO1.
		tablaAuxiliar.clearRecords();
		
		Record registro = new Record();
		
		Field fcampo1=new Field("PARAMETRO1",total);
		
		registro.addField(fcampo1);
		
		tablaAuxiliar.addRecord(registro);

		tablaAuxiliar.setReadonly(true);

	}

	/**
	 * Checks that CCUENTA and the table exist, then loads the Taccount by account number, the
	 * default expiry timestamp and the company. It then loads the term account by that account's
	 * key. If either lookup finds nothing, it raises DPL022.
	 */
	private void filldata(Detail pDetail) throws Exception {

		TermVerifyControlField verify = new TermVerifyControlField();

		verify.existField(pDetail, "CCUENTA");

		verify.existTable(pDetail, "TCONSULTAREPORTEPARAMETROS");

		String vCuenta = pDetail.findFieldByName("CCUENTA").getValue()
				.toString();
		
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(),
				pDetail.getCompany());

		taccount = (Taccount) Helper.getBean(Taccount.class, taccountKey);

		if (taccount == null) {
			throw new TorravioException("DPL022",
					"CUENTA PLAZO NO LOCALIZADA", new Object[] { });
		}
		
		ttermaccount=TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
		
		if (ttermaccount == null) {
		throw new TorravioException("DPL022","CUENTA PLAZO NO LOCALIZADA", new Object[] { });
		}
				
	}


}
