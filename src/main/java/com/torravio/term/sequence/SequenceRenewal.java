/*
 * Fills the renewal sequences on TSOLICITUDCUENTASARENOVAR rows of a detail, using the request
 * given by CSOLICITUD. One query reads the highest rescheduled-request number and the highest
 * sequence stored for that request at the default expiry date. The first maximum is incremented
 * and the second is used as is. Both are written only into rows where the matching field is empty.
 */
package com.torravio.term.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class SequenceRenewal extends MaintenanceCommand {

	private static String hqlSecuencia = "select max(s.pk.ssolicitudreprogramado), max(s.pk.secuencia) from com.torravio.hb.persistence.soli.Trescheduledsolicitude s "
			+ "where s.pk.csolicitud = :solicitud and s.pk.fhasta = :fhasta";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Object codSolicitud = pDetail.findFieldByNameCreate("CSOLICITUD").getValue();
		obtainSequence(codSolicitud, pDetail);
		return pDetail;
	}
	
	
	private void obtainSequence(Object solicitud, Detail detail) throws Exception{
		UtilHB hqlSec = new UtilHB();
    	hqlSec.setSentence(hqlSecuencia);
    	hqlSec.setLong("solicitud", (Long) BeanManager.convertObject(solicitud, Long.class));
    	hqlSec.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	List<Object> maximos = hqlSec.getResults();
    	if(maximos != null){
    		Object[] obj = (Object[]) maximos.get(0);
    		Integer solReprogramado = (Integer) BeanManager.convertObject(obj[0], Integer.class);
    		// A null maximum counts as 0, so a request with no rescheduled rows gets 1, while a
    		// stored maximum of 3 gives 4.
    		solReprogramado = (solReprogramado == null ? 0 : solReprogramado) + 1;
    		// The sequence maximum is not incremented and may be null, in which case null is what
    		// gets written.
    		Integer sec = (Integer) BeanManager.convertObject(obj[1], Integer.class);
    		setearSecuencias(detail, solReprogramado, sec);
    	}
	}


	private void setearSecuencias(Detail detail, Integer solReprogramado, Integer sec) {
		Table solicitudRenewal = detail.findTableByName("TSOLICITUDCUENTASARENOVAR");
		// If the table is absent, nothing is set. Every row gets the same pair of values, and
		// existing values are kept.
		if(solicitudRenewal!=null){
			for (Record r : solicitudRenewal.getRecords()) {
				Object secuenciaD = r.findFieldByNameCreate("SECUENCIA").getValue();
				Object solicitidD = r.findFieldByNameCreate("SSOLICITUDREPROGRAMADO").getValue();
				if(secuenciaD == null){
					r.findFieldByNameCreate("SECUENCIA").setValue(sec);
				}
				if(solicitidD == null){
					r.findFieldByNameCreate("SSOLICITUDREPROGRAMADO").setValue(solReprogramado);
				}
			}
		}
			
		
	}


	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
