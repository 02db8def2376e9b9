/*
 * Fills the OBSERVACIONESOPERATIVAS field of each record in the TCUENTAOBSERVACIONES table with
 * operational observations for the account named in CCUENTA. getObservations runs hqlOBS as a
 * read-only, forward-only scroll. execute drains that scroll into a list and then copies the list
 * onto the table records by position.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class FillObservations extends QueryCommand {

	/**
	 * A signatory is paired with the observation whose sequence equals its signature number. Both
	 * sides are read at the default expiry timestamp, rows come in signature-number order, and
	 * execute reads only column 3.
	 */
	public static String hqlOBS = "SELECT TF.pk.ccuenta, TF.pk.cpersona, TOB.pk.sobservacion, TOB.observacionesoperativas "
			+ "FROM com.torravio.hb.persistence.acco.view.Tsignatoryaccount TF, com.torravio.hb.persistence.acco.Tobservationaccount TOB "
			+ "WHERE TF.pk.ccuenta=:vcuenta AND TF.pk.ccuenta=TOB.pk.ccuenta "
			+ "AND TF.pk.cpersona_compania=TOB.pk.cpersona_compania "
			+ "AND TF.numerofirma=TOB.pk.sobservacion "
			+ "AND TF.pk.fhasta=:vfhasta AND TOB.pk.fhasta=:vfhasta "
			+ "ORDER BY TF.numerofirma";

	@Override
	public Detail execute(Detail detail) throws Exception {

		List<String> list = new ArrayList<String>();
		// The scroll is closed in the finally block below, so it is released even if a conversion
		// fails.
		ScrollableResults rSet = getObservations(detail);

		try {
			while (rSet.next()) {
				Object[] obj = rSet.get();
				list.add((String) BeanManager.convertObject(obj[3], String.class));
			}
		} finally {
			rSet.close();
		}

		Table tblcomentarios = detail.findTableByName("TCUENTAOBSERVACIONES");
		Iterator<Record> iterators = tblcomentarios.getRecords().iterator();
		Integer j=0;
		Record re = new Record();

		// Matching is purely positional: the first record gets the first observation, and so on.
		// If the table has more records than the query returned rows, list.get throws
		// IndexOutOfBoundsException. Extra rows are ignored.
		while (iterators.hasNext()) {
			re = (Record) iterators.next();
			re.findFieldByName("OBSERVACIONESOPERATIVAS").setValue(list.get(j));
			j++;
		}

		return detail;
	}

	/**
	 * Returns an open cursor; the caller owns it and must close it. CCUENTA must exist, or the
	 * chained call fails.
	 */
	private ScrollableResults getObservations(Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB();
		ScrollableResults rs = null;
		utilHB.setSentence(hqlOBS);
		utilHB.setString("vcuenta", pDetail.findFieldByName("CCUENTA")
				.getStringValue());
		utilHB.setTimestamp("vfhasta",
				ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		rs = utilHB.getScroll(ScrollMode.FORWARD_ONLY);
		return rs;
	}

}
