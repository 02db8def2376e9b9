/*
 * Registers accounts for the expire-precancelation process. It reads approval records at the
 * default expiry timestamp whose CSUBSISTEMA_TRANSACCION is 05 and whose request status is 001 or
 * 004. For each row, execute converts account and company with BeanManager and calls
 * isExistPendient. Only when that check returns true does it save a process-view record. Each
 * approval row costs one extra query, and the outer cursor is closed in finally.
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

public class PrecancelationCommand implements TemporalBatchCommand {

	private static final String SQL_PRECANCELATION = "select T.CCUENTA,T.CPERSONA_COMPANIA from TCUENTAAPROBACIONTRANSACCION T "
			+ "WHERE T.FHASTA =:vFecha AND T.CSUBSISTEMA_TRANSACCION =:vTransaccion "
			+ "AND T.CESTATUSSOLICITUD IN ('001','004')";
	
	/**
	 * Despite its name this is native SQL, run through createSQLQuery like the main query.
	 */
	private static final String HQL_EXISTPENDIENT = "select count(T.CCUENTA) from TCUENTADESEMBOLSO T WHERE T.CCUENTA=:vAccount and T.FHASTA =:vFecha and T.CPERSONA_COMPANIA=:vCompany ";
	
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
		ScrollableResults rSet = null;
		try {
			rSet = getAccounts();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				Integer company = (Integer) BeanManager.convertObject(obj[1], Integer.class);
				String vAccount=(String) BeanManager.convertObject(obj[0], String.class);
				// Accounts failing the check are skipped without any record or message.
				if(isExistPendient(vAccount, company)){
				ProcessAccountHelper pah = new ProcessAccountHelper(company, vAccount);
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.EXPIRE_PRECANCELATION.getProcess(), null, SubsystemTypes.TERM,
						pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
				}
			}

		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}

	}

	private ScrollableResults getAccounts() throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PRECANCELATION);
		ScrollableResults rs = null;
		sql.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("vTransaccion", "05");
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		return rs;
	}
	
	/**
	 * Binds account, company and the default expiry timestamp into the count query and opens a
	 * forward-only cursor. Any cursor opened here is closed before the method returns.
	 */
	private Boolean isExistPendient(String pAccount,Integer pCperson) throws Exception{
		Boolean vExist =false;
		SQLQuery sql=Helper.getSession().createSQLQuery(HQL_EXISTPENDIENT);
		ScrollableResults rs = null;
		sql.setString("vAccount", pAccount);
		sql.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setInteger("vCompany", pCperson.intValue());
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		if(rs==null){
			vExist =false;
		}else{
			vExist =true;
			rs.close();
		}
		return vExist;
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; the work happens in execute.
		return null;
	}

}
