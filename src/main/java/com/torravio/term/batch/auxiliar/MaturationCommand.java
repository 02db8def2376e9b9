/*
 * Registers term accounts with a positive account-currency balance for the maturation process. The
 * SQL is built at run time from a fixed prefix plus a suffix read from batch configuration. The
 * configuration key is built from the active Hibernate dialect's class name. execute walks the
 * resulting forward-only cursor and converts the company column to Integer with BeanManager. It
 * saves one process-view record per account and company, closing the cursor in finally.
 */
package com.torravio.term.batch.auxiliar;

import com.torravio.batch.helper.BatchParameters;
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
import org.hibernate.internal.SessionFactoryImpl;

@SuppressWarnings("unchecked")
public class MaturationCommand implements TemporalBatchCommand {
	
	/**
	 * The text ends inside the parenthesised subquery after the codigoplazo comparison, so it is
	 * not complete SQL on its own. The configured suffix has to finish the subquery's conditions
	 * and close the parenthesis. distinct yields one row per account and company pair.
	 */
	private static final String SQL_MATURATION = 	"select distinct sal.ccuenta,sal.cpersona_compania from tsaldos sal "+ 
																		"where sal.fhasta = :v_timestamp   "+ 
																		  "and sal.particion =:vParticion   "+ 
																		  "and sal.saldomonedacuenta > 0   "+ 
																		  "and sal.ctiposaldocategoria = 'SAL'   "+ 
																		  "and sal.cestatuscuenta = '002'   "+ 
																		  "and sal.csubsistema = '05'   "+ 
																		  "and sal.codigoplazo <> (   "+ 
																		  "select r.codigoplazo from trangosclasificacion r    "+ 
																		   "where r.csubsistema = sal.csubsistema      "+ 
																		     "and r.cclasificacioncontable = sal.cclasificacioncontable      "+ 
																		     "and r.cestatuscuenta = sal.cestatuscuenta ";
	
	public void execute(BatchRequest pBatchRequest) throws Exception {
		
		ScrollableResults rSet=null;
		
		try {
			rSet=getAccounts(pBatchRequest);
			
			while(rSet.next()){
				Object[] obj=rSet.get();
				Integer company=(Integer)BeanManager.convertObject(obj[1], Integer.class);
				ProcessAccountHelper pah = new ProcessAccountHelper(company, (String) obj[0]);
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.MATURATION.getProcess(), null, SubsystemTypes.TERM, 
						pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
			}
			
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}
	
	private ScrollableResults getAccounts(BatchRequest pBatchRequest) throws Exception {
		// The cast to SessionFactoryImpl exposes getDialect. It throws ClassCastException if the
		// session factory is another implementation.
		SessionFactoryImpl imp=(SessionFactoryImpl)Helper.getSession().getSessionFactory();
		// The closing part of the query depends on the database dialect in use
		String key=imp.getDialect().getClass().getName()+".MaturationTerm";
		// Example: under org.hibernate.dialect.Oracle10gDialect the key read is
		// org.hibernate.dialect.Oracle10gDialect.MaturationTerm.
		String sql=BatchParameters.getConfig().getString(key);
		SQLQuery sqlQ=Helper.getSession().createSQLQuery(SQL_MATURATION +sql );
		sqlQ.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sqlQ.setString("vParticion", "299912");
		// :dateto does not occur in the fixed prefix, so the configured suffix has to reference it
		// for this binding to match a parameter.
		sqlQ.setDate("dateto", pBatchRequest.getNextaccountingdate());
		return sqlQ.scroll(ScrollMode.FORWARD_ONLY);
	}
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; the work happens in execute.
		return null;
	}
}
