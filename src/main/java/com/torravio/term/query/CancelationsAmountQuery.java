/*
 * Lists cancelled term accounts for the persons tied to one solicitude and fills the report table
 * TCONSULTAREPORTEPARAMETROS one page at a time. execute turns criterion PARAMETRO1 into an SQL IN
 * clause, kept in the cperson field, by calling getPersons. getAccounts then appends that clause
 * to the account query, ScrollToPage copies the page into the table, and formatData rewrites the
 * amount column as text. The IN clause must be built before getAccounts runs, because the query
 * text is read from cperson.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CancelationsAmountQuery extends QueryCommand {
	private static final long serialVersionUID = 1L;
	/**
	 * IN clause for tp.cpersona, starting open. getPersons closes it with the ids, and when there
	 * are none it becomes "IN (NULL)", which matches no row.
	 */
	private String cperson = "IN (";
	
	
	private static final String SQL_QUERY_PERSONS =
		"SELECT cpersona FROM tsolicitudpersonas "
			+ "WHERE csolicitud = :solicitude "
			+ "AND cpersona_compania = :company "
			+ "AND fhasta = :fhasta ";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		
		if (table != null) {
			Criterion criterion = table.findCriterionByName("PARAMETRO1");
			
			if (criterion != null) {
				Long solicitude = (Long) BeanManager.convertObject(criterion.getValue(), Long.class);
				getPersons(solicitude, pDetail.getCompany());
			} else {
				// With no solicitude criterion the clause becomes IN (NULL). A comparison with
				// NULL is never true, so the account query returns nothing.
				cperson = "IN (NULL)";
			}

			ScrollableResults sr = getAccounts(pDetail, table.getPageNumber(), table.getRequestedRecords());
			// The five selected columns land in PARAMETRO2 to PARAMETRO6 in select order, so the
			// amount tcpd.monto ends up in PARAMETRO6.
			String[] pColumns={"PARAMETRO2","PARAMETRO3","PARAMETRO4","PARAMETRO5","PARAMETRO6"};
			new ScrollToPage(sr,table,pColumns);

			this.formatData(table);
		}

		return pDetail;
	}
		
	private void formatData(Table table) throws Exception {
		BigDecimal value;
		
		for (Record record : table.getRecords()) {
			value = record.findFieldByName("PARAMETRO6").getBigDecimalValue();
			
			if (value != null) {
				// Always two decimals, with integer digits only as needed: 1234.5 becomes
				// "1234.50" and 0.5 becomes ".50". The value and the old value get the same text.
				DecimalFormat df = new DecimalFormat("#################.00");
				record.findFieldByName("PARAMETRO6").setValue(df.format(value));
			    record.findFieldByName("PARAMETRO6").setOldValue(df.format(value));
			}
		}
	}
	
	private void getPersons(Long solicitude, Integer company) {
		SQLQuery query = Helper.getSession().createSQLQuery(SQL_QUERY_PERSONS);
		
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setLong("solicitude", solicitude);
		query.setInteger("company", company);
		query.setReadOnly(true);

		@SuppressWarnings("unchecked")
		List<BigDecimal> cpersons = query.list();
		
		for (BigDecimal person : cpersons)
			cperson = cperson + person + ",";
		
		// Each id is followed by a comma, so the last comma is cut before closing: ids 10 and 25
		// give "IN (10,25)". An empty result gives IN (NULL), so the clause is never left as a
		// bare "IN (".
		cperson = cpersons.isEmpty() ? "IN (NULL)" : cperson.substring(0, cperson.length()-1) + ")";
	}
	
	/**
	 * Base account query: current rows, term subsystem, cancelled status and cancelation
	 * condition, joined to disbursement rows with cancelation event 'R' and form 'CRE'. It ends
	 * with a space so the person clause can be appended.
	 */
	private String sqlQueryAccounts = 
		"SELECT tp.identificacion, tc.nombrecuenta, tc.ccuenta, "
				+ "tc.cmoneda, tcpd.monto FROM tpersona tp, tcuenta tc, "
				+ "tcuentaparadesembolso tcpd "
				+ "WHERE tp.fhasta = :fhasta "
				+ "AND tc.fhasta = :fhasta "
				
				+ "AND tcpd.fhasta = :fhasta "
				
				+ "AND tc.cpersona_compania = :company "
				+ "AND tp.cpersona = tc.cpersona_cliente "
				+ "AND tc.csubsistema = :subsystem "
				+ "AND cestatuscuenta = :status "
				+ "AND ccondicionoperativa = :condition "
				
				
				+ "AND tc.ccuenta = tcpd.ccuenta "
				+ "AND tcpd.cpersona_compania = :company "
				+ "AND tcpd.eventocancelacion = 'R' " //EVENTO CANCELACION DE LA TRANSACCION
				+ "AND tcpd.cformadesembolso = 'CRE' ";
	
	@SuppressWarnings("unchecked")
	private ScrollableResults getAccounts(Detail pDetail, Integer page, Integer records) throws Exception {
		SQLQuery query = Helper.getSession().createSQLQuery(sqlQueryAccounts + "AND tp.cpersona " + cperson);
		
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setInteger("company", pDetail.getCompany());
		query.setString("subsystem", SubsystemTypes.TERM.getCode());
		query.setString("status", AccountStatusTypes.CANCELED.getStatus());
		query.setString("condition", OperativeConditionsTypes.CANCELATION.getStatus());
		query.setReadOnly(true);
		
		// Page 3 with 20 records skips 40 rows, and page 1 starts at the first row. One row beyond
		// the page is read, so up to 21 rows come back when 20 are requested.
		if (page > 1)
			query.setFirstResult((page - 1) * records);
		
		query.setMaxResults(records + 1);		
		return query.scroll();
	}
}
