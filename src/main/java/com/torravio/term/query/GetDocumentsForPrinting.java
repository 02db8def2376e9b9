/*
 * Lists one page of accounts for document printing into the TCUENTASPERSONA table. execute reads
 * TIPOCERTIFICADO and the accounting date, and getStructureField reads the optional criteria.
 * armarSentencia appends a like condition for each non-null criterion inside a derived table, then
 * ORDER BY, then the closing ")TABLA" with or without a status filter. getStructureField binds
 * only the parameters whose clauses were added, so the conditions in armarSentencia and the
 * bindings must stay in step. The scrolled rows go to ScrollToPage with the column names.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GetDocumentsForPrinting extends QueryCommand {

	/**
	 * Native SQL whose inner select gives each account its opening date, holder, identification,
	 * term amount, latest cheque release date and document number. ESTATUS is 'PRV' when any local
	 * cheque for the account is released after the accounting date, otherwise 'IMP'. The string is
	 * left open for armarSentencia to append conditions and close.
	 */
	private static final String HQL_PROVISIONALESDEFI="SELECT * FROM " +
	"( SELECT t.FAPERTURA, tc.CCUENTA, t.CMONEDA, tc.CPERSONA, v.IDENTIFICACION, t.NOMBRECUENTA, " +
			"(SELECT tp.MONTO FROM TCUENTAPLAZO tp WHERE tp.CCUENTA=tc.CCUENTA AND tp.FHASTA = :fhasta " +
			"AND tp.CPERSONA_COMPANIA= :ccomp) AS MONTO," +
			" (SELECT CASE WHEN COUNT(tl.ccuenta) > 0 THEN 'PRV' ELSE 'IMP' END " +
			"FROM TCUENTACHEQUESLOCALES tl WHERE tl.CCUENTA= tc.CCUENTA AND tl.FALIBERAR > :fcontable) ESTATUS, " +
			"(SELECT max(tcl.FALIBERAR) FROM TCUENTACHEQUESLOCALES tcl WHERE tcl.CCUENTA=tc.CCUENTA) AS FALIBERAR, " +
			"(SELECT tcd.numerodocumento from TCUENTADOCUMENTOS tcd " +
			"where tcd.ccuenta=t.ccuenta and tcd.fhasta=t.fhasta and tcd.cpersona_compania=t.CPERSONA_COMPANIA) AS DOCUMENTO " +
			"FROM TCUENTASPERSONA tc, TCUENTA t, TPERSONA v " +
			"WHERE t.CCUENTA=tc.CCUENTA AND t.FHASTA = :fhasta AND tc.FHASTA = :fhasta " +
			"AND t.CPERSONA_COMPANIA= :ccomp AND tc.CPERSONA_COMPANIA= :ccomp " +
			"AND tc.CRELACIONPRODUCTO='TIT' AND t.CCONDICIONOPERATIVA='DOC' AND t.CSUBSISTEMA='05' " +
			"AND t.CESTATUSCUENTA='002' AND v.CPERSONA=tc.CPERSONA AND v.FHASTA= :fhasta";

	/**
	 * Closes the derived table and keeps only rows whose ESTATUS equals the bound certificate
	 * type, for example 'PRV' for accounts with cheques still pending.
	 */
	private static final String HQLCON=")TABLA WHERE TABLA.ESTATUS= :estatus";
	private static final String HQLCONT=")TABLA";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByName("TCUENTASPERSONA");
		if (tbl != null) {
		// When this value is null, no status filter is applied and every status is listed.
		String tipocertificado=pDetail.findFieldByNameCreate("TIPOCERTIFICADO").getStringValue();
			Date fcontable=pDetail.getAccountingDate();
			Integer compania=pDetail.getCompany();
			ScrollableResults rs=getStructureField(tbl,compania,tipocertificado, fcontable);
			// Column names in the same order as the inner select list.
			String pColumns_f3[] = { "FAPERTURA", "CCUENTA", "CMONEDA", "CPERSONA","IDENTIFICACION","NOMBRECUENTA","MONTO","ESTATUS","FALIBERAR","NUMERODOCUMENTO"};
			new ScrollToPage(rs, tbl, pColumns_f3);
		}
		 return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield, Integer compania, String tipocertificado, Date fcontable) throws Exception {
		Date fapertura=null;
		String ccuenta=null;
		String cmoneda=null;
		String identificacion=null;
		String nombrecuenta=null;
        // A criterion whose lookup throws stays null, so its clause is left out; the other
        // criteria are still read.
        try {
        fapertura = (Date) BeanManager.convertObject(structurefield.findCriterionByName("FAPERTURA").getValue(), Date.class);
        }catch(Exception e){}
		ccuenta=criterionValue(structurefield,"CCUENTA");
		cmoneda=criterionValue(structurefield,"CMONEDA");
		identificacion=criterionValue(structurefield,"IDENTIFICACION");
		nombrecuenta=criterionValue(structurefield,"NOMBRECUENTA");
		SQLQuery sql = Helper.getSession().createSQLQuery(armarSentencia(fapertura, ccuenta, cmoneda, identificacion, nombrecuenta, tipocertificado));
		// estatus is bound only when armarSentencia chose HQLCON, which uses the same null test.
		if(tipocertificado!=null){
			sql.setString("estatus", tipocertificado);
		}
		// The default expiry date selects the current rows of each table.
		sql.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		sql.setDate("fcontable", fcontable);
		sql.setInteger("ccomp", compania.intValue());

		if(fapertura!=null){
			sql.setDate("fapertura",fapertura);
		}
		
		if(ccuenta!=null){
			sql.setString("ccuenta",ccuenta);
		}
		
		if(cmoneda!=null){
			sql.setString("cmoneda",cmoneda);
		}

		if(identificacion!=null){
			sql.setString("identificacion",identificacion);
		}
		
		if(nombrecuenta!=null){
			sql.setString("nombrecuenta",nombrecuenta);
		}
		
		ScrollableResults rs = null;
		sql.setReadOnly(true);
		// Rows are skipped only after page 1; page 3 with 20 per page starts at row 40.
		if (structurefield.getPageNumber().intValue() > 1) {
		sql.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
		}

		// Reads up to one row beyond the page, for example 21 when 20 are requested.
		sql.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		rs = sql.scroll();
		return rs;
	}

	/**
	 * Any exception, including a missing criterion or a non-String value, returns null so the
	 * clause is left out; an empty string is not null and still adds its like clause.
	 */
	private String criterionValue(Table pTable, String pName){
		try{
			return (String)pTable.findCriterionByName(pName).getValue();
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Conditions go after the inner WHERE and before ORDER BY, so both the filters and the
	 * ordering stay inside the derived table.
	 */
	private String armarSentencia(Date fapertura, String ccuenta, String cmoneda, String identificacion, String nombrecuenta, String tipocertificado) {
			String orden = " ORDER BY t.FAPERTURA DESC ";
			String condicion = " and t.FAPERTURA like :fapertura ";
			String condicion2= " and tc.CCUENTA like :ccuenta ";
			String condicion3= " and t.CMONEDA like :cmoneda ";
			String condicion4= " and v.IDENTIFICACION like :identificacion ";
			String condicion5= " and t.NOMBRECUENTA like :nombrecuenta ";
			
			String sql_final = HQL_PROVISIONALESDEFI ;
			if (fapertura != null)
				sql_final = sql_final + condicion;
			if (ccuenta != null)
				sql_final = sql_final + condicion2;
			if (cmoneda != null)
				sql_final = sql_final + condicion3;
			if (identificacion != null)
				sql_final = sql_final + condicion4;
			if (nombrecuenta != null)
				sql_final = sql_final + condicion5;
			// A non-null certificate type picks the closing text with the ESTATUS filter;
			// otherwise the derived table is closed with no filter.
			if (tipocertificado != null)
				sql_final = sql_final + orden + HQLCON;
			else
				sql_final = sql_final + orden + HQLCONT;

			return sql_final;
	}

}
