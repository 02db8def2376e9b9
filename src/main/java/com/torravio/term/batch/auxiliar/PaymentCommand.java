/*
 * Registers term accounts for the payment process. Each needs a balance row at the default expiry
 * timestamp and fixed partition with a positive account-currency balance or a positive daily
 * provision. The row must also mature before the next accounting date, sit in balance group 1 or
 * 2, and have principal = '1'. execute puts the cursor from getAccounts in the rSet field and
 * walks it. It saves one process-view record per account and company, then closes the cursor in
 * finally.
 */
package com.torravio.term.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.term.batch.helper.ProcessTypes;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class PaymentCommand implements TemporalBatchCommand {
	
	/**
	 * Assigned at the start of each execute call and closed in that call's finally block.
	 */
	private ScrollableResults rSet;
	
  /**
   * fvencimiento must be strictly before the next accounting date, so an account maturing exactly
   * on that date is not picked. The group by folds several qualifying rows of one account, for
   * example one in group 1 and one in group 2, into a single registration.
   */
  private static final String SQL_PAYMENT = "select sal.ccuenta,sal.cpersona_compania from tsaldos sal\n"+ 
  								"where sal.fhasta = :v_timestamp   "+ 
  								  "and sal.particion =:vParticion \n"+ 
  								  "  and (sal.saldomonedacuenta > 0 or sal.provisiondia > 0) \n"+ 
  								  "  and sal.cestatuscuenta = '002'\n"+ 
  								  "  and sal.csubsistema = '05'\n"+ 
  								  "  and sal.fvencimiento < :dateto\n"+ 
  								  "  and sal.cgrupobalance in ('1','2')  "+
  								  "and sal.principal = '1'  "+
  								  "group by sal.ccuenta,sal.cpersona_compania";
  
	public void execute(BatchRequest pBatchRequest) throws Exception {
		
		try {
			rSet=getAccounts(pBatchRequest);
			while(rSet.next()){
				Object[] obj=rSet.get();
				Integer company=(Integer)BeanManager.convertObject(obj[1], Integer.class);
				ProcessAccountHelper pah = new ProcessAccountHelper(company, (String) obj[0]);
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.PAYMENT.getProcess(), null, SubsystemTypes.TERM, 
						pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
			}
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}
	
	private ScrollableResults getAccounts(BatchRequest pBatchRequest) throws Exception {
		
		SQLQuery sql=Helper.getSession().createSQLQuery(SQL_PAYMENT);
		
		ScrollableResults rs = null;
		
		sql.setDate("dateto", pBatchRequest.getNextaccountingdate());
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
    sql.setString("vParticion", "299912");
    // FORWARD_ONLY fits the single pass made in execute.
    rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		
		return rs;
		
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; the work happens in execute.
		return null;
	}
}
