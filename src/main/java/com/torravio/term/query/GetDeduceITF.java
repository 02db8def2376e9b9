/*
 * Reports whether liquidation 1 of a request carries a discount. It reads CSOLICITUD and loads the
 * request at sequence 1, throwing DPL029 when none is found. It then lists the request's
 * liquidations, and for the one numbered 1 it writes "1" or "0" as PARAMETRO1 into
 * TCONSULTAREPORTEPARAMETROS. When no liquidation is numbered 1, the table is left untouched.
 */
package com.torravio.term.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.processor.query.QueryCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.util.List;

/**
 * <p>Indica si la liquidacion 1 de la solicitud tiene descuento (1) o no (0).</p>
 *
 */
public class GetDeduceITF extends QueryCommand {

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		Long solicitudenumber=null;
		Field Campo = pDetail.findFieldByName("CSOLICITUD");
		// Without a CSOLICITUD field the request number stays null and is still passed to the
		// lookup.
		if(Campo!=null){
			solicitudenumber = (Long) BeanManager.convertObject(Campo.getValue(),Long.class);
		}
		
		//Obtengo la solicitud
		SolicitudeHelper helper=SolicitudeHelper.getInstance();
		// The sequence is fixed at 1.
		Tsolicitude solicitude=helper.getSolicitude(pDetail.getCompany(), solicitudenumber,new Integer(1));
		if(solicitude==null){
			throw new TorravioException("DPL029","SOLICITUD {0} NO LOCALIZADA",new Object[]{String.valueOf(solicitudenumber)});
		}
		//obtengo las liquidaciones de la solicitud
		List<Tsolicitudeliquidation> lsolicitudeliquidation=helper.getSolicitudeLiquidation(solicitude.getPk().getCpersona_compania(),solicitude.getPk().getCsolicitud(),solicitude.getPk().getSecuencia());
		if(lsolicitudeliquidation!=null && lsolicitudeliquidation.size()>0){
			for(Tsolicitudeliquidation obj:lsolicitudeliquidation){
				if(obj.getPk().getSliquidacion().intValue()==1){
					// Only a discount exactly equal to "1" gives "1"; a null or any other value
					// gives "0".
					if(obj.getDescuento()!=null && obj.getDescuento().compareTo("1")==0){
						putResult(pDetail,"1");
					}else{
						putResult(pDetail,"0");
					}
				}
			}
		}
		return pDetail;
	}
	
	/**Agrega el valor 0 o 1 segun corresponda.
	 * */
	private void putResult(Detail pDetail, String pResult) {
		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		if(table != null){
			// Clearing first leaves a single record, so if several liquidations were numbered 1
			// the last one would decide the result.
			table.clearRecords();
			Record record=new Record();
			Field field=new Field("PARAMETRO1",pResult);
			record.addField(field);
			table.addRecord(record);
		}		
	}
}
