/*
 * Checks that a named field, table or table alias exists in a Detail, and throws TorravioException
 * DPL012 "PARAMETRO NO ENVIADO." when it does not. Each method wraps its lookup in a catch-all, so
 * any exception raised during the lookup is also reported as that same DPL012.
 */
package com.torravio.term.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class TermVerifyControlField {

	
	public void existField(Detail pDetail ,String vNameControlFiel) throws Exception
	{
		
		try {
			Field vField;
			vField= pDetail.findFieldByName(vNameControlFiel);
			if (vField==null)
				throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
			
			
		}catch (Exception e) {
			// The DPL012 thrown just above is caught here too and rethrown as a new DPL012, so
			// callers see one code whatever failed.
			throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
	     }
		
	}
	
	
	public void existFieldInTable(Detail pDetail, String vNameTable,
			String vNameControlFiel) throws Exception {

		try {
			Field vField;
			Table table = pDetail.findTableByName(vNameTable);
			// A null table throws inside this loop and ends as DPL012; a table with no records
			// passes, since there is nothing to check.
			for (Record r : table.getRecords()) {
				vField = r.findFieldByName(vNameControlFiel);
				if (vField == null)
					throw new TorravioException("DPL012", "PARAMETRO NO ENVIADO.");

			}

		} catch (Exception e) {
			throw new TorravioException("DPL012", "PARAMETRO NO ENVIADO.");
		}

	}
	
	public void existTable(Detail pDetail,String vNameTable) throws Exception
	{
		
		try {
			Table table;
		
			table= pDetail.findTableByName(vNameTable);
			if (table==null)
				throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
			
			
		}catch (Exception e) {
			throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
	     }
		
	}
	
public void existTableAlias(Detail pDetail,String vNameTableAlias) throws Exception
	{
		
		try {
			Table table;
			table= pDetail.findTableByAlias(vNameTableAlias);
			if (table==null)
				throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
			
			
		}catch (Exception e) {
			throw new TorravioException("DPL012","PARAMETRO NO ENVIADO.");
	     }
		
	}
	
}
