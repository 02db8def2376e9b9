/*
 * Approves a pending cancellation request for a term account and then runs the cancellation
 * itself. executeNormal reads CCUENTA from the request and loads the current account and term
 * account into fields through filldata. processAproved then expires the current approval row and
 * saves an approved copy tied to the current subsystem and transaction, unless the company
 * parameter CODIGOBANCO equals BANCO. It then turns off both renewal flags and hands the account,
 * accounting date and approval detail to ProcessCancelations. executeReverse restores the account
 * and term account fields from their previous versions, expires the approval row and calls
 * ProcessCancelations.reverse.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.TapprovaldetailstransactionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.SolicitudeStatusTypes;
import com.torravio.term.common.ProcessCancelations;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CancelApproval extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed company key used only by getParametro, so the parameter is read for this company
	 * rather than for detail.getCompany().
	 */
	private static final int COMPANIA = 2;

	/**
	 * Value of CODIGOBANCO for which processAproved skips regenerating the approval row.
	 */
	private static final long BANCO = 2;

	/**
	 * Request being processed; set first in executeNormal and read by every later step, so the
	 * steps depend on it being assigned before they run.
	 */
	protected Detail detail;

	protected Taccount taccount;

	protected Ttermaccount ttermaccount;

	/**
	 * Assigned only inside generateNewTaccountapprovaltransaction and then passed to
	 * processCancelation in callPrecancelation.
	 */
	protected Tapprovaldetailstransaction tapprovaldetailstransaction;

	/**
	 * Selects approval rows for one account and company whose fhasta equals
	 * DEFAULT_EXPIRY_TIMESTAMP, the same timestamp this class uses as the key of current records.
	 */
	private static final String HQL_REGISTER = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T "
			+ "WHERE T.pk.ccuenta=:vAccount AND T.pk.cpersona_compania=:vCompany AND T.pk.fhasta =:vFecha ";

	/**
	 * Same filter as HQL_REGISTER, applied to the approval detail table; used by
	 * getListTapprovaldetailstransaction.
	 */
	private static final String HQL_TAPPROVALDETAILSTRANSACTION = "from com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction T "
			+ "WHERE T.pk.ccuenta=:vAccount AND T.pk.cpersona_compania=:vCompany AND T.pk.fhasta =:vFecha ";

	/**
	 * Begin the execution of the manteiment
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String vCuenta;
		detail = pDetail;
		TermVerifyControlField verify = new TermVerifyControlField();
		// existField checks that CCUENTA is present before the next line dereferences
		// findFieldByName.
		verify.existField(detail, "CCUENTA");
		vCuenta = detail.findFieldByName("CCUENTA").getValue().toString();
		// filldata must run before processAproved, because approval and cancellation read the
		// taccount and ttermaccount it loads.
		filldata(vCuenta);
		processAproved();
		return pDetail;
	}

	/**
	 * Fill the account and date
	 */
	protected void filldata(String vCuenta) throws Exception {
		// Fill Taccount
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
		// Looks up the account by number, default expiry timestamp and request company; a missing
		// row comes back as null and is handled below.
		taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);

		// Verify if the account exist
		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
		}
		// Get the account term
		ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());

		// Verify if the account term exist
		if (ttermaccount == null) {
			// The term account is looked up by the company and number taken from the loaded
			// account's key.
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");
		}
		// Fill most important data
		FinancialHelper.getInstance().getAccountingdate(detail.getCompany(),
				detail.getOriginBranch());
	}

	/**
	 * Approved the solicitude for cancelation
	 */
	protected void processAproved() throws Exception {
		// The parameter is rounded to a long by getParametro; when it equals 2, the approval row
		// is left as is and tapprovaldetailstransaction is not loaded here.
		long codigoBanco = getParametro("CODIGOBANCO");
		if (codigoBanco != BANCO) {
			generateNewTaccountapprovaltransaction();
		}
		// Change field
		changueFieldRenovation();
		// Call to cancelation
		callPrecancelation();
	}

	/**
	 * For TERM ACCOUNT, in field: Automatic renovation and renovation of
	 * interest put zero
	 * 
	 * @throws Exception
	 */
	private void changueFieldRenovation() throws Exception {
		// Both renewal flags are set to "0" and the request's message id is recorded, so
		// executeReverse can later restore them from the previous version.
		ttermaccount.setRenovacionautomatica("0");
		ttermaccount.setRenovaintereses("0");
		ttermaccount.setNumeromensaje(detail.getMessageId());
		// Persists the flag changes before callPrecancelation runs.
		Helper.update(ttermaccount);
	}

	/**
	 * Generate a new row in data account approval transaction
	 */
	private void generateNewTaccountapprovaltransaction() throws Exception {
		// Obtenemos la fecha contable
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance()
				.getAccountingdate(detail.getCompany(),
						detail.getOriginBranch());
		Taccountapprovaltransaction taccountapprovaltransaction = getObjectTaccountapprovaltransaction(taccount);
		if (taccountapprovaltransaction == null) {
			throw new TorravioException("DPL034",
					"NO SE ENCUENTRA LA SOLICITUD DE CANCELACION PARA LA CUENTA {0",
					taccount.getPk().getCcuenta());
		} else {
			// Builds the id-row key from every primary-key part of the current approval row, which
			// carries no fhasta.
			TaccountapprovaltransactionidKey taccountapprovaltransactionidKey = new TaccountapprovaltransactionidKey(
					taccountapprovaltransaction.getPk().getCcuenta(),
					taccountapprovaltransaction.getPk().getFingreso(),
					taccountapprovaltransaction.getPk().getCpersona_compania(),
					taccountapprovaltransaction.getPk()
							.getCsubsistema_transaccion(),
					taccountapprovaltransaction.getPk().getCtransaccion(),
					taccountapprovaltransaction.getPk()
							.getVersiontransaccion());
			Taccountapprovaltransactionid taccountapprovaltransactionid = (Taccountapprovaltransactionid) Helper
					.getSession().get(Taccountapprovaltransactionid.class,
							taccountapprovaltransactionidKey);
			// The clone is taken before the original is expired, so the new approved row starts
			// from the same data.
			Taccountapprovaltransaction taccountapprovaltransactionClone = (Taccountapprovaltransaction) taccountapprovaltransaction
					.cloneMe();
			// The approval detail is keyed like the approval row, with the fixed type
			// "CANCELACION" and the default expiry timestamp.
			TapprovaldetailstransactionKey tapprovaldetailstransactionKey = new TapprovaldetailstransactionKey(
					taccountapprovaltransaction.getPk().getCcuenta(),
					taccountapprovaltransaction.getPk().getFingreso(),
					taccountapprovaltransaction.getPk().getCpersona_compania(),
					taccountapprovaltransaction.getPk()
							.getCsubsistema_transaccion(),
					taccountapprovaltransaction.getPk().getCtransaccion(),
					"CANCELACION",
					taccountapprovaltransaction.getPk().getVersiontransaccion(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			tapprovaldetailstransaction = (Tapprovaldetailstransaction) Helper
					.getSession().get(Tapprovaldetailstransaction.class,
							tapprovaldetailstransactionKey);
			// Cancellation cannot proceed without this detail row, which callPrecancelation passes
			// on.
			if (tapprovaldetailstransaction == null) {
				throw new TorravioException("DPL025",
						"NO EXISTE DETALLE DE LE APROBACION PARA LA CUENTA {0}.",
						taccount.getPk().getCcuenta());
			}
			// Expire taccountapprovaltransaction
			Helper.expire(taccountapprovaltransaction);
			// Evicting detaches the expired instance from the Hibernate session, so later changes
			// in this unit of work are not tracked on it.
			Helper.getSession().evict(taccountapprovaltransaction);
			// Save taccountapprovaltransactionid with new transaction
			taccountapprovaltransactionid.getPk().setCsubsistema_transaccion(
					detail.getSubsystem());
			taccountapprovaltransactionid.getPk().setCtransaccion(
					detail.getTransaction());
			Helper.save(taccountapprovaltransactionid);
			// Cloned approval transaction
			taccountapprovaltransactionClone.getPk()
					.setCsubsistema_transaccion(detail.getSubsystem());
			taccountapprovaltransactionClone.getPk().setCtransaccion(
					detail.getTransaction());
			// The clone becomes the approved version, stamped with the origin branch's accounting
			// date and the approving user, office and branch.
			taccountapprovaltransactionClone
					.setCestatussolicitud(SolicitudeStatusTypes.APROAPPROVED
							.getStatus());
			taccountapprovaltransactionClone.setFaprobacion(vFechaContable
					.getFcontable());
			taccountapprovaltransactionClone.setCusuario_aprobacion(detail
					.getUser());
			taccountapprovaltransactionClone.setCoficina_aprobacion(detail
					.getOriginOffice());
			taccountapprovaltransactionClone.setCsucursal_aprobacion(detail
					.getOriginBranch());
			// Generate new approval transaction
			Helper.save(taccountapprovaltransactionClone);
		}
	}

	/**
	 * Call to precancelation
	 */
	private void callPrecancelation() throws Exception {
		// Get financial date
		Taccountingdatebranch vFecha = FinancialHelper.getInstance()
				.getAccountingdate(detail.getCompany(),
						detail.getOriginBranch());
		// Cancellation works on a financial request built from the same detail that carries the
		// approval.
		FinancialRequest financialRequest = detail.toFinancialRequest();
		ProcessCancelations precancelationApprovalProcess = new ProcessCancelations();
		// Uses the accounting date of the origin branch and the approval detail loaded during
		// approval.
		precancelationApprovalProcess.processCancelation(taccount,
				financialRequest, vFecha.getFcontable(),
				tapprovaldetailstransaction, detail);
	}

	/**
	 * For this account, get the inscription for cancelation
	 */
	@SuppressWarnings("unchecked")
	private Taccountapprovaltransaction getObjectTaccountapprovaltransaction(
			Taccount pTaccount) throws Exception {
		// Returns the single current approval row for the account; getObject returning null leads
		// to DPL034 below.
		Taccountapprovaltransaction taccountapprovaltransaction = null;
		UtilHB utilHB = new UtilHB();
		// Set query sentence
		utilHB.setSentence(HQL_REGISTER);
		// Set condition
		utilHB.setString("vAccount", pTaccount.getPk().getCcuenta());
		utilHB.setInteger("vCompany",
				pTaccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Get the object
		taccountapprovaltransaction = (Taccountapprovaltransaction) utilHB
				.getObject();
		// Verify if exists, throw exception
		if (taccountapprovaltransaction == null) {
			throw new TorravioException("DPL034",
					"NO SE ENCUENTRA LA SOLICITUD DE CANCELACION PARA LA CUENTA {0}",
					taccount.getPk().getCcuenta());
		} else {
			return taccountapprovaltransaction;
		}
	}

	/**
	 * Same query as getObjectTaccountapprovaltransaction, but returns every matching row as a list
	 * instead of one object.
	 */
	@SuppressWarnings("unchecked")
	private List<Taccountapprovaltransaction> getListObjectTaccountapprovaltransaction(
			Taccount pTaccount) throws Exception {
		UtilHB utilHB = new UtilHB();
		// Set query sentence
		utilHB.setSentence(HQL_REGISTER);
		// Set condition
		utilHB.setString("vAccount", pTaccount.getPk().getCcuenta());
		utilHB.setInteger("vCompany",
				pTaccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Get the object
		return (ArrayList<Taccountapprovaltransaction>) utilHB.getList(true);
	}

	/**
	 * For this account, get the inscription for cancelation
	 */
	@SuppressWarnings("unchecked")
	private List<Tapprovaldetailstransaction> getListTapprovaldetailstransaction(
			Taccount pTaccount) throws Exception {
		// Returns the current approval detail rows for the account and company, using the same
		// parameters as the approval query.
		UtilHB utilHB = new UtilHB();

		// Set query sentence
		utilHB.setSentence(HQL_TAPPROVALDETAILSTRANSACTION);
		// Set condition
		utilHB.setString("vAccount", pTaccount.getPk().getCcuenta());
		utilHB.setInteger("vCompany",
				pTaccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// Get the object
		return (ArrayList<Tapprovaldetailstransaction>) utilHB.getList(true);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// A clone is used so that switching to the TERM subsystem and transaction "6013" to find
		// the original account leaves pDetail unchanged.
		Detail pDetailClone = pDetail.cloneMe();
		pDetailClone.setSubsystem(SubsystemTypes.TERM.getCode());
		pDetailClone.setTransaction("6013");
		// Obtenemos la cuenta original de la transaccion 6013
		Taccount taccount = TermHelper.getInstance()
				.getReverseAccountOriginal(pDetailClone);

		if (taccount != null) {
			// The previous account version is chosen by the message id being reversed, and its
			// fields are copied onto the original.
			Taccount taccountPrevious = TermHelper.getInstance()
					.getReverseAccountPrevious(taccount,
							pDetail.getMessageidreverse());
			// Modificamos los campos de la cuenta original
			taccount.setCcondicionoperativa(taccountPrevious
					.getCcondicionoperativa());
			taccount.setCestatuscuenta(taccountPrevious.getCestatuscuenta());
			taccount.setNumeromensaje(taccountPrevious.getNumeromensaje());
			// Restores the operative condition, status and message number that the cancellation
			// changed.
			Helper.saveOrUpdate(taccount);
			// The term account is located with pDetail itself, not with the "6013" clone.
			Ttermaccount ttermaccount = TermHelper.getInstance()
					.getReverseAccountTermOriginal(pDetail);
			// Buscamos su previo para modificar algunos campos en la original
			Ttermaccount ttermaccountPrevius = TermHelper.getInstance()
					.getReverseAccounttermPrevious(ttermaccount);
			// Modificamos algunos campos
			ttermaccount.setRenovacionautomatica(ttermaccountPrevius
					.getRenovacionautomatica());
			// Restores both renewal flags that changueFieldRenovation set to "0".
			ttermaccount.setRenovaintereses(ttermaccountPrevius
					.getRenovaintereses());
			ttermaccount.setNumeromensaje(ttermaccountPrevius.getNumeromensaje());
			Helper.saveOrUpdate(ttermaccount);
			// Expires the current approval row before the cancellation itself is reversed.
			reverseTaccountapprovaltransaction(taccount);
			ProcessCancelations processCancelations = new ProcessCancelations();
			processCancelations.reverse(taccount, taccountPrevious, pDetail
					.getMessageidreverse());
		} else {
			// Reached when no account is linked to transaction "6013" for this request.
			throw new TorravioException(
					"DPL061",
					"CUENTA PLAZO NO LOCALIZADA PARA LA EJECUCION DEL REVERSO");
		}
		return pDetail;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	/**
	 * Reads the numeric value of a company parameter for COMPANIA at the default expiry timestamp
	 * and rounds it half up to a long, so 2.4 gives 2 and 2.5 gives 3.
	 */
	public long getParametro(String parametro) {
		long codigo = 0;
		TsystemparametercompanyKey tsystemparametercompanyKey;
		Tsystemparametercompany tsystemparametercompany;
		BigDecimal codigoB = new BigDecimal(0);

		tsystemparametercompanyKey = new TsystemparametercompanyKey(COMPANIA,
				parametro, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		tsystemparametercompany = (Tsystemparametercompany) Helper
				.getSession().get(Tsystemparametercompany.class,
						tsystemparametercompanyKey);
		codigoB = tsystemparametercompany.getValornumerico();
		codigo = Math.round(codigoB.doubleValue());
		return codigo;
	}

	/**
	 * Fetches the current approval row through TermHelper and expires it; no replacement row is
	 * written on reversal.
	 */
	private void reverseTaccountapprovaltransaction(Taccount pTaccount)
			throws Exception {
		Taccountapprovaltransaction taccountapprovaltransaction = TermHelper
				.getInstance().getTaccountapprovaltransaction(pTaccount);
		generateNewTaccountapprovaltransactionReverse(taccountapprovaltransaction, pTaccount);

	}

	private void generateNewTaccountapprovaltransactionReverse(
			Taccountapprovaltransaction pTaccountapprovaltransaction,
			Taccount pTaccount)
			throws Exception {
		// Reversal stops with DPL023 when the account has no current approval row.
		if (pTaccountapprovaltransaction == null) {
			throw new TorravioException("DPL023",
					"NO SE ENCUENTRA LA SOLICITUD DE PRECANCELACION PARA LA CUENTA {0}.",
					pTaccount.getPk().getCcuenta());
		} else {
			// Expire TACCOUNTAPPROVALTRANSACTION
			Helper.expire(pTaccountapprovaltransaction);
			// Detaches the expired row from the session, as in the forward approval path.
			Helper.getSession().evict(pTaccountapprovaltransaction);
		}
	}

}
