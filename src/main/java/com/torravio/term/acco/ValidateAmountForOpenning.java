/*
 * Checks at term account opening that the cash and check totals sent in the request match the
 * amounts stored on the account's current record, and turns off the financial table when neither
 * amount is set. executeNormal reads CCUENTA, CCOMPANIA, EFECTIVO and CHEQUES, loads the term
 * account keyed by account, default expiry timestamp and company, and throws DPL011 when it is not
 * found, DPL007 on a cash mismatch or DPL008 on a check mismatch. executeReverse returns the
 * detail unchanged.
 */
package com.torravio.term.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class ValidateAmountForOpenning extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String ccuenta = (String)pDetail.findFieldByName("CCUENTA").getValue();
		Integer ccompania = (Integer)BeanManager.convertObject(pDetail.findFieldByName("CCOMPANIA").getValue(), Integer.class);
		
		// Missing cash or check values count as zero, so a stored amount of 0 matches an absent
		// field.
		BigDecimal efectivo = (BigDecimal)BeanManager.convertObject(pDetail.findFieldByNameCreate("EFECTIVO").getValue(), BigDecimal.class);
		efectivo = efectivo == null ? Constant.BD_ZERO : efectivo;
		BigDecimal cheques = (BigDecimal)BeanManager.convertObject(pDetail.findFieldByNameCreate("CHEQUES").getValue(), BigDecimal.class);
		cheques = cheques == null ? Constant.BD_ZERO : cheques;
		
		TtermaccountKey termaccountKey = new TtermaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), ccompania);
		Ttermaccount termaccount = (Ttermaccount) Helper.getSession().get(Ttermaccount.class,termaccountKey);
		if (termaccount == null)
			throw new TorravioException("DPL011", "CUENTA PLAZO {0} NO LOCALIZADA", new Object[] {ccuenta});
		
		// compareTo ignores scale, so 100.0 matches 100.00; a null stored amount skips the check
		// entirely.
		if (termaccount.getMontoefectivo() != null)
			if (termaccount.getMontoefectivo().compareTo(efectivo) != 0)
				throw new TorravioException("DPL007","EL TOTAL DE EFECTIVO NO COINCIDE CON LO ESTABLECIDO EN LA SOLICITUD, SE ESPERA {0}.",new Object[] {termaccount.getMontoefectivo()});

		if (termaccount.getMontocheques() != null)
			if (termaccount.getMontocheques().compareTo(cheques) != 0)
				throw new TorravioException("DPL008","EL TOTAL DE CHEQUES NO COINCIDE CON LO ESTABLECIDO EN LA SOLICITUD, SE ESPERA {0}.",new Object[] {termaccount.getMontocheques()});
		
		// When both stored amounts are null or zero, the FINANCIERO table, if present, is marked
		// as not financial.
		if ((termaccount.getMontoefectivo() == null || 
				termaccount.getMontoefectivo().compareTo(Constant.BD_ZERO) == 0) &&
			(termaccount.getMontocheques() == null ||
				termaccount.getMontocheques().compareTo(Constant.BD_ZERO) == 0)) {
			Table fin = pDetail.findTableByName("FINANCIERO");
			if (fin!=null)
				fin.setFinancial(false);
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
