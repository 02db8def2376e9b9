/*
 * Builds a FINANCIERO table for the outgoing detail from the TCUENTACHEQUESLOCALES table of the
 * request-wide detail, turning each source record into one fixed-shape record of fourteen named
 * fields. Most fields get constant values, both currency fields take MONEDA from the detail passed
 * in, and the account and amount are read by position from the source record. The reverse path
 * returns the detail untouched.
 */
package com.torravio.term.solicitude;

import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class AddFinantial extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;

	/**
	 * Passed as both constructor arguments when the table is built, so the two values are the same
	 * string.
	 */
	private String financiero="FINANCIERO";

	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
			Table finan=new Table(financiero,financiero);
			Record recor=null;
			// Read from RequestData rather than from pDetail; if the table is absent no FINANCIERO
			// table is added, but an empty source table still yields an empty FINANCIERO table.
			Table pTable = RequestData.getDetail().findTableByName("TCUENTACHEQUESLOCALES");
			
			if(pTable!=null)
			{
				for(Record temp : pTable.getRecords())
				{
					recor=new Record();
					recor.addField(new Field("CODIGO"));
					recor.addField(new Field("DESCRIPCION"));
					recor.addField(new Field("CUENTA"));
					recor.addField(new Field("COMPANIA"));
					recor.addField(new Field("SUBCUENTA"));
					recor.addField(new Field("MONEDACUENTA"));
					recor.addField(new Field("CODIGOCONTABLE"));
					recor.addField(new Field("SUCURSALDESTINO"));
					recor.addField(new Field("OFICINADESTINO"));
					recor.addField(new Field("MONEDAORIGINAL"));
					recor.addField(new Field("VALOR"));
					recor.addField(new Field("CONCEPTO"));
					recor.addField(new Field("FECHAVENCIMIENTO"));
					recor.addField(new Field("EFECTIVO"));
					// Positional access: each source record must hold at least nine fields, since
					// index 6 supplies CUENTA and index 8 supplies VALOR; a shorter list makes get
					// throw IndexOutOfBoundsException.
					List<Field> temp2=temp.getFields();
					
					recor.findFieldByNameCreate("CODIGO").setValue("1");
					recor.findFieldByNameCreate("DESCRIPCION").setValue("importe");
					recor.findFieldByNameCreate("CUENTA").setValue(temp2.get(6).getValue());
					recor.findFieldByNameCreate("COMPANIA").setValue("2");
					recor.findFieldByNameCreate("SUBCUENTA").setValue("0");
					recor.findFieldByNameCreate("MONEDACUENTA").setValue(pDetail.findFieldByNameCreate("MONEDA").getValue());
					recor.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
					recor.findFieldByNameCreate("SUCURSALDESTINO").setValue("");
					recor.findFieldByNameCreate("OFICINADESTINO").setValue("");
					recor.findFieldByNameCreate("MONEDAORIGINAL").setValue(pDetail.findFieldByNameCreate("MONEDA").getValue());
					recor.findFieldByNameCreate("VALOR").setValue(temp2.get(8).getValue());
					recor.findFieldByNameCreate("CONCEPTO").setValue("");
					recor.findFieldByNameCreate("FECHAVENCIMIENTO").setValue("");
					recor.findFieldByNameCreate("EFECTIVO").setValue("0.00");
					
					finan.addRecord(recor);
				}
				
				pDetail.addTable(finan);
			}
			
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	
	
}
