/*
 * Annuls an account's printed document. filldata only checks that the detail has a
 * TCUENTADOCUMENTOS table with a CCUENTA field, and expire then does the work. expire sets the
 * account's operative condition to ANULATED and saves it. If TermHelper finds a document row for
 * the account, expire stamps it with the current user and the company's accounting date and clears
 * its observations.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class ImpressionAnuled extends MaintenanceCommand {

	/**
	 * Holds the account number read in expire; the field keeps its value between calls on the same
	 * instance.
	 */
	private String vCuenta;

	public Detail executeNormal(Detail pDetail) throws Exception {

		filldata(pDetail);
		expire(pDetail);
		return pDetail;
	}

	private void expire(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TCUENTADOCUMENTOS");
		// Each record overwrites vCuenta, so the last record's CCUENTA wins; with no records, the
		// value from an earlier call, or null, is used.
		for (Record record : tabla.getRecords()) {
			vCuenta = (String) record.findFieldByName("CCUENTA").getValue();
		}
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(),
				pDetail.getCompany());
		Taccount taccount = (Taccount) Helper.getSession().get(
				Taccount.class, taccountKey);

		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA",
					new Object[] {});
		}

		taccount.setCcondicionoperativa(OperativeConditionsTypes.ANULATED
				.getStatus());
		Helper.saveOrUpdate(taccount);
		// The accounting date for the detail's company; the second argument 0 is passed as is.
		Taccountingdatebranch vFecha = FinancialHelper.getInstance()
				.getAccountingdate(pDetail.getCompany(), 0);

		Tdocumentaccount tdocumentaccount = TermHelper.getInstance()
				.getTcuentaDocument(taccount);

		// Without a document row, only the account's condition change is saved.
		if (tdocumentaccount != null) {
			tdocumentaccount.setCusuario_anulacion(pDetail.getUser().toString());
			tdocumentaccount.setFanulacion(vFecha.getFcontable());
			tdocumentaccount.setObservaciones(null);

			Helper.saveOrUpdate(tdocumentaccount);
		}
	}

	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();
		// Both checks run before expire reads the table and field.
		verify.existTable(pDetail, "TCUENTADOCUMENTOS");
		verify.existFieldInTable(pDetail, "TCUENTADOCUMENTOS", "CCUENTA");

	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
