/*
 * Places a block on selected term accounts. Work is done only when ACCION equals the BLOCKED
 * operative condition and the TPRODUCTOSCLIENTE table is present. For each record with APLICAR
 * true and CSUBSISTEMA equal to the term subsystem code, a retention row is created or reused,
 * filled from the request and given ACCION as its status. The account's operative condition is
 * also set to ACCION. executeReverse returns the request unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.acco.TaccountfundsretentionKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.view.acco.BlockedStatusTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;

public class ProcessTermBlockedAccount extends MaintenanceCommand {
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		boolean islockAccount;
		Table tproductos;
		String documento;
		Integer cpersona;
		String numeromensaje;
		String cconcepto;
		Integer cpersonacompania;
		String numoficio;
		String accion = detail.findFieldByNameCreate("ACCION").getStringValue();
		islockAccount = isLockAccount(accion);
		if (islockAccount) {
			tproductos = detail.findTableByName("TPRODUCTOSCLIENTE");
			if (tproductos != null) {
				documento = detail.findFieldByNameCreate("DOCUMENTO").getStringValue();
				cpersona = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
				numeromensaje = detail.getMessageId();
				cconcepto = detail.findFieldByNameCreate("CCONCEPTO").getStringValue();
				cpersonacompania = detail.getCompany();
				// NUMOFICIO is read with findFieldByName rather than the creating lookup used for
				// the other fields.
				numoficio = detail.findFieldByName("NUMOFICIO").getStringValue();
				process(tproductos, documento, cpersona, numeromensaje, cconcepto,
						cpersonacompania, accion, numoficio,detail.getAccountingDate(),detail.getOriginOffice(),detail.getOriginBranch());
			}
		}
		return detail;
	}

	/**
	 * Null-safe: a missing action never matches, so the request passes through unchanged.
	 */
	public boolean isLockAccount(String accion) throws Exception {
		return accion != null
				&& accion.compareTo(OperativeConditionsTypes.BLOCKED
						.getStatus()) == 0;
	}

	private void process(Table tproductos, String documento, Integer cpersona,
			String numeromensaje, String cconcepto, Integer cpersonacompania,
			String accion, String numoficio,Date fcontable,Integer coficina,Integer csucursal)
			throws Exception {

		boolean aplicar;
		// Records with APLICAR false are skipped, and the others are processed one by one in table
		// order.
		for (Record rproductos : tproductos.getRecords()) {
			aplicar = rproductos.findFieldByNameCreate("APLICAR")
					.getBooleanValue();
			if (aplicar) {
				changeCondition(rproductos, documento, cpersona, numeromensaje,
						cconcepto, cpersonacompania, accion, numoficio,fcontable,coficina,csucursal);
			}
		}

	}

	private void changeCondition(Record rproductos, String documento,
			Integer cpersona, String numeromensaje, String cconcepto,
			Integer cpersonacompania, String accion, String numoficio,Date fcontable,Integer coficina,Integer csucursal)
			throws Exception {
		
		Taccountfundsretention taccountbloking;
		Taccount account;
		AccountHelper acch;
		
		String csubsistema = rproductos.findFieldByNameCreate("CSUBSISTEMA").getStringValue();
		// Records of other subsystems are ignored.
		if (csubsistema.compareTo(SubsystemTypes.TERM.getCode()) == 0) {
			String ccuenta=rproductos.findFieldByNameCreate("CCUENTA").getStringValue();
			// Sequence 1 and the default expiry timestamp select the current first retention for
			// this account, document and oficio.
			TaccountfundsretentionKey taccountblokingKey=new TaccountfundsretentionKey(ccuenta,cpersonacompania,documento,numoficio,1,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			taccountbloking=(Taccountfundsretention) Helper.getBean(Taccountfundsretention.class,taccountblokingKey);
			// With no existing row, a new one is created for the key.
			if(taccountbloking==null)
				taccountbloking=new Taccountfundsretention(taccountblokingKey,ApplicationDates.getDBTimestamp());
			// Must run before the fields are filled, because it checks the status the row had
			// before this request.
			validateRetention(taccountbloking);
			taccountbloking.setCpersona(cpersona);
			taccountbloking.setFdesde(ApplicationDates.getDBTimestamp());
			taccountbloking.setNumeromensaje(numeromensaje);
			taccountbloking.setCconcepto(cconcepto);
			taccountbloking.setFcontable(fcontable);
			taccountbloking.setCoficina(coficina);
			taccountbloking.setCsucursal(csucursal);
			// Only the BLOCKED action reaches this point, so the retention status and the
			// operative condition set below both get that value.
			taccountbloking.setEstatusretencion(accion);
			Helper.saveOrUpdate(taccountbloking);
			acch=new AccountHelper();
			account =acch.getAccount(cpersonacompania,ccuenta);
			account.setCcondicionoperativa(accion);
			Helper.update(account);
		}

	}
	/**
	 * An existing retention in INGRESADA or LEVANTAMIENTO_PARCIAL status raises an error naming
	 * the account. Any other row, such as a new one or a fully released one, has its retained,
	 * released and pending amounts reset to zero so it can be reused.
	 */
	private void validateRetention(Taccountfundsretention taccountbloking) throws Exception
	{
		if(taccountbloking.getEstatusretencion()!=null && (taccountbloking.getEstatusretencion().compareTo(BlockedStatusTypes.INGRESADA.getType())==0 || taccountbloking.getEstatusretencion().compareTo(BlockedStatusTypes.LEVANTAMIENTO_PARCIAL.getType())==0))
			throw new Exception(MessageFormat.format("YA EXISTE UNA RETENCION CON EL MISMO NUMERO DE OFICIO PARA LA CUENTA {0}",taccountbloking.getPk().getCcuenta()));
		taccountbloking.setValorretencion(BigDecimal.ZERO);
		taccountbloking.setMontoliberado(BigDecimal.ZERO);
		taccountbloking.setMontopendiente(BigDecimal.ZERO);
		
	}
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
