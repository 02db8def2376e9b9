/*
 * Lists a person's term accounts of subsystem '05' with status '002' into the Detail's PLAZO
 * table. The CPERSONA field is converted to Long and bound, together with the default expiry
 * timestamp, into one native query. ScrollToRecord then copies the rows into the cleared table.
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

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ClientPositionTermAccounts extends QueryCommand {
	
	/**
	 * Keeps only accounts where the person holds one of the relations PRI, COT, TIT or MAN, with
	 * every joined table limited to rows whose FHASTA equals :fhasta.
	 */
	private static final String SQL_CUENTA_PLAZOS = " SELECT TC.CCUENTA, TC.CMONEDA, TM.DESCRIPCION AS MONEDADESCRIPCION, TGP.CGRUPOPRODUCTO, TGP.DESCRIPCION, TCP.MONTO "
	    + " FROM TCUENTA TC "
	    + " INNER JOIN TGRUPOSPRODUCTO TGP ON TC.CGRUPOPRODUCTO = TGP.CGRUPOPRODUCTO "
	    + " INNER JOIN TMONEDAS TM ON TC.CMONEDA = TM.CMONEDA "
	    + " INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA "
	    + " INNER JOIN TCUENTASPERSONA TCPE ON TCPE.CCUENTA = TC.CCUENTA "
	    + " WHERE TC.FHASTA =:fhasta "
	    + " AND TCP.FHASTA =:fhasta "
	    + " AND TGP.FHASTA =:fhasta "
	    + " AND TM.FHASTA =:fhasta "
	    + " AND TCPE.FHASTA =:fhasta "
	    + " AND TC.CSUBSISTEMA = '05' "
	    + " AND TGP.CSUBSISTEMA = '05' "
	    + " AND TC.CESTATUSCUENTA = '002' "
	    + " AND TCPE.CRELACIONPRODUCTO IN ('PRI', 'COT', 'TIT', 'MAN') "
	    + " AND TCPE.CPERSONA =:cpersona ";
	private static final Logger LOG = TorravioLogger.getLogger();

	@Override
	public Detail execute(Detail detail) throws Exception
	{
		// obtenCuentaPlazo changes the Detail passed in and returns that same object, so its
		// return value can be ignored here.
		obtenCuentaPlazo(detail);
		return detail;
	}

	/**
	 * Errors are logged and swallowed, so the caller gets the Detail back either way. A failure
	 * after clearRecords leaves PLAZO empty or only partly filled.
	 */
	public Detail obtenCuentaPlazo(Detail detail)
	{
		try
		{
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CUENTA_PLAZOS);
			String cperson = (String) detail.findFieldByName("CPERSONA").getValue();
			sql.setLong("cpersona", (Long) BeanManager.convertObject(cperson, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();
			Table table = detail.findTableByAlias("PLAZO");
			table.clearRecords();
			// Six field names are handed to ScrollToRecord for the PLAZO records, one for each
			// selected column.
			new ScrollToRecord(sr, table, new String[] { "CCUENTA", "CMONEDA", "MONEDADESCRIPCION", "CPRODUCTO", "PRODUCTODESCRIPCION", "IMPORTE" });
		}
		catch (Exception e)
		{
			LOG.error(e.getMessage(), e);
			return detail;
		}
		return detail;
	}
}
