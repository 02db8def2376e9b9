/*
 * Fills a term account's detail view from two native SQL queries keyed by the CCUENTA field.
 * execute copies the account's term rows into the vcuentasplazofijo1 table. getDatosCuenta then
 * writes the name, the renewal flag and the interest totals into single fields of the same Detail.
 * The second step runs whether or not the first succeeds, so these fields can be filled even when
 * the table query fails.
 */
package com.torravio.term.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ClientPositionTermAccountDetailQuery extends QueryCommand {

	/**
	 * Joins account, currency, term data and account status for subsystem '05', each table limited
	 * to rows whose FHASTA equals :fhasta. A RENOVACIONAUTOMATICA of 0 becomes 'NO' and any other
	 * value becomes 'SI'.
	 */
	private static final String SQL_DETALLE_PLAZOS = " SELECT  TC.NOMBRECUENTA, TCP.MONTO, TC.CMONEDA AS MONEDA, TM.DESCRIPCION AS DESCRIPCION_MONEDA, TCP.PLAZO, TCP.TASAEFECTIVA AS TASA, TC.FAPERTURA, TCP.FVENCIMIENTO, TEC.DESCRIPCION AS ESTATUSCUENTADESCRIPCION, "
			+ " CASE WHEN TCP.RENOVACIONAUTOMATICA = 0 THEN 'NO' ELSE 'SI' END AS RENOVAAUTOMATICA "
			+ " FROM TCUENTA TC "
			+ " INNER JOIN TMONEDAS TM ON TC.CMONEDA = TM.CMONEDA "
			+ " INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA "
			+ " INNER JOIN TESTATUSCUENTA TEC ON TEC.CESTATUSCUENTA = TC.CESTATUSCUENTA "
			+ " WHERE TC.FHASTA =:fhasta "
			+ " AND TCP.FHASTA =:fhasta "
			+ " AND TM.FHASTA =:fhasta "
			+ " AND TEC.FHASTA =:fhasta "
			+ " AND TEC.CSUBSISTEMA = '05' "
			+ " AND TC.CSUBSISTEMA = '05' "
			+ " AND TC.CCUENTA =:cuenta ";
	/**
	 * Gives the account name, its renewal flag and two totals over category IDEPP in balance group
	 * 2: MONTO summed from TCUENTAPARADESEMBOLSO and SALDOMONEDAOFICIAL summed from TSALDOS.
	 * COALESCE replaces a null sum, as when no rows match, with '0.0'.
	 */
	private static final String SQL_DATOS_CUENTA = " SELECT  TC.NOMBRECUENTA AS NOMBRE, "
			+ " CASE WHEN TCP.RENOVACIONAUTOMATICA = 0 THEN 'NO' ELSE 'SI' END AS RENOVAAUTOMATICA, "
			+ " (SELECT COALESCE(SUM(TCPD.MONTO),'0.0') FROM TCUENTAPARADESEMBOLSO TCPD "
			+ "  WHERE TCPD.CCUENTA = TC.CCUENTA AND TCPD.CATEGORIA = 'IDEPP' AND TCPD.CGRUPOBALANCE = '2' AND TCPD.FHASTA =:fhasta ) AS INTERESACUMULADO, "
			+ " (SELECT COALESCE(SUM(TS.SALDOMONEDAOFICIAL),'0.0') FROM TSALDOS TS "
			+ "  WHERE TS.CCUENTA = TC.CCUENTA AND TS.CATEGORIA = 'IDEPP' AND TS.CGRUPOBALANCE = '2' AND TS.FHASTA =:fhasta ) AS INTERESPORPAGAR "
			+ " FROM TCUENTA TC "
			+ " INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA "
			+ " WHERE TC.FHASTA =:fhasta "
			+ " AND TCP.FHASTA =:fhasta "
			+ " AND TC.CSUBSISTEMA = '05' "
			+ " AND TC.CCUENTA =:cuenta ";

	private static final Logger LOG = TorravioLogger.getLogger();

	@Override
	public Detail execute(Detail detail) throws Exception {

		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DETALLE_PLAZOS);
			String cuenta = (String) detail.findFieldByName("CCUENTA").getValue();
			// CCUENTA arrives as a String and is converted to Long for the bind; getDatosCuenta
			// repeats the same conversion.
			sql.setLong("cuenta", (Long) BeanManager.convertObject(cuenta, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();

			Table table = detail.findTableByAlias("vcuentasplazofijo1");
			// Earlier records are removed first, so the table holds only this account's rows.
			table.clearRecords();
			new ScrollToRecord(sr, table, new String[] { "NOMBRECUENTA", "MONTO", "MONEDA", "DESCRIPCION_MONEDA","PLAZO", "TASA", "FAPERTURA", "FVENCIMIENTO", "TESTATUSCUENTA+DESCRIPCION"
			});
			detail = getDatosCuenta(detail);
			return detail;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			detail = getDatosCuenta(detail);
			return detail;
		}

	}

	/**
	 * Reads only the first result row; when there is no row, the Detail comes back untouched.
	 * findFieldByNameCreate adds NOMBRE, RENOVACION, INTERESACUMULADO and INTERESPORPAGAR when
	 * they are absent. Columns 2 and 3 must arrive as BigDecimal, or the cast throws.
	 */
	public Detail getDatosCuenta(Detail detail) throws Exception {
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DATOS_CUENTA);
			String ccuenta = (String) detail.findFieldByName("CCUENTA").getValue();
			sql.setLong("cuenta", (Long) BeanManager.convertObject(ccuenta, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();

			sr.beforeFirst();
			if (sr.next()) {
				Object[] row = (Object[]) sr.get();
				String nombre = row[0].toString();
				String renovacion = row[1].toString();
				BigDecimal interesAcumulado = (BigDecimal) row[2];
				BigDecimal interesPagar = (BigDecimal) row[3];

				detail.findFieldByNameCreate("NOMBRE").setValue(nombre);
				detail.findFieldByNameCreate("RENOVACION").setValue(renovacion);
				detail.findFieldByNameCreate("INTERESACUMULADO").setValue(interesAcumulado);
				detail.findFieldByNameCreate("INTERESPORPAGAR").setValue(interesPagar);

			}
			sr.close();
			return detail;
		} catch (Exception e) {
			Helper.closeAuxiliarSession();
			throw e;
		}
	}

}
