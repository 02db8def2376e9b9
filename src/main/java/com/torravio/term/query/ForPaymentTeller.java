/*
 * Replaces the rows of the VCUENTASPERSONAPRINCIPAL table with accounts from the
 * vcuentaspersonaprincipal view. An account is listed when it has a check or cash payment method
 * registered for the Detail's company at the default expiry timestamp. It must also match the
 * table's CSUBSISTEMA and CESTATUSCUENTA criteria. Unlike the platform variant, there is no debit
 * condition, so an account with both debit and check or cash is still included. Each scrolled row
 * becomes one record with the same nine fields.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.PaymentMethodTypes;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ForPaymentTeller extends QueryCommand {

	/**
	 * The single IN subselect accepts an account when it has at least one check or cash
	 * registration in tcuentaparapagos.
	 */
	public static final String SQL_FORPAYMENTTELLER = "SELECT b.ccuenta           CCUENTA, "
		   + "       b.cmoneda           CMONEDA, "
		   + "       b.identificacion    IDENTIFICACION, "
		   + "       b.nombrelegal       NOMBRELEGAL, "
		   + "       b.cpersona_compania CPERSONA_COMPANIA, "
		   + "       b.cpersona          CPERSONA, "
		   + "       b.cgrupoproducto    CGRUPOPRODUCTO, "
		   + "       b.csubsistema       CSUBSISTEMA, "
		   + "       b.cestatuscuenta    CESTATUSCUENTA "
		   + "  FROM vcuentaspersonaprincipal b "
           + " WHERE b.ccuenta IN "
           + "       (SELECT a.ccuenta "
           + "          FROM tcuentaparapagos a "
           + "         WHERE a.cformapago IN (:cheques, :efectivo) "
           + "           AND a.cpersona_compania = :compania "
	       + "          AND a.fhasta = :fhasta) "
	       + "   AND b.csubsistema = :subsistema "
	       + "   AND b.cestatuscuenta = :estatus ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table vpersonaccount = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		
		// Both criteria are required, and their values are cast to String when bound.
		Criterion subsystem = vpersonaccount.findCriterionByName("CSUBSISTEMA");
		Criterion statusaccount = vpersonaccount.findCriterionByName("CESTATUSCUENTA");
		
		SQLQuery query;

		query = Helper.getSession().createSQLQuery(SQL_FORPAYMENTTELLER);

		query.setString("cheques", PaymentMethodTypes.CHECKS.getPaymentMethod());
		query.setString("efectivo", PaymentMethodTypes.CASH.getPaymentMethod());
		query.setInteger("compania", pDetail.getCompany().intValue());
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setString("subsistema", (String)subsystem.getValue());
		query.setString("estatus", (String)statusaccount.getValue());
		// ejecuta la consulta
		ScrollableResults rSet = query.scroll();
		try {

		// Clearing happens after the query has been opened, so the old records survive a failing
		// query.
		vpersonaccount.clearRecords();
		while (rSet.next()) {
			Object record[] = rSet.get();
			
			Record registro = new Record();
			
			// Field order follows the SELECT columns 0 to 8.
			Field campo = new Field("CCUENTA", record[0]);
			registro.addField(campo);
			
			campo = new Field("CMONEDA", record[1]);
			registro.addField(campo);
			
			campo = new Field("IDENTIFICACION", record[2]);
			registro.addField(campo);
			
			campo = new Field("NOMBRELEGAL", record[3]);
			registro.addField(campo);
			
			campo = new Field("CPERSONA_COMPANIA", record[4]);
			registro.addField(campo);
			
			campo = new Field("CPERSONA", record[5]);
			registro.addField(campo);
			
			campo = new Field("CGRUPOPRODUCTO", record[6]);
			registro.addField(campo);

			campo = new Field("CSUBSISTEMA", record[7]);
			registro.addField(campo);

			campo = new Field("CESTATUSCUENTA", record[8]);
			registro.addField(campo);
			
			vpersonaccount.addRecord(registro);
		}
		} finally {
			rSet.close();
		}
		
		return pDetail;
	}

}
