/*
 * Checks that a term deposit request has instructions for bringing in funds, for paying out and
 * for any decrease. execute loads the request from CSOLICITUD and, only if it exists, runs six
 * native SQL counts through obtainHQL, then verifyValues throws DPL115, DPL116 or DPL120 at the
 * first gap.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;

public class VerifyFoundsAndPayments extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private static final String SELECT_SOL = "select count(csolicitud) from ";

	private static final String SOLICITUD = "solicitud";

	private static final String EXPIRE = "expire";

	/**
	 * Set by execute and read again by verifyValues for the account lookup, so verifyValues is
	 * valid only after execute.
	 */
	private long solicitude;

	private Ttermsolicitude termsolicitude;

	private static final String HQL_PAYMENTS = SELECT_SOL
			+ "tsolicitudparapagos where csolicitud = :solicitud and fhasta = :expire";

	private static final String HQL_DISBURSEMENT = SELECT_SOL
			+ "tsolicitudparadesembolso where csolicitud = :solicitud and categoria in('IDEPP','PLAEFE') and fhasta = :expire";

	private static final String HQL_RENEW = SELECT_SOL
			+ "tsolicitudrenovacion where csolicitud = :solicitud and fhasta = :expire";

	private static final String HQL_INCREASE = SELECT_SOL
			+ "tsolicitudrenovacion where csolicitud = :solicitud"
			+ " and (montoincremento is not null and montoincremento > 0) and fhasta = :expire";

	private static final String HQL_DECREASE = SELECT_SOL
			+ "tsolicitudrenovacion where csolicitud = :solicitud"
			+ " and (montodisminucion is not null and montodisminucion > 0) and fhasta = :expire";

	private static final String HQL_VERIFYACCOUNT = "select ccuenta_renovar from tsolicitudrenovacion where csolicitud = :solicitud and fhasta = :expire";

	private static final String HQL_VERIFYDECREASE = "select ccuenta from TCUENTAPARADESEMBOLSO"
			+ " where ccuenta = :ccuenta and categoria = :categoria and eventocancelacion = :evento and fhasta = :expire ";
	
	/**
	 * Counts the accounts listed for renewal on the request that appear as ccuenta_renovar in no
	 * renewal row of the same request.
	 */
	private static final String VERIFY_DEBITO_OVERDUE="select count(tscr.ccuenta) from tsolicitudcuentasarenovar tscr where tscr.csolicitud = :solicitud and tscr.fhasta= :expire"
                                           +" and tscr.ccuenta not in ( select tsr.ccuenta_renovar from tsolicitudrenovacion tsr where tsr.csolicitud = :solicitud and tsr.fhasta = :expire)";

	/**
	 * Every query passed in must declare both :solicitud and :expire, since both are bound here;
	 * the single count row is returned as a BigDecimal.
	 */
	private BigDecimal obtainHQL(String hql, long solicitude) {

		SQLQuery query = Helper.getSession().createSQLQuery(hql);

		query.setLong(SOLICITUD, solicitude);
		query.setTimestamp(EXPIRE, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		BigDecimal resultValue = (BigDecimal) query.uniqueResult();

		return resultValue;
	}

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		solicitude = pDetail.findFieldByName("CSOLICITUD").getLongValue();
		// The second key part is the literal 1; when no request matches, no check runs and the
		// detail comes back unchanged.
		TtermsolicitudeKey key = new TtermsolicitudeKey(solicitude,
				1, pDetail.getCompany(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		termsolicitude = (Ttermsolicitude) Helper.getBean(
				Ttermsolicitude.class, key);
		if (termsolicitude != null) {
			BigDecimal resultsPayment = obtainHQL(HQL_PAYMENTS, solicitude);

			BigDecimal resultsRenew = obtainHQL(HQL_RENEW, solicitude);

			BigDecimal resultsDisbursement = obtainHQL(HQL_DISBURSEMENT,
					solicitude);

			BigDecimal resultsIncrease = obtainHQL(HQL_INCREASE, solicitude);

			BigDecimal resultsDecrease = obtainHQL(HQL_DECREASE, solicitude);
			
			BigDecimal resultsAccountOverdue= obtainHQL(VERIFY_DEBITO_OVERDUE, solicitude);
			
			verifyValues(resultsPayment, resultsRenew, resultsDisbursement,
					resultsIncrease, resultsDecrease, resultsAccountOverdue);
		}
		return pDetail;

	}

	/**
	 * Returns true when strautomatico is nonzero and strrenovaInteres is zero, when both are zero,
	 * or when frecuencia is nonzero: ("1","0",0) and ("0","0",0) give true, ("1","1",0) and
	 * ("0","1",0) give false. Non-numeric flags throw NumberFormatException, and a null frecuencia
	 * fails on unboxing.
	 */
	private boolean processDisbursement(String strautomatico,
			String strrenovaInteres, Integer frecuencia) {
		boolean automatico = Integer.parseInt(strautomatico) != 0;
		boolean renovaInteres = Integer.parseInt(strrenovaInteres) != 0;
		boolean frecuencia1 = frecuencia != 0;

		if ((automatico && !renovaInteres) || frecuencia1) {
			return true;
		} else {
			if (!automatico && !renovaInteres) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false only when renewal rows exist but none has an increase: renew 1 with increase 0
	 * gives false and skips DPL115, while renew 0, or renew 1 with increase 2, gives true.
	 */
	private boolean processPayment(BigDecimal resultsRenew,
			BigDecimal resultsIncrease) {
		if (resultsRenew.compareTo(BigDecimal.ZERO) != 0
				&& resultsIncrease.compareTo(BigDecimal.ZERO) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true, which makes the caller throw DPL120, only when both arguments are set and no
	 * TCUENTAPARADESEMBOLSO row matches the account with category PLAEFE, event D and the default
	 * expiry.
	 */
	private boolean processDecrease(BigDecimal resultsDecrease, String account) {
		Boolean dicre = false;
		if (resultsDecrease == null || account == null) {
			return dicre;
		}

		SQLQuery query1 = Helper.getSession().createSQLQuery(
				HQL_VERIFYDECREASE);
		query1.setString("ccuenta", account);
		query1.setString("categoria", "PLAEFE");
		query1.setString("evento", "D");
		query1.setTimestamp("expire",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		if (query1.list().isEmpty()) {
			dicre = true;
		}
		return dicre;
	}

	private void verifyValues(BigDecimal resultsPayment,
			BigDecimal resultsRenew, BigDecimal resultsDisbursement,
			BigDecimal resultsIncrease, BigDecimal resultsDecrease, BigDecimal resultAccountOverdue)
			throws Exception {
		boolean blnPayment = processPayment(resultsRenew, resultsIncrease);
		
		TorravioLogger.getLogger().info("bandera "+blnPayment+"   resultado Normal "+resultsPayment+"        resultado ctas vencidas  "+ resultAccountOverdue);
		
		// DPL115 needs all three conditions: the payment flag true, no payment rows, and no
		// renewal accounts left outside the renewal rows.
		if (blnPayment && (resultsPayment.compareTo(BigDecimal.ZERO) == 0) && blnPayment && (resultAccountOverdue.compareTo(BigDecimal.ZERO) == 0) ) {
			throw new TorravioException(
					"DPL115",
					"LA SOLICITUD AÚN NO TIENE DEFINIDO FORMAS PARA INGRESO DE FONDOS");
		}
		boolean blnDisbursement = processDisbursement(
				termsolicitude.getRenovacionautomatica(),
				termsolicitude.getRenovaintereses(),
				termsolicitude.getCfrecuencia_capital());
		// DPL116 is thrown only when processDisbursement asks for a payout and no disbursement row
		// has category IDEPP or PLAEFE.
		if (blnDisbursement
				&& resultsDisbursement.compareTo(BigDecimal.ZERO) == 0) {
			throw new TorravioException(
					"DPL116",
					"LA SOLICITUD AÚN NO TIENE DEFINIDO FORMAS PARA DESEMBOLSO");
		}

		if (resultsDecrease != null
				&& resultsDecrease.compareTo(BigDecimal.ZERO) != 0) {
			SQLQuery query = Helper.getSession().createSQLQuery(HQL_VERIFYACCOUNT);
			query.setLong(SOLICITUD, solicitude);
			query.setTimestamp(EXPIRE,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// uniqueResult fails if more than one renewal row matches; with none it yields null,
			// and processDecrease then returns false, so no DPL120 is thrown.
			String account = (String) query.uniqueResult();
			boolean blndecrese = processDecrease(resultsDecrease, account);
			if (blndecrese) {
				throw new TorravioException("DPL120",
						"LA SOLICITUD AÚN NO TIENE DEFINIDO FORMAS PARA REALIZAR EL DECREMENTO");
			}
		}
	}
}
