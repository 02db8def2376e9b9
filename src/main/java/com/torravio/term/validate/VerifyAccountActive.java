/*
 * Rejects the operation with DPL020 unless the account named by CCUENTA has status ACTIVE or
 * EXPIRED. filldata must run first. It checks that CCUENTA was sent and loads the account into the
 * taccount field. It throws DPL025 when no record exists for the account number, the default
 * expiry timestamp and the detail's company.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountStatusTypes;

/**
 * Verifica que la cuenta se encuentre activa.
 */


public class VerifyAccountActive extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Both fields are overwritten by filldata on every call, and executeNormal reads taccount only
	 * after that.
	 */
	private Taccount taccount; 
    private String vCuenta ;
   
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        filldata(pDetail);
        
        if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) != 0 && taccount.getCestatuscuenta().compareTo(AccountStatusTypes.EXPIRED.getStatus()) != 0)
            throw new TorravioException("DPL020", "LA CUENTA {0} NO SE ENCUENTRA ACTIVA", new Object[] { taccount.getPk().getCcuenta() });

        return pDetail;
       
    }
    
   
   
    private void filldata(Detail pDetail) throws Exception {
        TaccountKey taccountKey;
        TermVerifyControlField verify = new TermVerifyControlField(); 
        // Checked first so that a missing CCUENTA gives DPL012 instead of failing on getValue().
        verify.existField(pDetail,"CCUENTA");
        vCuenta= pDetail.findFieldByName("CCUENTA").getValue().toString();
        taccountKey =  new TaccountKey(vCuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,pDetail.getCompany());
        taccount =  (Taccount) Helper.getSession().get(Taccount.class,taccountKey );
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
        }
        
    }


    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

}
