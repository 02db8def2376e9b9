/*
 * Fills in missing disbursement-account sequence numbers (SCUENTADESEMBOLSO) on the records of up
 * to four transaction tables, found by the aliases NOSTRO, CREDITO, CHEQUES and EFECTIVO.
 * executeNormal calls one helper for each table that is present, in that fixed order, and all four
 * helpers share the instance counter cont. The first record that needs a number triggers a
 * read-only query for the highest stored sequence of its account. After that, numbering continues
 * from cont in memory across the tables. Reversal leaves the detail unchanged.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.TaccountfordisbursementKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Asigna el parametro de disbursementAccount con consecutivos por cada tabla de
 * transaccion
 * 
 * 
 */
public class SequenceDisbursementAccount extends MaintenanceCommand {

	/**
	 * Consulta para verificar la ultima secuencia de cuenta de desembolso
	 */
	private static final String HQL_SEQDISBURSEMENT = "select max(a.pk.scuentadesembolso) from "
			+ "com.torravio.hb.persistence.acco.Taccountfordisbursement a where a.pk.ccuenta = :account and"
			+ " a.pk.fhasta = :expiredate";
	private static final String C_ACCOUNT = "account";
	private static final String C_EXPIREDATE = "expiredate";

	/**
	 * Secuencia de la cuenta de desembolso
	 */
	private Integer cont = 0;

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Detail executeNormal(Detail detail) {

		// The instance counter cont is shared by all four helpers and is not reset between tables
		// or between calls on the same instance, so this order decides the numbering: if NOSTRO
		// ends at 7, the first blank CREDITO record gets 8.
		Table trans = detail.findTableByAlias("NOSTRO");
		if (trans != null) {

			nostroSequence(detail);

		}
		Table trans2 = detail.findTableByAlias("CREDITO");
		if (trans2 != null) {

			creditSequence(detail);

		}
		Table trans3 = detail.findTableByAlias("CHEQUES");
		if (trans3 != null) {

			checkSequence(detail);

		}
		Table trans4 = detail.findTableByAlias("EFECTIVO");
		if (trans4 != null) {

			cashSequence(detail);

		}
		return detail;

	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Detail executeReverse(Detail detail) {

		// Reversal makes no change, so numbers assigned by executeNormal are not removed.
		return detail;
	}

	/**
	 * Asignar secuencia.
	 * 
	 * @param detail
	 *            el detalle
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void nostroSequence(Detail detail) {
		Table tableNostro = detail.findTableByAlias("NOSTRO");
		TaccountfordisbursementKey tcuentadesembolsok = null;
		Boolean indi = true;

		// Only records whose SCUENTADESEMBOLSO has no value or an empty string value get a number;
		// records that already carry one are skipped and do not move cont.
		for (Record recordsnostro : tableNostro.getRecords()) {
			if (recordsnostro.findFieldByName("SCUENTADESEMBOLSO").getValue() == null
					|| recordsnostro.findFieldByName("SCUENTADESEMBOLSO")
							.getStringValue().compareTo("") == 0) {
				// The database is read only while cont is still 0, so the query uses the CCUENTA
				// of the first record that needs a number; later records, of any account, continue
				// from cont.
				if (cont == 0) {
					UtilHB utilHB = new UtilHB();
					// Reads the highest stored sequence for the account among rows whose fhasta
					// equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP; the result is null when
					// there are none.
					utilHB.setSentence(HQL_SEQDISBURSEMENT);
					utilHB.setString(C_ACCOUNT, recordsnostro.findFieldByName(
							"CCUENTA").getStringValue());
					utilHB.setTimestamp(C_EXPIREDATE,
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					utilHB.setReadonly(true);
					Object secuencia = utilHB.getObject();
					// When the account has no stored rows the maximum is null and cont stays 0, so
					// the first record gets 1. Example: a stored maximum of 5 gives three blank
					// records 6, 7 and 8.
					if (secuencia != null && indi) {
						cont = (Integer) secuencia;
						indi = false;
					}
				}

				// Incrementing before assigning makes each written value one past the previous or
				// stored maximum.
				cont++;
				recordsnostro.findFieldByName("SCUENTADESEMBOLSO").setValue(
						cont);
			}
		}

	}

	/**
	 * Asignar secuencia.
	 * 
	 * @param detail
	 *            el detalle
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void creditSequence(Detail detail) {
		Table tableNostro = detail.findTableByAlias("CREDITO");
		TaccountfordisbursementKey tcuentadesembolsok = null;
		Boolean indi = true;

		// Same numbering as nostroSequence, applied to the CREDITO records and continuing from the
		// current cont.
		for (Record recordsnostro : tableNostro.getRecords()) {
			if (recordsnostro.findFieldByName("SCUENTADESEMBOLSO").getValue() == null
					|| recordsnostro.findFieldByName("SCUENTADESEMBOLSO")
							.getStringValue().compareTo("") == 0) {
				if (cont == 0) {
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_SEQDISBURSEMENT);
					utilHB.setString(C_ACCOUNT, recordsnostro.findFieldByName(
							"CCUENTA").getStringValue());
					utilHB.setTimestamp(C_EXPIREDATE,
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					utilHB.setReadonly(true);
					Object secuencia = utilHB.getObject();
					if (secuencia != null && indi) {
						cont = (Integer) secuencia;
						indi = false;
					}
				}

				cont++;
				recordsnostro.findFieldByName("SCUENTADESEMBOLSO").setValue(
						cont);
			}
		}

	}

	/**
	 * Asignar secuencia.
	 * 
	 * @param detail
	 *            el detalle
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void checkSequence(Detail detail) {
		Table tableNostro = detail.findTableByAlias("CHEQUES");
		TaccountfordisbursementKey tcuentadesembolsok = null;
		Boolean indi = true;

		// Same numbering as nostroSequence, applied to the CHEQUES records and continuing from the
		// current cont.
		for (Record recordsnostro : tableNostro.getRecords()) {
			if (recordsnostro.findFieldByName("SCUENTADESEMBOLSO").getValue() == null
					|| recordsnostro.findFieldByName("SCUENTADESEMBOLSO")
							.getStringValue().compareTo("") == 0) {
				if (cont == 0) {
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_SEQDISBURSEMENT);
					utilHB.setString(C_ACCOUNT, recordsnostro.findFieldByName(
							"CCUENTA").getStringValue());
					utilHB.setTimestamp(C_EXPIREDATE,
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					utilHB.setReadonly(true);
					Object secuencia = utilHB.getObject();
					if (secuencia != null && indi) {
						cont = (Integer) secuencia;
						indi = false;
					}
				}

				cont++;
				recordsnostro.findFieldByName("SCUENTADESEMBOLSO").setValue(
						cont);
			}
		}

	}

	/**
	 * Asignar secuencia.
	 * 
	 * @param detail
	 *            el detalle
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void cashSequence(Detail detail) {
		Table tableNostro = detail.findTableByAlias("EFECTIVO");
		TaccountfordisbursementKey tcuentadesembolsok = null;
		Boolean indi = true;

		// Same numbering as nostroSequence, applied to the EFECTIVO records and continuing from
		// the current cont.
		for (Record recordsnostro : tableNostro.getRecords()) {
			if (recordsnostro.findFieldByName("SCUENTADESEMBOLSO").getValue() == null
					|| recordsnostro.findFieldByName("SCUENTADESEMBOLSO")
							.getStringValue().compareTo("") == 0) {
				if (cont == 0) {
					UtilHB utilHB = new UtilHB();
					utilHB.setSentence(HQL_SEQDISBURSEMENT);
					utilHB.setString(C_ACCOUNT, recordsnostro.findFieldByName(
							"CCUENTA").getStringValue());
					utilHB.setTimestamp(C_EXPIREDATE,
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					utilHB.setReadonly(true);
					Object secuencia = utilHB.getObject();
					if (secuencia != null && indi) {
						cont = (Integer) secuencia;
						indi = false;
					}
				}

				cont++;
				recordsnostro.findFieldByName("SCUENTADESEMBOLSO").setValue(
						cont);
			}
		}

	}

}
