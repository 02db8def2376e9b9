/*
 * Requires the account named in CCUENTA to be in the NORMAL operative condition. filldata loads
 * the account into a field, and verifyValue compares its condition code with
 * OperativeConditionsTypes.NORMAL and throws DPL030 on any other value. Reversal does nothing.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;

public class VerifyConditionOperativeNOR extends MaintenanceCommand{

	private String vCuenta;
	private Taccount taccount;

	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		filldata(pDetail);
		verifyValue();
		return pDetail;
	}
	
	private void verifyValue() throws TorravioException, Exception {
		// compareTo is called on the stored condition, so an account with no condition set fails
		// with a NullPointerException rather than DPL030.
		if(taccount.getCcondicionoperativa().compareTo(OperativeConditionsTypes.NORMAL.getStatus()) != 0)
			throw new TorravioException("DPL030", "LA CUENTA {0} DEBE TENER CONDICION OPERATIVA NORMAL.'", taccount.getPk().getCcuenta());
	}

	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify=new TermVerifyControlField();
	    verify.existField(pDetail, "CCUENTA");
	    
	    vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
	    
	
	    // Pairing the account number with the default expiry timestamp means only the record whose
	    // validity ends there is found.
	    TaccountKey taccountKey = new TaccountKey(vCuenta,
	    		ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
	    taccount = (Taccount) Helper.getSession()
	                                        .get(Taccount.class, taccountKey);
	    if (taccount == null)	        
	    	throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
		
}
