/*
 * Runs the automatic unlock of one account in a batch: it stamps fanulacion and cusuario_anulacion
 * on the account's 'CDS' document, sets the account's operating condition to 'ANU' and sends
 * notifications. execute checks that the process is scheduled, then loads the account, company and
 * user into fields that process reads, so process only works after execute has set them. process
 * then fills notification fields and hands two details to mandarCorreo: the original through
 * llenarCamposControl, then a clone.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.TdocumentaccountKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.util.Clonador;
import com.torravio.view.maintenance.ExecuteTransactionCancel;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

import org.hibernate.SQLQuery;

public class AutomaticUnlock implements ProcessorAccountBatchCommand {
	/**
	 * Set by execute for each account and read by process and its helpers, so an instance holds
	 * one account's state at a time.
	 */
	private Taccount taccount = null;
	private Integer cia;
	private String user;

	private static final String SQL_DOCUMENT = "select numerodocumento from tcuentadocumentos where "
			+ "ccuenta =:ccuenta "
			+ "and fhasta =:vfecha "
			+ "and cpersona_compania =:cia "
			+ "and ctipodocumentoproducto = 'CDS' ";

	/*
	 * Contiene los Metodos necesarios para para los Procesos Batch y Manual
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> mProcess) throws Exception {

		final BatchActionBean action = mProcess
				.get(ProcessTypes.AUTOMATICUNLOCK.getProcess());
		// No AUTOMATICUNLOCK entry in the process map means the action is not scheduled for this
		// run, so nothing is touched.
		if (action == null) {
			return;
		}
		Detail detail = (Detail) pGeneralRequest;
		detail.findFieldByNameCreate("_BATCHACTION").setValue(
				ProcessTypes.AUTOMATICUNLOCK.getProcess());
		BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();
		this.taccount = TransactionHelper.getTransactionData().getAccount(
				br.getCompany(), br.getAccount());
		this.cia = br.getCompany();
		this.user = pGeneralRequest.getUser();

		process(pGeneralRequest);

	}

	/**
	 * Se realiza procesos en Batch y Manual
	 * 
	 * @param pGeneralRequest
	 * @throws Exception
	 */
	private void process(final GeneralRequest pGeneralRequest)
			throws Exception {

		String ccuenta = taccount.getPk().getCcuenta();

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DOCUMENT);

		sql.setTimestamp("vfecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		sql.setString("ccuenta", ccuenta);

		sql.setInteger("cia", this.cia);

		// Matches the row whose fhasta equals the default expiry timestamp; Hibernate's
		// uniqueResult returns null when no row matches and throws when more than one does.
		String numerodocumento = (String) sql.uniqueResult();

		// The key repeats the query's own values plus the number it found, so the same document
		// row is loaded and updated.
		TdocumentaccountKey key = new TdocumentaccountKey(ccuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia, numerodocumento, "CDS");

		Tdocumentaccount tdocumentaccount = (Tdocumentaccount) Helper.getBean(
				Tdocumentaccount.class, key);

		tdocumentaccount.setFanulacion(pGeneralRequest.getAccountingDate());

		tdocumentaccount.setCusuario_anulacion(this.user);

		taccount.setCcondicionoperativa("ANU");

		Helper.saveOrUpdate(taccount);

		Helper.saveOrUpdate(tdocumentaccount);

		if (taccount != null) {

			Detail detail = (Detail) pGeneralRequest;

			Detail det = (Detail) Clonador.clonar(detail);

			String cdp = taccount.getPk().getCcuenta();

			Integer cpersona = taccount.getCpersona_cliente();

			// The client is read at the default expiry timestamp to get the identification and
			// legal name used in both notifications.
			TpersonKey keyPerson = new TpersonKey(cpersona,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tperson tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);

			String identificacion = tperson.getIdentificacion();

			String nombre = tperson.getNombrelegal();

			Date fbloqueo = taccount.getFdesde();

			Date flevantamiento = pGeneralRequest.getAccountingDate();

			det.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);

			det.findFieldByNameCreate("NOMBREPERSONA").setValue(nombre);

			det.findFieldByNameCreate("NUMEROCUENTA").setValue(cdp);

			det.findFieldByNameCreate("FBLOQUEO").setValue(fbloqueo);

			det.findFieldByNameCreate("NUMEROCDP").setValue(numerodocumento);

			det.findFieldByNameCreate("FLEVANTAMIENTO").setValue(flevantamiento);

			// The original detail gets the formatted mail text and is sent inside
			// llenarCamposControl; the clone carrying the same values as separate fields is sent
			// next, so each unlocked account triggers two sends.
			llenarCamposControl(detail, identificacion, nombre, cdp, fbloqueo,
					numerodocumento, flevantamiento);

			mandarCorreo(det);

		}

	}

	private void llenarCamposControl(Detail detail, String Identificacion,
			String Nombre, String cuenta, Date fbloqueo, String numerodocumento,
			Date flevantamiento) throws Exception {

		PropertiesHandler msn = new PropertiesHandler("Messages");

		String mensaje = msn.getStringValue("official.message.accountTerm");

		TorravioLogger.getLogger()
				.debug("MENSAJE DEL PROPERTIES: " + mensaje);

		// Array order fixes the placeholders: {0} account, {1} identification, {2} name, {3} block
		// date, {4} document number, {5} release date, so reordering it changes the message.
		Object[] args = new Object[] { cuenta, Identificacion, Nombre,
				fbloqueo, numerodocumento, flevantamiento };

		mensaje = MessageFormat.format(mensaje, args);

		detail.findFieldByNameCreate("_NOTIFICATION_").setValue(
				"DESBLOQUEOYLEVANTAMIENTO");

		detail.findFieldByNameCreate("CCUENTA").setValue(cuenta);

		detail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(mensaje);

		mandarCorreo(detail);

	}

	private void mandarCorreo(Detail detail) throws Exception {

		ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();

		executeTransactionCancel.execute(detail, "04", "7430", "01");

	}

	/**
	 * Per-account entry point with an empty body; this command only acts through the map-based
	 * execute.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}

}
