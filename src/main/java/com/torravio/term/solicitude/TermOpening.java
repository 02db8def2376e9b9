/*
 * Maintenance command that opens a term account and reverses that opening. The normal path loads
 * the account named in the detail and runs InstrumentationTerm on it as a regular opening, not a
 * back-to-back one. The reverse path lets ReverseRenewal decide whether the opening was a renewal
 * and, if not, reverses the instrumentation on the original account.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.renewal.ReverseRenewal;
import com.torravio.term.common.InstrumentationTerm;
import com.torravio.term.common.TermHelper;

/**
 * Clase encargada de la apertura de una cuenta de plazo fijo
 */
public class TermOpening extends MaintenanceCommand
{
    /**
     * Metodo principal para traslado para la apertura de una cuenta de plazo fijo
     */
    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {
    	// The field is created when absent; a null or "1" value processes the opening, and any
    	// other value returns the detail untouched.
    	String value=detail.findFieldByNameCreate("PROCESAR").getStringValue();
        if(value==null || value.compareTo("1")==0){
	        Field ccuenta = detail.findFieldByName("CCUENTA");
	        Field ccompania = detail.findFieldByName("CCOMPANIA");
	
	        String account = (String) BeanManager.convertObject(ccuenta.getValue(),
	                String.class);
	        Integer company = (Integer) BeanManager.convertObject(ccompania.getValue(),
	                Integer.class);
	
	        // Without an account number there is nothing to open, so the detail is returned
	        // unchanged.
	        if (account == null){
	            return detail;
	        }
	
	        TaccountKey taccountKey = new TaccountKey(account,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
	                company);
	
	        // Only the account row stored with the default expiry timestamp is loaded.
	        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class,
	                taccountKey);
	        InstrumentationTerm  instrumentationTerm = new InstrumentationTerm(taccount,detail.getMessageId());
	        // false marks this as an ordinary opening; TermOpeningAutomatic passes true for
	        // back-to-back accounts.
	        instrumentationTerm.process(false);
        }
        return detail;
    }

    /**
     * Metodo para reverso de apertura de una cuenta de plazo fijo
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
    	
        String account = detail.findFieldByName("CCUENTA").getStringValue();
        AccountHelper accounthelper= new AccountHelper();
        // The account as it now stands, loaded through AccountHelper, is compared against the
        // original account recovered from the reversal detail.
        Taccount newaccount = accounthelper.getAccount(detail.getCompany(), account);
        Taccount taccount = TermHelper.getInstance().getReverseAccountOriginal(detail);
        
        ReverseRenewal reverseRenewal = new ReverseRenewal(newaccount,
        		                                           taccount, 
        		                                           detail.getCompany(), 
        		                                           detail.getMessageidreverse(), 
        		                                           detail.getAccountingDate(), 
        		                                           detail.getSubsystem(), 
        		                                           detail.getTransaction());
        // A renewal is undone by reversing its financial movements first and then the renewal
        // itself; any other opening reverses the instrumentation on the original account.
        if (reverseRenewal.isReverseRenewal()){
        
        	reverseRenewal.reverseFinantial(detail);
            
            reverseRenewal.process();
        }
        else{                
	        InstrumentationTerm  instrumentationTerm = new InstrumentationTerm(taccount, detail.getMessageId());
	        instrumentationTerm.processReverse();
        }
        return detail;
    }
}
