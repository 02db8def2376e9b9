/*
 * Confirms a term account's pending local checks during batch processing. The batch entry point
 * runs only when the process map holds the local-check confirmation action. It tags the request
 * with that action, loads the account, marks the matching check rows as confirmed, and then passes
 * each clearing type's summed check value to ConfirmLocalChecksTerm. Both steps select rows with
 * the same filter: this account and company, release date on or before the batch accounting date,
 * not confirmed, not returned and no confirmation date.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.maintenance.ConfirmLocalChecksTerm;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ConfirmLocalChecksCommand implements ProcessorAccountBatchCommand {

	/**
	 * Native query that sums check values per clearing account type, so it yields one row per
	 * type; checks with a null type form their own group.
	 */
	private final static String SQL_LOCAL_CHECK = " select sum(loc.valorcheque) valorcheque,loc.ctipocuentacamara " +
			" from tcuentachequeslocales loc where loc.ccuenta = :account and loc.cpersona_compania = :cia " +
			" and loc.faliberar <= :dateto and loc.confirmado = '0' and loc.devuelto = '0' " +
			" and loc.fconfirmacion is null " +
			" group by loc.ctipocuentacamara ";

	/**
	 * HQL with the same filter as SQL_LOCAL_CHECK, but it returns the individual view entities
	 * instead of sums.
	 */
	private final static String HQL_LOCAL_CHECK = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount loc " +
	" where loc.ccuenta = :account and loc.cpersona_compania = :cia and loc.faliberar <= :dateto " +
	" and loc.confirmado = '0' and loc.devuelto = '0' and loc.fconfirmacion is null";

    private Taccount taccount;

        /**
         * Query parameter names shared by every query here; they must match the :cia, :dateto and
         * :account placeholders.
         */
        private String cia = "cia",
    dateto = "dateto", account = "account";

	/**
	 * Keeps the date returned for the first processed group; later groups never overwrite it.
	 */
	private Date accountingdate;

	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
		BatchActionBean action = mProcess.get(ProcessTypes.CONFIRM_LOCAL_TERM.getProcess());
		// Without the action the command does no work; otherwise it sets the _BATCHACTION field so
		// later processing sees which batch action is running, and this relies on the request
		// being a Detail.
		if (action == null)
			return;
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_LOCAL_TERM.getProcess());
		BatchRequest br=((Detail) pGeneralRequest).getBatchrequest();
        // Stored in a field because confirmChecks passes the same account to every
        // ConfirmLocalChecksTerm call.
        taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
		markConfirm(br);
		confirmChecks(pGeneralRequest, br);
	}

	private void confirmChecks(GeneralRequest pGeneralRequest, BatchRequest pBatchRequest) throws Exception {
		ScrollableResults rSet = null;
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOCAL_CHECK);
			sql.setString(account, pBatchRequest.getAccount());
			sql.setInteger(cia, pBatchRequest.getCompany());
			sql.setDate(dateto, pBatchRequest.getAccountingdate());

			// The scroll is closed in the finally block whether processing ends normally or
			// throws.
			rSet = sql.scroll();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				BigDecimal balance = (BigDecimal) obj[0];
				// The native query returns numbers as BigDecimal: obj[0] is the summed value and
				// obj[1] is the clearing type.
				BigDecimal btypeaccount = (BigDecimal) obj[1];  
				// Checks without a clearing account type are treated as type 20
				if(btypeaccount==null){
					btypeaccount = new BigDecimal(20);
				}
				// The conversion goes through the string form, so a type of 20 becomes Integer 20,
				// while a value written as 20.0 would make Integer.valueOf throw
				// NumberFormatException.
				Integer typeaccount = Integer.valueOf(btypeaccount.toString());
				ConfirmLocalChecksTerm confirm = new ConfirmLocalChecksTerm();
				// A fresh ConfirmLocalChecksTerm is built for each clearing type and receives that
				// group's summed balance.
				Date date = confirm.process(pGeneralRequest, taccount, balance,typeaccount);
				if (accountingdate == null)
					accountingdate = date;
			}
		} finally {
			if (rSet != null)
				rSet.close();
		}
	}

	/**
	 * Loads the matching rows read-only and evicts each one from the session, then sets confirmado
	 * to 1 and the confirmation date to the batch accounting date and writes it back through
	 * Helper.update; a null list means there is nothing to mark.
	 */
	private void markConfirm(BatchRequest pBatchRequest) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_LOCAL_CHECK);
		utilHB.setString(account, pBatchRequest.getAccount());
		utilHB.setInteger(cia, pBatchRequest.getCompany());
		utilHB.setDate(dateto, pBatchRequest.getAccountingdate());

		utilHB.setReadonly(true);
		List<Tlocalcheckaccount> lTlocalcheckaccount = utilHB.getList(false);
		if (lTlocalcheckaccount != null) {
			for (Tlocalcheckaccount obj : lTlocalcheckaccount) {
				Helper.getSession().evict(obj);
				obj.setConfirmado("1");
				obj.setFconfirmacion(pBatchRequest.getAccountingdate());
				Helper.update(obj);
				
			}
		}
	}

	/**
	 * Per-account entry point required by the interface; here it does nothing.
	 */
	public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
	}
}
