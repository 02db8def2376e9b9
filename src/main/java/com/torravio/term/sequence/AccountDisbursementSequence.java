/*
 * Assigns disbursement sequence numbers to new rows of the TCUENTADESEMBOLSO table in a
 * maintenance detail. executeNormal stores the detail, then filldata loads the account for CCUENTA
 * into the taccount field. completeQuotaDesembolso and getSecuence both read that field, so this
 * order must hold. Rows without SCUENTADESEMBOLSO get numbers counting up from the account's
 * highest stored sequence. executeReverse does nothing.
 */
package com.torravio.term.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.validate.TermVerifyControlField;

import java.util.Iterator;

public class AccountDisbursementSequence extends MaintenanceCommand {

	private Detail detail;
	private Taccount taccount ;
	
	/**
	 * COALESCE makes an account with no disbursements start from 0, so its first new row gets 1.
	 */
	private static final String HQL_MAXSEQUENCE = "SELECT COALESCE(max(T.pk.scuentadesembolso),0) "
			+ "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T "
			+ "WHERE T.pk.ccuenta=:vCuenta AND T.pk.cpersona_compania=:vCompania";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		this.detail=pDetail;
		this.filldata();
		this.completeQuotaDesembolso();
		return pDetail;
	}

	private void filldata() throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(this.detail, "CCUENTA");
		String vCuenta = this.detail.findFieldByName("CCUENTA").getValue().toString();
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(), this.detail.getCompany());
		// Looks up the account at the default expiry timestamp. If no account is found, the
		// command stops with DPL025.
		this.taccount = (Taccount) Helper.getSession().get(Taccount.class,taccountKey);
		if (this.taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA",new Object[] {});
		}
	}
	
	
	private void completeQuotaDesembolso() throws Exception {
        Integer vSecuencia = null;
        Table tabla;
        for (Iterator<?> listTable = detail.getTables().iterator(); listTable.hasNext();) {
            tabla = (Table) listTable.next();
            if (tabla.getName().compareTo( "TCUENTADESEMBOLSO") == 0) {
            	for (Record record : tabla.getRecords()) {
            		// Rows that already carry a sequence are left as they are.
            		if (record.findFieldByName("SCUENTADESEMBOLSO").getValue() == null) {
            			// La secuencia maxima se consulta una sola vez
            			if (vSecuencia == null) {
                            // The maximum is queried lazily, only when a row needs a number. For
                            // example, a stored maximum of 5 and two empty rows give those rows 6
                            // and 7, in record order.
                            vSecuencia = this.getSecuence();
                        }
            			vSecuencia+=1;
                        record.findFieldByName("SCUENTADESEMBOLSO").setValue(vSecuencia);
                        // Each numbered row's CCUENTA is set from the loaded account.
                        record.findFieldByName("CCUENTA").setValue(taccount.getPk().getCcuenta());
                    }
            	}
            	
            }
        }
    }
	
	private Integer getSecuence() throws Exception { 
		Integer secuence = 0;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_MAXSEQUENCE);
		utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania", this.taccount.getPk().getCpersona_compania());
		secuence =(Integer) utilHB.getObject();
		return secuence;
		
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;	
	}

}
