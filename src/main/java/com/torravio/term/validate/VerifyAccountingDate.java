/*
 * Rejects a cancellation when the term account's maturity date falls before the current accounting
 * date. executeNormal first has filldata read CCUENTA, load the account and its term record into
 * instance fields, then compares the two dates; executeReverse does nothing.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.common.TermHelper;

public class VerifyAccountingDate extends MaintenanceCommand {

	
	/**
	 * Set by filldata on each normal run; executeNormal reads ttermaccount only after filldata has
	 * filled it.
	 */
	private String vCuenta;
	private Taccount taccount;
	private Ttermaccount ttermaccount;
  
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		filldata(pDetail);
		// The accounting date is looked up for the request's company, with the second argument
		// passed as 0.
		Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(
                                                                                                   pDetail.getCompany(), 0);
		// Only a strictly earlier maturity fails: maturity on the 10th with an accounting date of
		// the 12th throws DPL039, while equal dates pass.
		if(ttermaccount.getFvencimiento().before(vFecha.getFcontable()))
			throw new TorravioException("DPL039",
					"LA CANCELACION SE DEBE REALIZAR A LA FECHA DE VENCIMIENTO {0}", ttermaccount.getFvencimiento());
		return pDetail;
	}

	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify=new TermVerifyControlField();
	    verify.existField(pDetail, "CCUENTA");
	    
	    // Read only after existField has checked the request for CCUENTA.
	    vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
	    
	
	    TaccountKey taccountKey = new TaccountKey(vCuenta,
	    		ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
	    taccount = (Taccount) Helper.getSession()
	                                        .get(Taccount.class, taccountKey);
	    if (taccount == null)	        
	    	throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
	    
	    // The term record is keyed by the company and account number from the loaded account's
	    // primary key, not from the raw request values.
	    ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
	    if (ttermaccount == null)	        
	    	throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
