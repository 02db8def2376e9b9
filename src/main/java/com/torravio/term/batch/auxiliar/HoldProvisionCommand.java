/*
 * Registers accounts for the hold-provision process. It picks accounts that appear in either of
 * two tables with a faliberar date equal to the request's accounting date. They must also have a
 * matching balance row in tsaldos. execute reads a read-only cursor from getAccounts and builds a
 * ProcessAccountHelper from each row's account code and company. It then saves one process-view
 * record tagged with the request's accounting date and transaction fields. The cursor is closed in
 * finally whether or not saving fails.
 */
package com.torravio.term.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class HoldProvisionCommand implements TemporalBatchCommand {
	
	/**
	 * The UNION merges the account lists from both tables, so an account listed in both is still
	 * one candidate. The group by then folds all matching balance rows into one row per account
	 * and company pair.
	 */
	private static final String SQL_PROVISION = " select sal.ccuenta,sal.cpersona_compania from tsaldos sal "+ 
     												" where sal.ccuenta in ( select distinct loc.ccuenta from tcuentachequeslocales loc  where loc.faliberar = :accountingdate " +
     														"UNION   select distinct rem.ccuenta from tcuentachequesremesas rem  where rem.faliberar = :accountingdate ) "+ 
     															"and sal.fhasta = :v_timestamp  and sal.particion = :vParticion " +
                                                                    "and sal.ctiposaldocategoria = 'SAL'  and sal.cestatuscuenta = '002' "+ 
                                                                        "and sal.csubsistema = '05' and sal.cgrupobalance = '2'  and sal.subcuenta > 0 "+ 
                                                                            "group by sal.ccuenta,sal.cpersona_compania ";
	
	public void execute(BatchRequest pBatchRequest) throws Exception {
		
		ScrollableResults rSet=null;
		
		try {
			rSet=getAccounts(pBatchRequest);
			
			String acco = "";
			Integer cia = null;
			
			while(rSet.next()){
				Object[] obj=rSet.get();
				acco = (String) obj[0];
				// The company column arrives as BigDecimal and is parsed through its string form.
				// A value of 3 gives 3, but a value printed with a fractional part, such as 3.0,
				// makes Integer.valueOf throw NumberFormatException.
				cia = Integer.valueOf(((BigDecimal)obj[1]).toString());
				
				ProcessAccountHelper pah = new ProcessAccountHelper(cia, acco);
				
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.HOLDPROVISION.getProcess(), null, SubsystemTypes.TERM, 
						pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
			}
			
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}
	
	private ScrollableResults getAccounts(BatchRequest pBatchRequest) throws Exception {
		SQLQuery sql=Helper.getSession().createSQLQuery(SQL_PROVISION);
		// fhasta must equal the default expiry timestamp, and particion must equal the fixed
		// string bound just below. Both apply to every balance row read.
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		sql.setDate("accountingdate", pBatchRequest.getAccountingdate());
		sql.setString("vParticion", "299912");
		sql.setReadOnly(true);
		
		// scroll() with no mode uses the driver's default cursor type. execute is responsible for
		// closing it.
		return sql.scroll();
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; this command does all its work in execute.
		return null;
	}
}
