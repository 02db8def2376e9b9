/*
 * Propagates the solicitude code from the first TSOLICITUDPLAZO record into the first records of
 * TSOLICITUDRENOVACION and TSOLICITUDCUENTASARENOVAR and onto the detail itself, unless
 * verificaGeneracion says to skip. When the renewal number is 1, it also copies the renewal
 * account into CCUENTA_ORIGINAL.
 */
package com.torravio.term.solicitude;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class RenovationSolicitude extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		boolean genera = verificaGeneracion(pDetail);
		if (genera) {
			return pDetail;
		}
			
		Table termSolicitude = pDetail.findTableByName("TSOLICITUDPLAZO");
		if (termSolicitude != null) {
			// Only the first record of each table is used; an empty record list makes next throw
			// NoSuchElementException.
			Record termRecord = termSolicitude.getRecords().iterator().next();
			String solicitude = termRecord.findFieldByName("CSOLICITUD").getStringValue();
			Integer renovationNumber = termRecord.findFieldByName("NUMERORENOVACION").getIntegerValue();
			//Set values to TSOLICITUDRENOVACION
			Table renovationSolicitude = pDetail.findTableByName("TSOLICITUDRENOVACION");
			if (renovationSolicitude != null) {
				Record renovationRecord = renovationSolicitude.getRecords().iterator().next();
				renovationRecord.findFieldByName("CSOLICITUD").setValue(solicitude);
				// Any other NUMERORENOVACION leaves CCUENTA_ORIGINAL as received; a null number
				// would fail on intValue.
				if (renovationNumber.intValue() == 1) {
					String renewalAccount = renovationRecord.findFieldByName("CCUENTA_RENOVAR").getStringValue();
					renovationRecord.findFieldByNameCreate("CCUENTA_ORIGINAL").setValue(renewalAccount);
				}			
			}
			//Set values to TSOLICITUDCUENTASARENOVAR
			Table rescheduledSolicitude = pDetail.findTableByName("TSOLICITUDCUENTASARENOVAR");
			if (rescheduledSolicitude != null) {
				Record rescheduledRecord = rescheduledSolicitude.getRecords().iterator().next();
				rescheduledRecord.findFieldByName("CSOLICITUD").setValue(solicitude);
			}			
			//Generate maintenance
			pDetail.findFieldByNameCreate("CSOLICITUD").setValue(solicitude);	
		}
		return pDetail;
	}
	
	/**
	 * Returns true only when GENERANUMEROSOLICITUD exists, has a non-null value and that value as
	 * an integer is 0; for example, 0 skips the copying, while 1 or an absent field lets it run.
	 */
	private boolean verificaGeneracion(Detail pDetail) {
		Field verifica = pDetail.findFieldByName("GENERANUMEROSOLICITUD");
		if (verifica != null && verifica.getValue() != null) {			
			if (verifica.getIntegerValue().compareTo(0) == 0) {
				return true;
			}				
		}
		return false;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
