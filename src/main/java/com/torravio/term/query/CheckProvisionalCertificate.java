/*
 * Searches term accounts whose deposit is held by local cheques and pages them into table
 * TCUENTASPERSONA. Each account is marked PRV while a cheque release date lies after the
 * accounting date, and IMP otherwise. execute reads the certificate type, branch, office,
 * accounting date and company from the detail and hands them to getStructureField. That method
 * reads the optional table criteria and has armarSentencia build the SQL text from whichever of
 * them are set. It then binds parameters through setDinamicCriteria under the same tests, so each
 * placeholder in the text gets a value, and ScrollToPage copies the rows into the table.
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

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CheckProvisionalCertificate extends QueryCommand {
	/**
	 * Inner select of the holder ('TIT') accounts in condition DOC, subsystem '05' and status
	 * '002'. ESTATUS is a computed alias, so the statement is later wrapped as the derived table
	 * TABLA, which lets the outer WHERE filter on it. FALIBERAR is the latest release date among
	 * the account's cheques.
	 */
	private static final String HQL_PROVISIONALESDEFI ="SELECT * FROM ( SELECT t.FAPERTURA, tc.CCUENTA, t.CGRUPOPRODUCTO, t.CMONEDA, tc.CPERSONA, v.IDENTIFICACION, t.NOMBRECUENTA, " 
    													+ "(SELECT tp.MONTO FROM TCUENTAPLAZO tp WHERE tp.CCUENTA=tc.CCUENTA AND tp.FHASTA = :fhasta AND tp.CPERSONA_COMPANIA= :ccomp) AS MONTO, "
    													+ "(SELECT CASE WHEN COUNT(tl.ccuenta) > 0 THEN 'PRV' ELSE 'IMP' END FROM TCUENTACHEQUESLOCALES tl WHERE " 
    													+ "tl.CCUENTA= tc.CCUENTA AND tl.FALIBERAR > :fcontable) ESTATUS, (SELECT max(tcl.FALIBERAR) FROM TCUENTACHEQUESLOCALES tcl WHERE tcl.CCUENTA=tc.CCUENTA) AS FALIBERAR, "				
    													+ " t.CUSUARIO_OFICIALCUENTA "
    													+ " FROM TCUENTASPERSONA tc, TCUENTA t, TPERSONA v WHERE t.CCUENTA=tc.CCUENTA AND t.FHASTA = :fhasta "
					 									+ "AND tc.FHASTA = :fhasta AND t.CPERSONA_COMPANIA= :ccomp AND tc.CPERSONA_COMPANIA= :ccomp AND tc.CRELACIONPRODUCTO='TIT' AND "
					 									+ "t.CCONDICIONOPERATIVA='DOC' AND t.CSUBSISTEMA='05' AND t.CESTATUSCUENTA='002' AND v.CPERSONA=tc.CPERSONA "
					 									+ "AND v.FHASTA= :fhasta";
    	
    	
	/**
	 * Closes the derived table and filters on ESTATUS when a certificate type is given; HQLCONT
	 * closes it without a filter.
	 */
	private static final String HQLCON =")TABLA WHERE TABLA.ESTATUS= :estatus";
	private static final String HQLCONT=")TABLA";
		
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByName("TCUENTASPERSONA");
		if (tbl != null){
			// findFieldByNameCreate yields a field even when it is absent, so a missing type gives
			// null and the list holds both PRV and IMP rows.
			String tipocertificado=pDetail.findFieldByNameCreate("TIPOCERTIFICADO").getStringValue();
			String csucursal=pDetail.findFieldByName("CSUCURSAL").getStringValue();
			String coficina=pDetail.findFieldByName("COFICINA").getStringValue();
			Date fcontable = pDetail.getAccountingDate();
			Integer compania=pDetail.getCompany();
			ScrollableResults rs=getStructureField(tbl,compania,tipocertificado,fcontable,csucursal,coficina);
			// Names follow the order of the inner select's columns.
			String[] pColumns_f3={"FAPERTURA","CCUENTA","CGRUPOPRODUCTO","CMONEDA","CPERSONA","IDENTIFICACION","NOMBRECUENTA","MONTO","ESTATUS","FALIBERAR","CUSUARIO_OFICIALCUENTA"};	
			new ScrollToPage(rs,tbl,pColumns_f3);
		}
		return pDetail;
	}		
    
	private ScrollableResults getStructureField(Table structurefield,Integer compania,String tipocertificado,Date fcontable,String csucursal,String coficina) throws Exception{
		Date fapertura=null;
		String ccuenta=null;
		String cmoneda=null;
		String identificacion=null;
		String nombrecuenta=null;
		String oficialcuenta=null;
		// A criterion whose lookup throws stays null, so its filter is left out; the other
		// criteria are still read.
		try{
			fapertura = (Date)BeanManager.convertObject(structurefield.findCriterionByName("FAPERTURA").getValue(), Date.class);
		}catch(Exception e){}
		ccuenta=criterionValue(structurefield,"CCUENTA");
		cmoneda=criterionValue(structurefield,"CMONEDA");
		identificacion=criterionValue(structurefield,"IDENTIFICACION");
		nombrecuenta=criterionValue(structurefield,"NOMBRECUENTA");
		oficialcuenta=criterionValue(structurefield,"CUSUARIO_OFICIALCUENTA");
		
		SQLQuery sql=Helper.getSession().createSQLQuery(armarSentencia(fapertura,ccuenta,cmoneda,identificacion,nombrecuenta,tipocertificado,oficialcuenta));
		// Bound only when armarSentencia added HQLCON, the only fragment that holds :estatus.
		if(tipocertificado!=null){
			sql.setString("estatus",tipocertificado);
		}
		sql.setDate("fhasta",ApplicationDates.DEFAULT_EXPIRY_DATE);
		sql.setDate("fcontable",fcontable);
		sql.setInteger("ccomp",compania);
		setDinamicCriteria(sql,fapertura,ccuenta,cmoneda,identificacion,nombrecuenta, oficialcuenta, csucursal, coficina);
	
		ScrollableResults rs=null;
		sql.setReadOnly(true);
		 // Page 2 with 10 records skips 10 rows. One row past the page is read, so 11 rows come
		 // back when 10 are requested.
		 if (structurefield.getPageNumber() > 1) {
			 sql.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		 }
		 sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		 rs=sql.scroll();
		 return rs;
    }

	private String criterionValue(Table pTable, String pName){
		try{
			// Any failure here, such as a missing criterion or a value that is not a String,
			// yields null, which leaves that filter out.
			return (String)pTable.findCriterionByName(pName).getValue();
		}catch(Exception e){
			return null;
		}
	}

	private void setDinamicCriteria(SQLQuery sql,Date fapertura,String ccuenta,String cmoneda,String identificacion,String nombrecuenta,String oficialcuenta, String csucursal, String coficina) throws Exception{
		 if(fapertura!=null){
         	sql.setDate("fapertura", fapertura);	
         }
         if(ccuenta!=null){
         	sql.setString("ccuenta", ccuenta);
         }
         if(cmoneda!=null){
         	sql.setString("cmoneda", cmoneda);
         }
         if(identificacion!=null){
         	sql.setString("identificacion", identificacion);
         }
         if(nombrecuenta!=null){
         	sql.setString("nombrecuenta", nombrecuenta);
         }
        // isBlank treats null, empty and whitespace alike, matching armarSentencia. With no
        // officer the account must be in the given branch and office; otherwise it must belong to
        // that officer.
        if(StringUtils.isBlank(oficialcuenta)){
            	sql.setString("csucursal", csucursal );
            	sql.setString("coficina", coficina );
            }
            else
            	sql.setString("oficial", oficialcuenta );
   	
    }

	private String armarSentencia(Date fapertura,String ccuenta,String cmoneda,String identificacion,String nombrecuenta,String tipocertificado,String oficialcuenta){
		String sql_final="";
		// Filters use LIKE with the value bound as given, so any wildcard must already be inside
		// the criterion value.
		String orden=" ORDER BY t.FAPERTURA DESC ";
		String condicion=" and t.FAPERTURA like :fapertura ";
		String condicion2=" and tc.CCUENTA like :ccuenta ";
    	String condicion3=" and t.CMONEDA like :cmoneda ";
    	String condicion4=" and v.IDENTIFICACION like :identificacion ";
    	String condicion5=" and t.NOMBRECUENTA like :nombrecuenta ";
		String condicion6a=" AND t.COFICINA = :coficina  and t.CSUCURSAL = :csucursal ";
    	String condicion6b=" AND t.CUSUARIO_OFICIALCUENTA = :oficial ";
		//logica para formar al select de consulta
		sql_final=""+HQL_PROVISIONALESDEFI;
		if(fapertura!=null){
			sql_final=sql_final+condicion;
		}
    	if(ccuenta!=null){
    		sql_final=sql_final+condicion2;
    	}
    	if(cmoneda!=null){
    		sql_final=sql_final+condicion3;
    	}
    	if(identificacion!=null){
    		sql_final=sql_final+condicion4;
    	}
    	if(nombrecuenta!=null){
    		sql_final=sql_final+condicion5;
    	}
		if(StringUtils.isBlank(oficialcuenta)){
    		sql_final=sql_final+condicion6a;
    	}
    	else{
    		sql_final=sql_final+condicion6b;
    	}
    	// ORDER BY sits inside the parentheses, before TABLA closes them. Example: with only
    	// CCUENTA and an officer set and type "PRV", the text is the base, then the CCUENTA like
    	// condition, then the officer condition, then ORDER BY, then ")TABLA WHERE TABLA.ESTATUS=
    	// :estatus".
    	if(tipocertificado!=null){
    		sql_final=sql_final+orden+HQLCON;
    	}else{
    		sql_final=sql_final+orden+HQLCONT;
    	}
    	return sql_final;
     }
	
}
