/*
 * Confirms a term account's pending remittance checks during batch processing. When the process
 * map holds the remittance confirmation action, execute tags the request, loads the account and
 * runs three steps in order. First it sums pending checks per clearing type and retention type and
 * passes each sum to ConfirmRemitChecks. Next it raises block-check events for checks already
 * flagged confirmed on product group 91 accounts. Last it rewrites the pending rows as confirmed.
 * The pending filter is the same throughout: this account and company, release date on or before
 * the accounting date, not confirmed, not returned and no confirmation date.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.view.check.ConfirmRemitChecks;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ConfirmRemitChecksCommand implements ProcessorAccountBatchCommand {

	/**
	 * Native query that joins each check's transit route to its zone to get the retention type,
	 * grouping by clearing type and retention type; because the joins are inner joins, a check
	 * whose route or zone has no matching row is left out of the sums.
	 */
	private final static String SQL_REMIT_CHECK = " select sum(rem.valorcheque) valorcheque,rem.ctipocuentacamara, tzrt.ctiporetencion "+
													"from tcuentachequesremesas rem, tzonasrutatransito tzrt, trutatransito trt where rem.ccuenta = :account  "+ 
													"and rem.cpersona_compania = :cia and rem.faliberar <= :dateto and rem.confirmado = '0' "+ 
													"and rem.devuelto = '0' and rem.fconfirmacion is null "+ 
													"AND trt.RUTATRANSITO=rem.RUTATRANSITO "+
													"AND tzrt.zonarutatransito=trt.zonarutatransito "+
													"group by rem.ctipocuentacamara, tzrt.ctiporetencion ";


	
	/**
	 * HQL that returns the individual pending rows which markConfirm rewrites.
	 */
	private final static String HQL_REMIT_CHECK = " from com.torravio.hb.persistence.acco.view.Tremitcheckaccount rem " +
	" where rem.ccuenta = :account and rem.cpersona_compania = :cia " +
	" and rem.faliberar <= :dateto and rem.confirmado = '0' and rem.devuelto = '0' " +
	" and rem.fconfirmacion is null";

	/**
	 * Selects account, currency, check value and message number for checks flagged confirmed but
	 * still without a confirmation date. It is limited to accounts in product group 91 whose
	 * current record is the one whose validity end equals :expiredate.
	 */
	private final static String HQL_REMIT_CHECK_TEMP = " select a.ccuenta,b.cmoneda,a.valorcheque,a.numeromensaje " +
			" from com.torravio.hb.persistence.acco.view.Tremitcheckaccount a, " +
			"com.torravio.hb.persistence.acco.Taccount b " +
			" where a.ccuenta = :account and a.ccuenta = b.pk.ccuenta and b.pk.fhasta= :expiredate " +
			" and b.cgrupoproducto = '91' and a.cpersona_compania = :cia and a.faliberar <= :dateto " +
			" and a.confirmado = '1' and a.devuelto = '0' and a.fconfirmacion is null ";

        /**
         * Query parameter names; they must match the :cia, :dateto and :account placeholders in
         * the queries.
         */
        private String cia = "cia",
    dateto = "dateto", account = "account";

	private Taccount taccount;
	
	/**
	 * Set from the first confirmation group; blockchecksnostro falls back to the next accounting
	 * date when no group set it.
	 */
	private Date accountingdate;

	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
		BatchActionBean action = mProcess.get(ProcessTypes.CONFIRM_REMIT_TERM.getProcess());
		if (action == null)
			return;
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_REMIT_TERM.getProcess());
		BatchRequest br=((Detail) pGeneralRequest).getBatchrequest();
        taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
		// Runs before markConfirm, so the summing query still sees the checks as pending.
		confirmChecks(pGeneralRequest, br);
		// Runs before markConfirm, whose rewritten rows carry a confirmation date and therefore
		// never match HQL_REMIT_CHECK_TEMP.
		blockchecksnostro(pGeneralRequest, br);
		markConfirm(br);
	}

	private void confirmChecks(GeneralRequest pGeneralRequest, BatchRequest pBatchRequest) throws Exception {
		ScrollableResults rSet = null;
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_REMIT_CHECK);
			sql.setString(account, pBatchRequest.getAccount());
			sql.setInteger(cia, pBatchRequest.getCompany());
			sql.setDate(dateto, pBatchRequest.getAccountingdate());

			rSet = sql.scroll();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				BigDecimal checkValue = (BigDecimal) obj[0];
				// Only the summed value and the retention type are passed on; the retention type
				// column is read as a String.
				String tipoRetencion = (String) obj[2];
				ConfirmRemitChecks confirm = new ConfirmRemitChecks();
				// A new ConfirmRemitChecks handles each clearing and retention group with the
				// account loaded in execute.
				Date date = confirm.process(pGeneralRequest, taccount, checkValue, tipoRetencion);
				if (accountingdate == null)
					accountingdate = date;
			}
		} finally {
			if (rSet != null)
				rSet.close();
		}
	}

	/**
	 * For each pending row the method detaches the entity, deletes the pending rows matching the
	 * filter with native SQL, then marks the entity confirmed, moves its key to partition 0,
	 * stamps the accounting date and saves it through Helper.save. Evicting first means the later
	 * changes are not flushed against the loaded instance; a null list skips all of this.
	 */
	private void markConfirm(BatchRequest pBatchRequest) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_REMIT_CHECK);
		utilHB.setString(account, pBatchRequest.getAccount());
		utilHB.setInteger(cia, pBatchRequest.getCompany());
		utilHB.setDate(dateto, pBatchRequest.getAccountingdate());

		utilHB.setReadonly(true);
		List<Tremitcheckaccount> lTremitcheckaccount = utilHB.getList();
		if (lTremitcheckaccount != null) {
			for (Tremitcheckaccount obj : lTremitcheckaccount) {
				Helper.getSession().evict(obj);
				// Pending rows are removed and re-saved as confirmed in partition "0"
				deleteConfirmesChecks(pBatchRequest);
				obj.setConfirmado("1");
				obj.getPk().setParticion("0");
				obj.setFconfirmacion(pBatchRequest.getAccountingdate());
				Helper.save(obj);
			}
		}
	}

	/**
	 * Native delete of every row that matches the pending filter used by HQL_REMIT_CHECK, for the
	 * account, company and date limit taken from the batch request.
	 */
	private void deleteConfirmesChecks(BatchRequest pBatchRequest) throws Exception {
		String sql = "delete from tcuentachequesremesas where ccuenta = :account and cpersona_compania = :cia " +
				" and faliberar <= :dateto and confirmado = '0' and devuelto = '0' " +
				"and fconfirmacion is null";
		SQLQuery query = Helper.getSession().createSQLQuery(sql);
		query.setString(account, pBatchRequest.getAccount());
		query.setInteger(cia, pBatchRequest.getCompany());
		query.setDate(dateto, pBatchRequest.getAccountingdate());
		query.executeUpdate();
	}

	/**
	 * For each flagged but undated check on a group 91 account, converts the four selected columns
	 * to their Java types through BeanManager and asks ConfirmRemitChecks to raise a block-check
	 * event for the loaded account.
	 */
	private void blockchecksnostro(GeneralRequest pGeneralRequest, BatchRequest pBatchRequest) throws Exception {
		ScrollableResults rSet = null;
		try {
			// Fallback so accountingdate has a value even when confirmChecks returned no groups.
			if (accountingdate == null)
				accountingdate = pBatchRequest.getNextaccountingdate();
			UtilHB utilHB = new UtilHB(HQL_REMIT_CHECK_TEMP);
			utilHB.setString(account, pBatchRequest.getAccount());
			utilHB.setInteger(cia, pBatchRequest.getCompany());
			utilHB.setDate(dateto, pBatchRequest.getAccountingdate());
			// Matches only the account record whose validity end is the default expiry date,
			// meaning the current record.
			utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
			rSet = utilHB.getScroll();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				String pcuenta = (String) BeanManager.convertObject(obj[0], String.class);
				String pmoneda = (String) BeanManager.convertObject(obj[1], String.class);
				BigDecimal pbalance = (BigDecimal) BeanManager.convertObject(obj[2], BigDecimal.class);
				String pmensaje = (String) BeanManager.convertObject(obj[3], String.class);
				ConfirmRemitChecks confirm = new ConfirmRemitChecks();
				confirm.getBlockCheckEvent(pGeneralRequest, taccount, pcuenta, pmoneda, pbalance, pmensaje);
			}
		} finally {
			if (rSet != null)
				rSet.close();
		}
	}

	/**
	 * Per-account entry point required by the interface; here it does nothing.
	 */
	public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
	}
}
