/*
 * Builds and runs a native SQL report over term accounts whose maturity date equals the accounting
 * date of the company and origin branch. The report is filtered by office, branch, subsystem and
 * account status, plus up to eight optional criteria from the TCONSULTAREPORTEPARAMETROS table.
 * execute first grows sQLOBTINETERMACCOUNTS by appending the inner query sQLAUX and one AND clause
 * for each criterion that has a value. It then runs a totals query over the same inner query, and
 * finally the paged detail query whose bindings mirror the appended clauses. The SQL text lives in
 * instance fields shared by these steps, so the inner query must be set before execute runs.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;

public class ObtainRenewOperations extends  QueryCommand{
	private static final long serialVersionUID = 1L;
	/**
	 * Outer select list ending in an open FROM (; sQLAUX supplies the derived table A and its
	 * closing parenthesis, so the two are concatenated in that order.
	 */
	public String sQLOBTINETERMACCOUNTS = "SELECT A.FAPERTURA,A.CCUENTA,A.CMONEDA,A.IDENTIFICACION,A.NOMBRELEGAL, " +
			" 	 A.CAPITAL,A.INTERES,A.IMPUESTO, (A.CAPITAL+A.INTERES+A.IMPUESTO) TOTAL,A.FVENCIMIENTO, " +
			" 	 A.OFICIAL,A.INGRESADOR,A.CCONDICIONOPERATIVA,A.CPERSONA ,A.CTIPOPERSONA," +
			" 	 A.CESTATUSCUENTA, A.DESTATUSCUENTA, A.PLAZO, A.CSUCURSAL_APERTURA, A.COFICINA_APERTURA  " +
			" FROM (";

	/**
	 * Sums over the same derived table A; only sQLAUX is appended to it, so the optional filters
	 * and the ordering are not part of the totals.
	 */
	public String sQLOBTINETOTALES = "SELECT SUM (A.CAPITAL)TOTAL_CAPITAL, SUM (INTERES)TOTAL_INTERES , "
			+ " 	 SUM (IMPUESTO) TOTALIMPUESTO, SUM (A.CAPITAL+A.INTERES+A.IMPUESTO) TOTAL "
			+ " FROM ( ";

	/**
	 * Inner query joining person, account, term account and status rows, with CAPITAL, INTERES and
	 * IMPUESTO summed per account from TCUENTACUOTAS. It ends with the outer WHERE on office and
	 * branch, so every optional fragment below starts with AND. Both queries must bind its seven
	 * distinct named parameters.
	 */
	public String sQLAUX = "SELECT C.FAPERTURA FAPERTURA, C.CCUENTA CCUENTA, C.CMONEDA CMONEDA, C.CESTATUSCUENTA CESTATUSCUENTA, "
			+ " E.DESCRIPCION DESTATUSCUENTA, C.CCONDICIONOPERATIVA, B.MONTO MONTO, B.FVENCIMIENTO FVENCIMIENTO, P.CPERSONA CPERSONA, "
			+ " P.IDENTIFICACION IDENTIFICACION, P.NOMBRELEGAL NOMBRELEGAL, P.CTIPOPERSONA CTIPOPERSONA, B.PLAZO PLAZO, "
			+ " C.CUSUARIO_OFICIALCUENTA OFICIAL, C.CUSUARIO_INGRESO INGRESADOR, (SELECT sum(D.capital) "
			+ " FROM TCUENTACUOTAS D WHERE D.fhasta= fncfhasta "
			+ " AND D.cpersona_compania = C.CPERSONA_COMPANIA "
			+ " AND D.ccuenta=C.CCUENTA) CAPITAL, "
			+ " (SELECT sum(D.interes) "
			+ " FROM TCUENTACUOTAS D WHERE D.fhasta= fncfhasta "
			+ " AND D.cpersona_compania = C.CPERSONA_COMPANIA "
			+ " AND D.ccuenta=C.CCUENTA) INTERES, "
			+ " (SELECT sum(D.cargo) "
			+ " FROM TCUENTACUOTAS D WHERE D.fhasta= fncfhasta "
			+ " AND D.cpersona_compania = C.CPERSONA_COMPANIA "
			+ " AND D.ccuenta=C.CCUENTA) IMPUESTO, "
			+ " C.CSUCURSAL_APERTURA, C.COFICINA_APERTURA FROM TPERSONA P, TCUENTA C, TCUENTAPLAZO B, TESTATUSCUENTA E "
			+ " WHERE P.CPERSONA = C.CPERSONA_CLIENTE "
			+ " AND B.CCUENTA = C.CCUENTA AND B.CPERSONA_COMPANIA = C.CPERSONA_COMPANIA "
			+ " AND C.CESTATUSCUENTA =:estatus AND C.CESTATUSCUENTA = E.CESTATUSCUENTA "
			+ " AND C.CSUBSISTEMA = E.CSUBSISTEMA AND B.FHASTA =:fhasta "
			+ " AND C.FHASTA =:fhasta "
			+ " AND P.FHASTA =:fhasta AND B.CPERSONA_COMPANIA =:compania AND C.CSUBSISTEMA =:subsistema AND B.FVENCIMIENTO =:fvencimiento) A "
			+ " WHERE A.COFICINA_APERTURA =:coficina AND A.CSUCURSAL_APERTURA=:csucursal ";

	/**
	 * Replaces the inner query; it only takes effect if called before execute, since both the
	 * detail and totals SQL read sQLAUX there.
	 */
	public void setsQLAUX(String sQLAUX) {
		this.sQLAUX = sQLAUX;
	}

	/**
	 * Optional filter fragments, each appended by the fill methods only when its criterion has a
	 * value, and bound in procesoQuery or completeQueryData under the same condition.
	 */
	public static String sQLAUX2 = "AND A.FAPERTURA  = :fechaA ";

	public static String sQLAUX3 = "AND A.CCUENTA LIKE :ccuenta ";

	public static String sQLAUX4 = "AND A.CMONEDA LIKE :cmoneda ";

	public static String sQLAUX5 = "AND A.IDENTIFICACION LIKE :identificacion ";

	public static String sQLAUX6 = "AND A.NOMBRELEGAL  LIKE :nombre ";

	public static String sQLAUX7 = "AND A.CAPITAL LIKE :capital ";

	public static String sQLAUX8 = "AND A.OFICIAL  LIKE :oficial ";

	public static String sQLAUX9 = "AND A.INGRESADOR LIKE :ingresador ";

	/**
	 * Appended last, in procesConsult, after every filter, so rows come by maturity and then
	 * account.
	 */
	public static String sQLAUX1 = " ORDER BY A.FVENCIMIENTO ASC , A.CCUENTA ASC  ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table vpersonaccount = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Criterion adicional1 = null;
		Criterion adicional2 = null;
		Criterion adicional3 = null;
		Criterion adicional4 = null;
		Criterion adicional5 = null;
		Criterion adicional6 = null;
		Criterion adicional7 = null;
		Criterion adicional8 = null;

		// With no criteria the eight references stay null, but the first two fill methods
		// dereference adicional1 to adicional6 directly, so those criteria are expected to be
		// present.
		if (vpersonaccount.getCriteria().size() >= 1) {
			adicional1 = vpersonaccount.findCriterionByName("FAPERTURA");
			adicional2 = vpersonaccount.findCriterionByName("CCUENTA");
			adicional3 = vpersonaccount.findCriterionByName("CMONEDA");
			adicional4 = vpersonaccount.findCriterionByName("IDENTIFICACION");
			adicional5 = vpersonaccount.findCriterionByName("NOMBRELEGAL");
			adicional6 = vpersonaccount.findCriterionByName("CAPITAL");
			adicional7 = vpersonaccount.findCriterionByName("OFICIAL");
			adicional8 = vpersonaccount.findCriterionByName("INGRESADOR");
		}
		// The first fill method must run before the others because it appends the inner query
		// whose WHERE clause the fragments extend.
		llenarSQLObtieneTermAccount1(adicional1, adicional2, adicional3);
		llenarSQLObtieneTermAccount2(adicional4, adicional5, adicional6);
		// The OFICIAL and INGRESADOR filters are appended and bound one at a time, each only when
		// its criterion exists.
		if (adicional7 != null || adicional8 != null)
			llenarSQLObtieneTermAccount3(adicional7, adicional8);

		Integer coffice = pDetail.findFieldByNameCreate("COFICINA").getIntegerValue();

		Integer cbranch = pDetail.findFieldByNameCreate("CSUCURSAL").getIntegerValue();
		// Totals run before the detail query and are written as detail fields, while the paged
		// rows go into the parameter table.
		consultTotales(pDetail, vpersonaccount, coffice, cbranch);
		procesConsult(pDetail, vpersonaccount, adicional1, adicional2, adicional3, adicional4, adicional5,
				adicional6, adicional7, adicional8, coffice, cbranch);
		return pDetail;
	}

	/**
	 * Fills the TOTALCAPITAL, TOTALINTERES, TOTALIMPUESTO and TOTAL fields of the detail.
	 */
	public void consultTotales(Detail pDetail, Table vpersonaccount, Integer office, Integer cbranch) throws Exception {
		// The subsystem and status criteria are read without null checks, and procesConsult reads
		// them again on its own.
		Object subsystem = vpersonaccount.findCriterionByName("CSUBSISTEMA").getValue();
		Object statusaccount = vpersonaccount.findCriterionByName("CESTATUSCUENTA").getValue();
		SQLQuery query = Helper.getSession().createSQLQuery(this.sQLOBTINETOTALES + this.sQLAUX);
		// This accounting date is bound to :fvencimiento, so the base inner query only counts
		// accounts maturing on that exact date.
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),
				pDetail.getOriginbranch());
		query.addScalar("TOTAL_CAPITAL", new BigDecimalType());
		query.addScalar("TOTAL_INTERES", new BigDecimalType());
		query.addScalar("TOTALIMPUESTO", new BigDecimalType());
		query.addScalar("TOTAL", new BigDecimalType());
		query.setInteger("compania", pDetail.getCompany().intValue());
		// The default expiry timestamp is matched against the FHASTA columns of all three joined
		// tables.
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setString("subsistema", (String) BeanManager.convertObject(subsystem, String.class));
		query.setString("estatus", (String) BeanManager.convertObject(statusaccount, String.class));
		query.setDate("fvencimiento", vFechaContable.getFcontable());
		query.setInteger("coficina", office.intValue());
		query.setInteger("csucursal", cbranch.intValue());
		query.setReadOnly(true);
		// A SUM without GROUP BY yields one row, holding nulls when nothing matches, so the loop
		// sets each total field once.
		List<Object[]> list = query.list();
		if (!list.isEmpty()) {
			for (Object[] obj : list) {

				pDetail.findFieldByNameCreate("TOTALCAPITAL").setValue(obj[0]);
				pDetail.findFieldByNameCreate("TOTALINTERES").setValue(obj[1]);
				pDetail.findFieldByNameCreate("TOTALIMPUESTO").setValue(obj[2]);
				pDetail.findFieldByNameCreate("TOTAL").setValue(obj[3]);
			}
		}
	}

	/**
	 * Runs the account query and pages its rows into the table.
	 */
	public void procesConsult(Detail pDetail, Table vpersonaccount, Criterion c1, Criterion c2, Criterion c3,
                              Criterion c4, Criterion c5, Criterion c6, Criterion c7, Criterion c8, Integer office, Integer cbranch)
			throws Exception {

		SQLQuery query;
		Object subsystem = vpersonaccount.findCriterionByName("CSUBSISTEMA").getValue();
		Object statusaccount = vpersonaccount.findCriterionByName("CESTATUSCUENTA").getValue();
		// By this point sQLOBTINETERMACCOUNTS holds the outer select, the inner query and the
		// appended filters, and ORDER BY is added here.
		query = Helper.getSession().createSQLQuery(this.sQLOBTINETERMACCOUNTS + this.sQLAUX1);
		query.setInteger("compania", pDetail.getCompany().intValue());
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setString("subsistema", (String) BeanManager.convertObject(subsystem, String.class));
		query.setString("estatus", (String) BeanManager.convertObject(statusaccount, String.class));
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),
				pDetail.getOriginbranch());
		query.setDate("fvencimiento", vFechaContable.getFcontable());
		query.setInteger("coficina", office.intValue());
		query.setInteger("csucursal", cbranch.intValue());
		query = procesoQuery(vpersonaccount, query, c1, c2, c3, c4, c5, c6, c7, c8);
		ScrollableResults rSet = query.scroll();
		// Names the first seventeen selected columns in select order; PLAZO and the opening branch
		// and office columns are selected but not listed.
		String[] pColumns = { "FAPERTURA", "CCUENTA", "CMONEDA", "IDENTIFICACION", "NOMBRELEGAL", "CAPITAL",
				"INTERES", "IMPUESTO", "TOTAL", "FVENCIMIENTO", "OFICIAL", "INGRESADOR", "CCONDICIONOPERATIVA",
				"CPERSONA", "CTIPOPERSONA", "CESTATUSCUENTA", "DESTATUSCUENTA" };
		// The constructed object is not kept; rSet and vpersonaccount are handed over only through
		// the constructor.
		new ScrollToPage(rSet, vpersonaccount, pColumns);
	}

	/**
	 * Binds the optional filter values and sets the paging limits.
	 */
	public SQLQuery procesoQuery(Table vpersonaccount, SQLQuery query, Criterion adicional1, Criterion adicional2,
                                 Criterion adicional3, Criterion adicional4, Criterion adicional5, Criterion adicional6,
                                 Criterion adicional7, Criterion adicional8) throws Exception {

		// Each bind matches the condition used to append its fragment, so no named parameter is
		// left unbound or bound without its clause.
		if ((adicional1.getValue() != null)) {
			query.setDate("fechaA", (Date) BeanManager.convertObject(adicional1.getValue(), Date.class));
		}
		if (adicional2.getValue() != null) {
			query.setString("ccuenta", adicional2.getValue().toString());
		}
		if (adicional3.getValue() != null) {
			query.setString("cmoneda", adicional3.getValue().toString());
		}
		if (adicional4.getValue() != null) {
			query.setString("identificacion", adicional4.getValue().toString());
		}
		// Name, capital and officer are bound in the helper; the entry user follows, null-guarded
		// like adicional7 because those two criteria may be absent.
		query = completeQueryData(query, adicional5, adicional6, adicional7);
		if (adicional8 != null) {
			if (adicional8.getValue() != null) {
				query.setString("ingresador", adicional8.getValue().toString());
			}
		}
		query.setReadOnly(true);

		// Example: page 3 with 10 requested records skips 20 rows; page 1 or lower starts at row
		// 0.
		if (vpersonaccount.getPageNumber().intValue() > 1) {
			query.setFirstResult((vpersonaccount.getPageNumber().intValue() - 1) * vpersonaccount.getRequestedRecords().intValue());
		}
		// One row beyond the requested count is fetched, so 10 requested records give a limit of
		// 11.
		query.setMaxResults(vpersonaccount.getRequestedRecords().intValue() + 1);
		return query;
	}

	/**
	 * Only adicional7 may be null here; adicional5 and adicional6 are dereferenced directly.
	 */
	private SQLQuery completeQueryData(SQLQuery query, Criterion adicional5, Criterion adicional6, Criterion adicional7) {
		if ((adicional5.getValue() != null)) {
			query.setString("nombre", adicional5.getValue().toString());
		}
		if ((adicional6.getValue() != null)) {
			// The capital value is turned into text and parsed, so 1500.50 binds as BigDecimal
			// 1500.50, while non-numeric text makes the constructor throw NumberFormatException.
			String monto = (String) BeanManager.convertObject(adicional6.getValue(), String.class);
			BigDecimal capital = new BigDecimal(monto);
			query.setBigDecimal("capital", capital);
		}
		if (adicional7 != null) {
			if (adicional7.getValue() != null) {
				query.setString("oficial", adicional7.getValue().toString());
			}
		}
		return query;
	}

	/**
	 * Appends the base query and the filters for the criteria that have a value.
	 */
	public void llenarSQLObtieneTermAccount1(Criterion adicional1, Criterion adicional2, Criterion adicional3){
		// Appends the inner query that closes the open FROM (; each call appends to the instance
		// field again rather than rebuilding it.
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + this.sQLAUX;
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional1.getValue() != null) ? this.sQLAUX2 : "");
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional2.getValue() != null) ? this.sQLAUX3 : "");
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional3.getValue() != null) ? this.sQLAUX4 : "");
	}

	/**
	 * Continues the same string with the identification, name and capital fragments, in the order
	 * procesoQuery binds them.
	 */
	public void llenarSQLObtieneTermAccount2(Criterion adicional4, Criterion adicional5, Criterion adicional6){
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional4.getValue() != null) ? this.sQLAUX5 : "");
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional5.getValue() != null) ? this.sQLAUX6 : "");
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional6.getValue() != null) ? this.sQLAUX7 : "");
	}

	public void llenarSQLObtieneTermAccount3(Criterion adicional7, Criterion adicional8){
		// Unlike the other fill methods, these criteria are null-checked before their values are
		// read.
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional7 != null && adicional7.getValue() != null) ? this.sQLAUX8 : "");
		sQLOBTINETERMACCOUNTS = sQLOBTINETERMACCOUNTS + ((adicional8 != null && adicional8.getValue() != null) ? this.sQLAUX9 : "");
	}
}
