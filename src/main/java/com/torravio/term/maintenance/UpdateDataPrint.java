/*
 * Replaces the printed document of an active term account with a new document number and marks the
 * account as printed. executeNormal runs three steps in order. filldata loads the current account
 * and its term account into fields, and validate rejects any account whose status is not active.
 * save expires the existing document row, inserts a new one under the new number and sets the
 * account's operating condition to IMP. save and validate read the fields that filldata sets, so
 * this order is required.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.TdocumentaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class UpdateDataPrint extends MaintenanceCommand {

	/**
	 * Filled by filldata and read by validate and save; ttermaccount supplies the amount of the
	 * new document.
	 */
	private Taccount taccount;

	private Ttermaccount ttermaccount;

	@Override
	public Detail executeNormal(final Detail pDetail) throws Exception {
		filldata(pDetail);
		validate();
		save(pDetail);
		return pDetail;
	}

	private void filldata(final Detail pDetail) throws Exception {

		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(pDetail, "CCUENTA");
		String vCuenta = pDetail.findFieldByName("CCUENTA").getValue()
				.toString();

		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(),
				pDetail.getCompany());
		// Loaded by key with the default expiry timestamp, so only the current version is found; a
		// missing account raises DPL025.
		this.taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);
		if (this.taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA",
					new Object[] {});
		}

		// Looked up by the account's company and number; a missing term account raises DPL022.
		this.ttermaccount = TermHelper.getInstance().getTermAccount(
				this.taccount.getPk().getCpersona_compania(),
				this.taccount.getPk().getCcuenta());
		if (this.ttermaccount == null) {
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA",
					new Object[] {});
		}

	}

	private void validate() throws Exception {

		// Any status other than ACTIVE raises DPL020, with the account number filling {0}.
		if (this.taccount.getCestatuscuenta().compareTo(
				AccountStatusTypes.ACTIVE.getStatus()) != 0) {
			throw new TorravioException(
					"DPL020",
					"LA CUENTA {0} NO SE ENCUENTRA ACTIVA",
					new Object[] { this.taccount.getPk().getCcuenta() });
		}

	}

	public void save(final Detail pDetail) throws Exception {
		// Only the fcontable of this accounting date is used, as the accounting date of the new
		// document.
		Taccountingdatebranch vFecha = FinancialHelper.getInstance()
				.getAccountingdate(pDetail.getCompany(), 0);
		// Only the first record of TCUENTADOCUMENTOS is read. It supplies the old number, document
		// type, users and remarks, while the new number comes from the detail's NUEVONUMERO field.
		Table table = pDetail.findTableByName("TCUENTADOCUMENTOS");
		Record registro = table.findRecordByNumber(0);

		Object objnumdocumento = registro
				.findFieldByNameCreate("NUMERODOCUMENTO").getValue();
		String numdocumento = (String) BeanManager.convertObject(
				objnumdocumento, String.class);

		Object objusuariorim = registro.findFieldByNameCreate(
				"CUSUARIO_REIMPRESION").getValue();
		String usuario = (String) BeanManager.convertObject(objusuariorim,
				String.class);

		Object objusuarioaut = registro.findFieldByNameCreate(
				"CUSUARIO_AUTORIZACION").getValue();
		String usuarioaut = (String) BeanManager.convertObject(objusuarioaut,
				String.class);

		Object objobservacion = registro.findFieldByNameCreate("OBSERVACIONES")
				.getValue();
		String observacion = (String) BeanManager.convertObject(objobservacion,
				String.class);

		Object objotipodoc = registro.findFieldByNameCreate(
				"CTIPODOCUMENTOPRODUCTO").getValue();
		String tipodocuemento = (String) BeanManager.convertObject(objotipodoc,
				String.class);

		Object objnuedocumento = pDetail.findFieldByNameCreate("NUEVONUMERO")
				.getValue();
		String nuedocumento = (String) BeanManager.convertObject(
				objnuedocumento, String.class);

		// Key of the current document under the old number; that row is loaded and expired before
		// the replacement is saved.
		TdocumentaccountKey tdocumentaccountKey = new TdocumentaccountKey(
				this.taccount.getPk().getCcuenta(),
				ApplicationDates.getDefaultExpiryTimestamp(), this.taccount
						.getPk().getCpersona_compania(), numdocumento,
				tipodocuemento);

		Tdocumentaccount tdocumentaccount = (Tdocumentaccount) Helper
				.getBean(Tdocumentaccount.class, tdocumentaccountKey);
		Helper.expire(tdocumentaccount);

		// Differs from the old key only in the document number, so the document type carries over.
		TdocumentaccountKey tdocumentaccountKeyn = new TdocumentaccountKey(
				this.taccount.getPk().getCcuenta(),
				ApplicationDates.getDefaultExpiryTimestamp(), this.taccount
						.getPk().getCpersona_compania(), nuedocumento,
				tipodocuemento);

		// Created at the database timestamp, with the account's currency, the term account's
		// amount, the accounting date found above and the request user.
		Tdocumentaccount tdocumentaccountn = new Tdocumentaccount(
				tdocumentaccountKeyn, ApplicationDates.getInstance()
						.getDataBaseTimestamp(), this.taccount.getCmoneda(),
				this.ttermaccount.getMonto(), vFecha.getFcontable(),
				pDetail.getUser());

		tdocumentaccountn.setCusuario_oficialcuenta(this.taccount
				.getCusuario_oficialcuenta());
		tdocumentaccountn.setCusuario_autorizacion(usuarioaut);
		tdocumentaccountn.setCusuario_reimpresion(usuario);
		tdocumentaccountn.setObservaciones(observacion);
		// Authorization and reprint dates are both the detail's accounting date.
		tdocumentaccountn.setFautorizacion(pDetail.getAccountingDate());
		tdocumentaccountn.setFreimpresion(pDetail.getAccountingDate());
		Helper.save(tdocumentaccountn);
		// The operating condition changes only after the new document has been saved.
		this.taccount.setCcondicionoperativa("IMP");
		Helper.update(this.taccount);

	}

	@Override
	public Detail executeReverse(final Detail pDetail) throws Exception {

		return pDetail;
	}
}
