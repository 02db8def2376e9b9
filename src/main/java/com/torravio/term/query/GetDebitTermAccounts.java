/*
 * Reads the request number, currency and subsystem criteria from the TCONSULTAREPORTEPARAMETROS
 * table and returns the same detail without adding records.
 */
package com.torravio.term.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

/**
 * <p>
 * Consulta para las lista de cuentas deudoras
 * </p>
 *
 */
public class GetDebitTermAccounts extends QueryCommand {

	private static final long	serialVersionUID	= 1L;

	private static final String	HQL_QUERY					= "";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		// With no such table, the criteria are not read.
		if(table != null){
			// PARAMETRO10 is converted to Long; PARAMETRO11 and PARAMETRO13 are converted to
			// String.
			Long solicitude = (Long) BeanManager.convertObject(table.findCriterionByName("PARAMETRO10").getValue(), Long.class);
			String currency = (String) BeanManager.convertObject(table.findCriterionByName("PARAMETRO11").getValue(), String.class);
			String subsystem = (String) BeanManager.convertObject(table.findCriterionByName("PARAMETRO13").getValue(), String.class);
		}
		return pDetail;
	}

}
