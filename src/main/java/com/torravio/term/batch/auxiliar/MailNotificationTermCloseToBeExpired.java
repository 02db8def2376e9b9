/*
 * Registers term accounts of the request's company for the next-to-be-expired process, but only
 * when the DIASPLAZOVENCIMIENTO parameter is set for that company. execute stores the company and
 * the day count in fields, and getAccounts binds them, so execute must set both before the query
 * is built. An account is selected when its maturity date minus the day count falls before the
 * next accounting date. Accounts with PLAPIG or PLABLQ balance rows covering that date are left
 * out. Each selected account gets one process-view record.
 */
package com.torravio.term.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.general.ParameterHelper;
import com.torravio.term.batch.helper.ProcessTypes;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class MailNotificationTermCloseToBeExpired implements TemporalBatchCommand {

	/**
	 * Filled by execute on each run and read by getAccounts. An instance keeps the values of its
	 * last run.
	 */
	private Integer days;
	private Integer cia;

    /**
     * Worked case: with days = 5 and the next accounting date on the 16th, a term maturing on the
     * 20th qualifies, because 20 - 5 = 15 is before 16. One maturing on the 21st does not, because
     * 16 is not before 16.
     */
    private static final String SQL_ACCOUNTS=" select cta.ccuenta from  tcuenta cta JOIN  "
							+ "tcuentaplazo plazo on cta.ccuenta=plazo.ccuenta  and plazo.fhasta=cta.fhasta  and cta.cpersona_compania =plazo.cpersona_compania "
							+ "and  cta.fhasta =fncfhasta "
							+ "where cta.ccondicionoperativa =:condicion and cta.cpersona_compania =:cia  and cta.cestatuscuenta=:estatus "
							+ "and (plazo.fvencimiento - :days) <:dateto "
							+ "and plazo.ccuenta not "
							+ "in(select saldos.ccuenta from tsaldos saldos "
							+ "where saldos.cpersona_compania=:cia "
							+ "and saldos.fhasta=:vfechahasta "
							+ "and saldos.categoria in('PLAPIG', 'PLABLQ') "
							+ "and :dateto between saldos.fdesde and saldos.fhasta "
							+ "and saldos.csubsistema=:subsistema)";

	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

		this.cia = pBatchRequest.getCompany();
		ScrollableResults rSet = null;

		try {
			days = ParameterHelper.getInstance().obtainParameterNumber("DIASPLAZOVENCIMIENTO", pBatchRequest.getCompany());
			// When the parameter is absent, rSet stays null and the loop guard skips all work, so
			// nothing is recorded.
			if(days!=null){
				rSet = getAccounts(pBatchRequest);
			}

			while (rSet != null && rSet.next()) {
				Object[] obj = rSet.get();
				ProcessAccountHelper pah = new ProcessAccountHelper(cia, (String) obj[0]);
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),ProcessTypes.TERM_NEXT_TO_BE_EXPIRED.getProcess(), null, SubsystemTypes.TERM,pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
			}
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}

	private ScrollableResults getAccounts(BatchRequest pBatchRequest) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS);

		ScrollableResults rs = null;

		sql.setTimestamp("vfechahasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setInteger("days", this.days.intValue());
		// cia is bound once but serves both the outer company filter and the NOT IN subquery over
		// tsaldos.
		sql.setInteger("cia", this.cia.intValue());
		sql.setString("subsistema", "05");
		sql.setString("estatus", "002");
		sql.setString("condicion", "NRL");
		sql.setDate("dateto", pBatchRequest.getNextaccountingdate());

		// FORWARD_ONLY matches the single pass in execute; the cursor cannot move backwards.
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);

		return rs;
	}

	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Returns null; the work happens in execute.
		return null;
	}
}
