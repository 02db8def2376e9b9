/*
 * Lists requests (solicitudes) for one subsystem, status and sequence, newest first, and pages the
 * rows into the VSOLICITUDES table. Each row carries the holder's identity, the product group and
 * product acronyms, the current amount and term, and the summed rate. execute finds the table and
 * getSolicitudes reads its criteria. It joins the two SQL constants around the :status
 * placeholder, and sqlCriterio inserts the optional filters ahead of ORDER BY. The parameters are
 * then bound and a window of the result is scrolled into the table through ScrollToPage.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class SolicitudeList extends QueryCommand
{

	private static final long serialVersionUID = 1L;

	/**
	 * The LEFT OUTER JOIN keeps requests that have no current tsolicitudplazo row; their amount
	 * and term then come back null. The correlated subquery adds up every rate row for the same
	 * request and sequence. The text ends right after "a.cestatussolicitud = " so that
	 * getSolicitudes can append the :status placeholder.
	 */
	private static final String HQL_SOLICITUDE = "SELECT l.ctipoidentificacion, l.identificacion, l.nombrelegal, l.ctipopersona, c.siglas siglas1, d.siglas, g.monto, g.plazo, "
			+ "(SELECT sum(tasa) FROM tsolicitudcategoriastasas WHERE csolicitud = a.csolicitud and secuencia = a.secuencia), a.fsolicitud, a.csolicitud, a.cestatussolicitud, a.secuencia"
			+ " FROM tsolicitud a LEFT OUTER JOIN tsolicitudplazo g ON a.cpersona_compania = g.cpersona_compania AND "
			+ "a.csolicitud = g.csolicitud AND a.secuencia = g.secuencia AND g.fhasta = :fhasta,"
			+ " tsubsistema b, tgruposproducto c, tproducto d, ttiposbanca e, tpersona l, tsolicitudpersonas m WHERE a.secuencia = :sequence and a.cestatussolicitud = ";

	/**
	 * Every joined table is held to fhasta = :fhasta, so only rows valid at that timestamp take
	 * part. The holder is chosen through crelacionproducto = 'TIT'. sqlCriterio cuts this text at
	 * its first "ORDER", so no filter placed here may contain that word.
	 */
	private static final String HQL_SOLICITUDE_COMPLEMENT = " AND a.csubsistema = b.csubsistema AND a.cpersona_compania = c.cpersona_compania AND "
			+ "a.csubsistema = c.csubsistema AND a.cgrupoproducto = c.cgrupoproducto AND a.cpersona_compania = d.cpersona_compania AND "
			+ "a.csubsistema = d.csubsistema AND a.cgrupoproducto = d.cgrupoproducto AND a.cproducto = d.cproducto AND "
			+ "a.ctipobanca = e.ctipobanca AND l.cpersona = m.cpersona AND a.cpersona_compania = m.cpersona_compania AND "
			+ "a.csolicitud = m.csolicitud AND a.secuencia = m.secuencia AND a.csubsistema = :subsystem"
			+ " AND m.crelacionproducto = 'TIT' AND a.fhasta = :fhasta"
			+ " AND b.fhasta = :fhasta AND c.fhasta = :fhasta AND d.fhasta = :fhasta AND e.fhasta = :fhasta AND l.fhasta = :fhasta"
			+ " AND m.fhasta = :fhasta ORDER BY a.fsolicitud desc";

	@Override
	public Detail execute(Detail pDetail) throws Exception
	{
		// When the detail has no VSOLICITUDES table, it is returned untouched.
		Table table = pDetail.findTableByName("VSOLICITUDES");
		if (table != null)
			getSolicitudes(table);
		return pDetail;
	}

	/**
	 * @param table
	 * @throws Exception
	 */
	private void getSolicitudes(Table table) throws Exception
	{
		Integer pageNumber = table.getPageNumber();
		Integer requestedRecords = table.getRequestedRecords();

		String status = (String) table.findCriterionByName("CESTATUSSOLICITUD").getValue();
		// This joined name is both the criterion that holds the sequence and the column name given
		// to the last selected value.
		String seq = (String) BeanManager.joinFields("TSOLICITUD", "SECUENCIA");
		Integer sequence = (Integer) BeanManager.convertObject(table.findCriterionByName(seq).getValue(), Integer.class);
		String subsystem = (String) table.findCriterionByName("CSUBSISTEMA").getValue();

		String sql = HQL_SOLICITUDE + ":status";
		sql += HQL_SOLICITUDE_COMPLEMENT;

		sql = sqlCriterio(sql, table);
		SQLQuery query = Helper.createSQLQuery(sql);
		query.setString("subsystem", subsystem);
		query.setString("status", status);
		query.setInteger("sequence", sequence);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Rows are skipped by page. For example, page 3 with 10 records per page starts at offset
		// (3 - 1) * 10 = 20, and page 1 starts at 0.
		if (pageNumber > 1)
			query.setFirstResult((pageNumber - 1) * requestedRecords);
		// One row more than requested is fetched, for example 11 when the page holds 10.
		query.setMaxResults(requestedRecords + 1);
		ScrollableResults scroll = query.scroll();
		// These names follow the 13 selected columns in order; the unnamed subquery sum maps to
		// TASA.
		String[] columns = new String[] { "CTIPOIDENTIFICACION", "IDENTIFICACION", "NOMBRELEGAL", "CTIPOPERSONA",
				"SIGLAS_GRUPOPRODUCTO", "SIGLAS_PRODUCTO", "MONTO", "PLAZO", "TASA", "FSOLICITUD", "CSOLICITUD",
				"CESTATUSSOLICITUD", seq };
		new ScrollToPage(scroll, table, columns);

	}

	/**
	 * Agrega los filtros opcionales antes del ORDER BY.
	 * @param sql
	 * @param table
	 * @return
	 */
	private String sqlCriterio(String sql, Table table)
	{
		String sqlcriterio = new String(sql);
		String hasta = "ORDER";

		// Each filter cuts the text at the first "ORDER", appends its condition and puts the ORDER
		// BY back, so the next filter can cut at the same place. Single quotes are doubled so the
		// value stays one SQL literal. For example, the name O'Neil becomes like '%O''Neil%'.
		if (table.findCriterionByName("CSOLICITUD").getValue() != null)
		{
			// The text before the cut ends with ":fhasta ", which leaves a space before the
			// appended "and".
			sqlcriterio = sqlcriterio.substring(0, sqlcriterio.indexOf(hasta));
			sqlcriterio = sqlcriterio + "and a.csolicitud='"
					+ table.findCriterionByName("CSOLICITUD").getValue().toString().replace("'", "''") + "'";
			sqlcriterio = sqlcriterio + " ORDER BY a.fsolicitud desc";

		}

		if (table.findCriterionByName("NOMBRELEGAL").getValue() != null)
		{
			sqlcriterio = sqlcriterio.substring(0, sqlcriterio.indexOf(hasta));
			sqlcriterio = sqlcriterio + "and nombrelegal like '%"
					+ table.findCriterionByName("NOMBRELEGAL").getValue().toString().replace("'", "''") + "%'";
			sqlcriterio = sqlcriterio + " ORDER BY a.fsolicitud desc";

		}
		// Filters on product group and product acronyms use contains-matching: the value AB
		// matches any acronym with AB anywhere in it.
		if (table.findCriterionByName("SIGLAS_GRUPOPRODUCTO").getValue() != null)
		{
			sqlcriterio = sqlcriterio.substring(0, sqlcriterio.indexOf(hasta));
			sqlcriterio = sqlcriterio + "and c.siglas like '%"
					+ table.findCriterionByName("SIGLAS_GRUPOPRODUCTO").getValue().toString().replace("'", "''") + "%'";
			sqlcriterio = sqlcriterio + "ORDER BY a.fsolicitud desc";
		}

		if (table.findCriterionByName("SIGLAS_PRODUCTO").getValue() != null)
		{
			sqlcriterio = sqlcriterio.substring(0, sqlcriterio.indexOf(hasta));
			sqlcriterio = sqlcriterio + "and d.siglas like '%"
					+ table.findCriterionByName("SIGLAS_PRODUCTO").getValue().toString().replace("'", "''") + "%'";
			sqlcriterio = sqlcriterio + "ORDER BY a.fsolicitud desc";
		}

		return sqlcriterio;
	}
}
