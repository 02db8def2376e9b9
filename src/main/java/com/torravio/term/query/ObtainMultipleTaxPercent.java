/*
 * For each row of TCONSULTAREPORTEPARAMETROS with a non-null CCUENTA, the row's INTERES is passed
 * to CalculateTax.executeNormal along with a request built from the detail, and the result is
 * stored in the row's PORCENTAJE.
 */
package com.torravio.term.query;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.maintenance.CalculateTax;

import java.math.BigDecimal;

/**
 * Obtencion de parametros para traer porcentaje de impuesto a la renta
 */

public class ObtainMultipleTaxPercent extends  QueryCommand {
	 
	private static final long serialVersionUID =1L;
	
	@Override
	public  Detail execute( Detail pDetail) throws Exception {
		 BigDecimal tax = BigDecimal.ZERO;
		 Table vpersonaccount  = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		 for (Record record : vpersonaccount.getRecords()){
			 String account = record.findFieldByName("CCUENTA").getStringValue();
			 // Rows with a null account are skipped and get no PORCENTAJE field.
			 if(account != null){
				 BigDecimal Interes = record.findFieldByName("INTERES").getBigDecimalValue();
				 // A new request and calculator are built for each row, so no tax state is carried
				 // from one row to the next.
				 FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();		
				 CalculateTax calculateTax = new CalculateTax();
				 tax = calculateTax.executeNormal(pFinancialRequest, account, Interes);	
				 record.findFieldByNameCreate("PORCENTAJE").setValue(tax);
			 }			 
		 }
		return pDetail;
	}
	
}
