/*
 * Registers term accounts for the provision process. It picks balance rows at the default expiry
 * timestamp and fixed partition whose finicio lies from the accounting date through the next
 * accounting date. The rows must also mature after the next accounting date and have subcuenta
 * above 1. The account must also have a tcuenta row with status 002 in subsystem 05. execute reads
 * account and company from a read-only cursor and saves one process-view record per pair, closing
 * the cursor in finally.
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

@SuppressWarnings("unused") 
public class ProvisionCommand implements TemporalBatchCommand {
	
	/**
	 * Worked case: with accounting date the 10th and next accounting date the 11th, a row starting
	 * on the 10th or 11th and maturing on the 12th qualifies. One maturing on the 11th does not,
	 * since fvencimiento must be strictly after dateto. :v_timestamp filters both tsaldos and the
	 * tcuenta subquery.
	 */
	private static final String SQL_PROVISION = "select sal.ccuenta,sal.cpersona_compania from tsaldos sal "+ 
 								" where sal.fhasta = :v_timestamp and sal.particion =:vParticion "+ 
 								" and sal.ctiposaldocategoria = 'SAL' and sal.cestatuscuenta = '002' "+ 
 								" and sal.csubsistema = '05' and sal.cgrupobalance = '2' "+
 								" and sal.finicio >= :accountingdate and sal.finicio <= :dateto  and sal.fvencimiento > :dateto and sal.subcuenta > 1 " +
 								" and sal.ccuenta in (select tc.ccuenta from tcuenta tc where tc.cestatuscuenta ='002' and tc.fhasta =:v_timestamp " +
 											" and tc.csubsistema = '05')" +
 								"  group by sal.ccuenta,sal.cpersona_compania";
	
	public void execute(BatchRequest pBatchRequest) throws Exception {
		
		ScrollableResults rSet=null;
		
		try {
			rSet=getAccounts(pBatchRequest);
			
			String acco = "";
			Integer cia = null;
			
			while(rSet.next()){
				Object[] obj=rSet.get();
				acco = (String) obj[0];
				// The company column is parsed from its BigDecimal string form. A value printed
				// with a fractional part, such as 3.0, makes Integer.valueOf throw.
				cia = Integer.valueOf(((BigDecimal)obj[1]).toString());
				
				ProcessAccountHelper pah = new ProcessAccountHelper(cia, acco);
				
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.PROVISION.getProcess(), null, SubsystemTypes.TERM, 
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
		ScrollableResults rs = null;
		sql.setDate("dateto", pBatchRequest.getNextaccountingdate());
		sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setDate("accountingdate", pBatchRequest.getAccountingdate());
		sql.setDate("dateto", pBatchRequest.getNextaccountingdate());
		sql.setString("vParticion", "299912");
		// Read-only mode keeps Hibernate from tracking changes on what this query loads; the
		// cursor is only read by execute.
		sql.setReadOnly(true);
		rs = sql.scroll();
		return rs;
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; the work happens in execute.
		return null;
	}
}
