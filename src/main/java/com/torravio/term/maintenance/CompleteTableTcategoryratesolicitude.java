/*
 * Stamps the default expiry date into FHASTA on each record of the solicitude category-rate table
 * whose row already exists in storage, and leaves records with no stored row untouched.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.TcategoryratesolicitudeKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CompleteTableTcategoryratesolicitude extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Table table=pDetail.findTableByName("TSOLICITUDCATEGORIASTASAS");		
		
		// The table and a detail-level CSOLICITUD value are both needed; without either, the
		// detail is returned unchanged.
		if(table!=null && pDetail.findFieldByName("CSOLICITUD").getValue()!=null) {
			for(Record r:table.getRecords()) {
				
				// Each record's own CSOLICITUD and other columns, plus the detail's company, build
				// the key, so the record values decide which row is read, not the detail-level
				// CSOLICITUD.
				Long csolicitud=(Long)BeanManager.convertObject(r.findFieldByName("CSOLICITUD").getValue(),Long.class);
				Integer secuencia=(Integer)BeanManager.convertObject(r.findFieldByName("SECUENCIA").getValue(),Integer.class);
				String categoria=(String)BeanManager.convertObject(r.findFieldByName("CATEGORIA").getValue(),String.class);
				String grupobalance=(String)BeanManager.convertObject(r.findFieldByName("CGRUPOBALANCE").getValue(),String.class);
				String categoria_capital=(String)BeanManager.convertObject(r.findFieldByName("CATEGORIA_CAPITAL").getValue(),String.class);
				String cgrupobalance_capital=(String)BeanManager.convertObject(r.findFieldByName("CGRUPOBALANCE_CAPITAL").getValue(),String.class);
				Integer compania=pDetail.getCompany();
				
				TcategoryratesolicitudeKey tcategoriaratesolicitudek =new TcategoryratesolicitudeKey(csolicitud, secuencia, categoria, grupobalance, categoria_capital, cgrupobalance_capital, compania);
				// A null result here is treated as no stored row for this record.
				Tcategoryratesolicitude tcategoryratesolicitud=(Tcategoryratesolicitude) Helper.getBean(Tcategoryratesolicitude.class, tcategoriaratesolicitudek);
				
				// FHASTA is set only on records whose row already exists. Records without a stored
				// row are skipped, and the loop goes on with the next record.
				if(tcategoryratesolicitud!=null) {
					r.findFieldByNameCreate("FHASTA").setValue(ApplicationDates.DEFAULT_EXPIRY_DATE);
				}
				else
					continue;
			}
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reversal is not offered, and any call throws UnsupportedOperationException.
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
}
