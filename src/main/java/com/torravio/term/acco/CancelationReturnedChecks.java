/*
 * Annuls returned checks by reading TOTALDEVOLVER and COMISION from the Detail and passing both to
 * TermAnnulment.processCheckValueReturned. Both values are required: a null value raises
 * TorravioException DPL012 before anything is processed. Reversal does no work.
 */
package com.torravio.term.acco;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.payment.TermAnnulment;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

/**
 * Entrada: TOTALDEVOLVER - COMISION
 */
public class CancelationReturnedChecks extends MaintenanceCommand {
	
	/**
	 * Error code and message shared by both required-field checks.
	 */
	private static final String C_EXCEPTION = "DPL012";
	
	private static final String D_EXCEPTION = "PARAMETRO NO ENVIADO.";

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		TermAnnulment tA = new TermAnnulment(pDetail);
		// Java evaluates arguments left to right, so a missing TOTALDEVOLVER is reported before
		// COMISION is even read.
		tA.processCheckValueReturned(this.totalReturned(pDetail), this.commissionReceivable(pDetail));
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
		
	//Validacion de total a devolver
	private BigDecimal totalReturned(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		BigDecimal returnedAmount = BigDecimal.ZERO;
		termField.existField(pDetail, "TOTALDEVOLVER");
		// The zero default is never returned, because a null value throws instead. Any amount
		// reaching processCheckValueReturned is therefore the field's own value.
		if (pDetail.findFieldByName("TOTALDEVOLVER").getValue() != null)
			returnedAmount = pDetail.findFieldByName("TOTALDEVOLVER").getBigDecimalValue();
		else
			throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[] {});
		return returnedAmount;
	}
	
	//Validacion del valor de la comision
	private BigDecimal commissionReceivable(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		BigDecimal comision = BigDecimal.ZERO;
		// Same rule as for TOTALDEVOLVER, with the same error code and message.
		termField.existField(pDetail, "COMISION");
		if (pDetail.findFieldByName("COMISION").getValue() != null)
			comision = pDetail.findFieldByName("COMISION").getBigDecimalValue();
		else
			throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[] {});
		return comision;
	}
}
