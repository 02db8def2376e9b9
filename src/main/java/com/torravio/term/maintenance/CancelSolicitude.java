/*
 * Registers a cancellation request for a term account. It loads the current account for CCUENTA,
 * then looks up the approval-transaction id row using the FINGRESO of the request's
 * TCUENTAAPROBACIONTRANSACCION table, if that table is present. When no such row exists, it adds a
 * TCUENTAAPROBACIONTRANSACCIONID table at the head of the detail. It finally sets the account's
 * operative condition to the pre-cancellation request status. executeReverse makes no changes.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.validate.TermVerifyControlField;

import java.sql.Timestamp;

public class CancelSolicitude extends MaintenanceCommand {
	private Detail detail;

	private Taccount taccount;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The account must be loaded first, because the id lookup and the status change both read
		// its key.
		detail = pDetail;
		filldata();
		generateAccountApprovalTransactionId();
		changueConditionOperative();
		return pDetail;
	}

	private void filldata() throws Exception {
		String vCuenta;
		TermVerifyControlField verify = new TermVerifyControlField();
		// Guarantees CCUENTA is present before the next line reads its value.
		verify.existField(detail, "CCUENTA");
		vCuenta = detail.findFieldByName("CCUENTA").getValue().toString();
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(), detail
						.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);
		// The account must exist at the default expiry timestamp for the request's company.
		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
		}
	}

	/**
	 * Generate taccountapprovaltransactionid to register solicitude
	 * 
	 * @throws Exception
	 */
	private void generateAccountApprovalTransactionId() throws Exception {
		// Without this table no id row is added, and the method goes straight on.
		Table table = detail.findTableByName("TCUENTAAPROBACIONTRANSACCION");
		if (table != null) {
			Timestamp date = null;
			// The loop keeps only the last record's FINGRESO; with no records, the date stays null
			// and goes into the key.
			for (Record record : table.getRecords()) {
				Field campo = record.findFieldByName("FINGRESO");
				date = (Timestamp) BeanManager.convertObject(campo.getValue(),
						java.sql.Timestamp.class);
			}
			// Locate data account approvaltransactionid
			TaccountapprovaltransactionidKey taccountapprovaltransactionidKey = new TaccountapprovaltransactionidKey(
					taccount.getPk().getCcuenta(),
					date,
					taccount.getPk().getCpersona_compania(),
					detail.getSubsystem(),
					detail.getTransaction(), detail.getVersion());
			// The key combines the account with the request's subsystem, transaction and version,
			// so a repeat request for the same entry date finds the existing row.
			Taccountapprovaltransactionid taccountapprovaltransactionid = (Taccountapprovaltransactionid) Helper
					.getSession().get(Taccountapprovaltransactionid.class,
							taccountapprovaltransactionidKey);
			// Verify if the data exists
			if (taccountapprovaltransactionid == null) {
				// Fill new table account approval transaction id
				Table tableCuentaAprobacion = new Table(
						"TCUENTAAPROBACIONTRANSACCIONID",
						"tcuentaaprobaciontransaccionid1");
				Record newRecord = new Record();
				newRecord.findFieldByNameCreate("CCUENTA").setValue(
						taccount.getPk().getCcuenta());
				// The new row's FINGRESO takes the request's accounting date, not the FINGRESO
				// read from the incoming table.
				newRecord.findFieldByNameCreate("FINGRESO").setValue(
						detail.getAccountingdate());
				newRecord.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(
						detail.getCompany());
				newRecord.findFieldByNameCreate("CSUBSISTEMA_TRANSACCION")
						.setValue(detail.getSubsystem());
				newRecord.findFieldByNameCreate("CTRANSACCION").setValue(
						detail.getTransaction());
				newRecord.findFieldByNameCreate("VERSIONTRANSACCION").setValue(
						detail.getVersion());
				tableCuentaAprobacion.addRecord(newRecord);
				// The new table is inserted at index 0 of the detail's tables rather than
				// appended.
				detail.addTable(tableCuentaAprobacion, 0);
			}
		}
	}

	/**
	 * Changue condition operative to SOLICITUDE_PRECANCELATION
	 * 
	 * @throws Exception
	 */
	private void changueConditionOperative() throws Exception {
		// Marks the account as having a pending pre-cancellation request; CancelApproval's reverse
		// later restores the previous condition.
		taccount
				.setCcondicionoperativa(OperativeConditionsTypes.SOLICITUDE_PRECANCELATION
						.getStatus());
		Helper.update(taccount);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// No reversal steps are run; the detail is returned unchanged.
		return pDetail;
	}
}
