/*
 * Maintenance command for a term-account disbursement. executeNormal stores the detail and checks
 * that the CUENTA account exists at the default expiry timestamp for the detail's company. It then
 * posts the disbursement through DisbursementAccountCash and passes the current transaction data's
 * financial request to DetailSenderFinantial with that account number. executeReverse reverses the
 * disbursement rows and, when TermHelper returns a reversed account, copies operating condition,
 * status and message number back from its previous version.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class DisbursementAccountTerm extends MaintenanceCommand {
    /**
     * SERIAL
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Set by executeNormal; filldata then sets taccount, which registerUCI reads.
     */
    private Detail detail;
    private Taccount taccount;
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
	this.detail = pDetail;
	
	// Order matters: filldata loads taccount for registerUCI, and registerUCI reads the financial
	// request from the transaction data after processPay has run.
	this.filldata();
	this.processPay();
	this.registerUCI(pDetail);
	
	return pDetail;
    }
    
    private void registerUCI(Detail pDetail) throws Exception {
	FinancialRequest pFinancialRequest = 
	    TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest();
	
	DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
	detailSenderFinantial.process(pDetail, pFinancialRequest, taccount.getPk().getCcuenta());
    }
    
    
    
    private void processPay() throws Exception {
	DisbursementAccountCash disbursementAccountCash = new DisbursementAccountCash();
	disbursementAccountCash.processNormal(detail);
    }
    
    private void filldata() throws Exception {
	TermVerifyControlField verify = new TermVerifyControlField();
	// Checks that CUENTA is present before its value is read below.
	verify.existField(detail, "CUENTA");
	
	String vCuenta = detail.findFieldByName("CUENTA").getValue().toString();
	
	TaccountKey taccountKey = new TaccountKey(vCuenta,ApplicationDates.getDefaultExpiryTimestamp(),detail.getCompany());
	taccount = (Taccount)Helper.getSession().get(Taccount.class,taccountKey);
	
	if (taccount == null) {
            throw new TorravioException("DPL025","CUENTA NO LOCALIZADA");
        }
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
	DisbursementAccountCash disbursementAccountCash = new DisbursementAccountCash();
	// Disbursement rows are reversed first; the account's own fields are restored after.
	disbursementAccountCash.processReverse(pDetail);
	
	Taccount taccount = TermHelper.getInstance().getReverseAccountOriginal(pDetail);
		
		if(taccount != null){	
			
			Taccount taccountPrevious = TermHelper.getInstance().getReverseAccountPrevious(taccount);
			
			// Only these three fields are copied from the previous version; the other fields of
			// the reversed account are left as they are.
			taccount.setCcondicionoperativa(taccountPrevious.getCcondicionoperativa());
			taccount.setCestatuscuenta(taccountPrevious.getCestatuscuenta());
			taccount.setNumeromensaje(taccountPrevious.getNumeromensaje());
			
			Helper.saveOrUpdate(taccount);
			
		}
	return pDetail;
    }

}
