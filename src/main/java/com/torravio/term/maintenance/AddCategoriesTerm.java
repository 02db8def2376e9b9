/*
 * Reclassifies a term account's disbursement amounts into payment categories by adding up capital
 * (PLAEFE) and interest (IDEPP) rows for each disbursement form and passing the totals to
 * ChangeCategoryPayment.process. executeNormal works out which account or list of renewal accounts
 * to handle, and processAcount runs once per account. For each account it resets the flags and
 * totals, derives an event code with verifyEvent, and loads the current disbursement-instruction
 * and disbursement rows. It then takes the cash and cheque path for subsystem 03 and the credit
 * path for any other subsystem. Query results, totals and the event code are kept in instance
 * fields, so these steps must run in this order for each account.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.soli.Trenovationsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

public class AddCategoriesTerm extends MaintenanceCommand
{
	private static final long serialVersionUID = 1L;

	/**
	 * Disbursement-instruction rows of the current account, filtered by the event code from
	 * verifyEvent; verifypaycash and verifycredit read them.
	 */
	private List<Taccountfordisbursement> lTaccountfordisbursement;

	/**
	 * Current disbursement rows of the current account, walked by validatetaccountdisbursement.
	 */
	private List<Taccountdisbursement> lTaccountdisbursement;

	/**
	 * Renewal rows for solicitud; stays null when no CSOLICITUD is given, a case verifyEvent
	 * accepts.
	 */
	private List<Trenovationsolicitude> lTrenovationsolicitude;

	/**
	 * Set when a CRE or NOS row is seen; verifycredit calls process only when this is true.
	 */
	private Boolean isCredit = false;

	/**
	 * The cash (EFE) and cheque (CHE) flags gate the two calls in validatetaccountdisbursement.
	 */
	private Boolean isCashEfe = false;

	private Boolean isCashChe = false;

	/**
	 * Credit-path totals, with PLAEFE amounts added to capital and IDEPP amounts to interes; the
	 * efe and che pairs below hold the same split for cash and cheque.
	 */
	private BigDecimal capital = Constant.BD_ZERO;

	private BigDecimal interes = Constant.BD_ZERO;

	private BigDecimal capitalefe = Constant.BD_ZERO;

	private BigDecimal interesefe = Constant.BD_ZERO;

	private BigDecimal capitalche = Constant.BD_ZERO;

	private BigDecimal interesche = Constant.BD_ZERO;

	private String ccuenta;

	private Integer compania;

	private String evento;

	private Long solicitud;

	private BigDecimal value;

	/**
	 * One shared instance receives every process call made by this command.
	 */
	private ChangeCategoryPayment changeCategoryPayment = new ChangeCategoryPayment();

	/**
	 * Matches current rows (fhasta at the default expiry) whose cancellation event equals the
	 * derived code, and also every IDEPP interest row whatever its event.
	 */
	private static final String HQL_FOR_DISBURSEMENT = "from com.torravio.hb.persistence.acco.Taccountfordisbursement T "
			+ "WHERE T.pk.ccuenta =:ccuenta "
			+ "AND T.pk.fhasta =:fhasta "
			+ "AND T.pk.cpersona_compania=:compania "
			+ "and (T.eventocancelacion =:evento or T. categoria ='IDEPP')";

	private static final String HQL_DISBURSEMENT = "from com.torravio.hb.persistence.acco.Taccountdisbursement T " +
			"WHERE T.pk.ccuenta =:ccuenta " +
			"AND T.pk.fhasta =:fhasta " +
			"AND T.pk.cpersona_compania=:compania ";

	private static final String HQL_RENEWAL = "FROM com.torravio.hb.persistence.soli.Trenovationsolicitude trs "
			+ "WHERE trs.pk.csolicitud = :solicitude "
			+ "AND trs.pk.cpersona_compania = :company "
			+ "AND trs.pk.fhasta = :fhasta ";

	/**
	 * Approval transactions of subsystem 05, version 01, for the account; verifyEvent reads their
	 * transaction codes.
	 */
	private static final String HQL_EVENTO = " from  com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction tap "
			+ "where tap.pk.fhasta = :fhasta "
			+ "and tap.pk.ccuenta = :ccuenta "
			+ "and tap.pk.csubsistema_transaccion = :csubsistema "
			+ "and tap.pk.versiontransaccion = '01'"
			+ "and tap.pk.cpersona_compania =:compania";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
		compania = pDetail.getCompany();

		solicitud = pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue();
		if (solicitud != null) {
			lTrenovationsolicitude = getRenewalAccount(compania, solicitud);
		}

		FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();

		// A single CCUENTA takes priority; otherwise each CUENTAS_RENOVACION entry is copied into
		// the ccuenta field so the helper methods see the account currently being handled.
		if (ccuenta != null) {
			processAcount(ccuenta, compania, pFinancialRequest);
		} else {
			List<String> accounts = (List<String>) pDetail.findFieldByName("CUENTAS_RENOVACION").getValue();
			if (!accounts.isEmpty()) {
				for (String account : accounts) {
					ccuenta = account;
					processAcount(ccuenta, compania, pFinancialRequest);
				}

			} else {
				// With no account at all, only a renewal request (subsystem 05, transaction 2001)
				// does anything: rows with a positive increment go to validateRenewal, and the
				// others call process with ccuenta null and the capital and interes fields as they
				// stand.
				if (solicitud != null) {
					if (pFinancialRequest.getSubsystem().equals("05")
							&& pFinancialRequest.getTransaction().equals("2001")) {
						for (Trenovationsolicitude trenovationsolicitude : lTrenovationsolicitude) {
							if (!lTrenovationsolicitude.isEmpty() &&
									trenovationsolicitude.getMontoincremento() != null &&
									trenovationsolicitude.getMontoincremento().compareTo(Constant.BD_ZERO) > 0) {
								value = trenovationsolicitude.getMontoincremento();
								validateRenewal(pFinancialRequest, value);
							} else {
								if (!lTrenovationsolicitude.isEmpty()) {
									changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capital, interes);
								}
							}
						}
					}
				}
			}

		}
		return pDetail;
	}

	private void processAcount(String ccuenta, Integer compania, FinancialRequest pFinancialRequest) throws Exception {
		// Each account starts from no flags and zero totals.
		isCredit = isCashEfe = isCashChe = false;
		capital = interes = capitalefe = interesefe = capitalche = interesche = Constant.BD_ZERO;
		// verifyEvent must run before the instruction query because its result is a parameter of
		// that query.
		evento = verifyEvent(ccuenta, compania, lTrenovationsolicitude);
		lTaccountfordisbursement = getForDisburmentAccount(compania, ccuenta, evento);
		lTaccountdisbursement = getDisburmentAccount(compania, ccuenta);
		if (solicitud != null) {
			if (pFinancialRequest.getSubsystem().equals("05")
					&& pFinancialRequest.getTransaction().equals("2001")) {
				lTrenovationsolicitude = getRenewalAccount(compania, solicitud);
				for (Trenovationsolicitude trenovationsolicitude : lTrenovationsolicitude) {
					if (!lTrenovationsolicitude.isEmpty() &&
							trenovationsolicitude.getMontoincremento() != null &&
							trenovationsolicitude.getMontoincremento().compareTo(Constant.BD_ZERO) > 0) {
						value = trenovationsolicitude.getMontoincremento();
						validateRenewal(pFinancialRequest, value);
					} else {
						if (!lTrenovationsolicitude.isEmpty()) {
							changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capital, interes);
						}
					}
				}
			}
		}

		// The two tests are complementary, so exactly one of the credit path and the cash/cheque
		// path runs for each account.
		if (!pFinancialRequest.getSubsystem().equals("03")) {
			verifycredit(pFinancialRequest);
		}

		if (pFinancialRequest.getSubsystem().equals("03")) {
			verifypaycash(pFinancialRequest);
		}
	}

	private List<Taccountfordisbursement> getForDisburmentAccount(Integer pCompany,
																  String pAccount,
																  String pEvento) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FOR_DISBURSEMENT);
		utilHB.setInteger("compania", pCompany);
		utilHB.setString("ccuenta", pAccount);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("evento", pEvento);
		utilHB.setReadonly(true);

		return utilHB.getList(false);
	}

	private List<Taccountdisbursement> getDisburmentAccount(Integer pCompany, String pAccount) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_DISBURSEMENT);
		utilHB.setInteger("compania", pCompany);
		utilHB.setString("ccuenta", pAccount);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		return utilHB.getList(false);
	}

	private List<Trenovationsolicitude> getRenewalAccount(Integer pCompany, Long pSolicitud) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_RENEWAL);
		utilHB.setLong("solicitude", pSolicitud);
		utilHB.setInteger("company", pCompany);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		return utilHB.getList(false);
	}

	/**
	 * Returns C when an approval row has transaction 6013, P for 3011, otherwise D when any
	 * renewal row has a nonzero decrease amount, otherwise N; it also returns N when there are no
	 * approval rows. Each row overwrites evento, so the last row in query order decides: rows 6013
	 * then 1000, with no decrease, give N.
	 */
	private String verifyEvent(String ccuenta,
							   Integer compania,
							   List<Trenovationsolicitude> lTrenovationsolicitude) {
		Integer disminucion = Constant.BD_ZERO_INTEGER;
		List<Taccountapprovaltransaction> tat = null;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_EVENTO);
		utilHB.setInteger("compania", compania);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setString("csubsistema", "05");
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);

		tat = utilHB.getList(false);

		// A null renewal list leaves disminucion at zero, so only C, P or N can result.
		if (lTrenovationsolicitude != null) {
			for (Trenovationsolicitude trenovationsolicitude : lTrenovationsolicitude) {
				if (trenovationsolicitude.getMontodisminucion() != null &&
						trenovationsolicitude.getMontodisminucion().compareTo(Constant.BD_ZERO) != 0) {
					disminucion = Constant.BD_ONE_INTEGER;
				}
			}
		}

		if (!tat.isEmpty()) {
			for (Taccountapprovaltransaction tcuentaaprobacion : tat) {
				if (tcuentaaprobacion.getPk().getCtransaccion().equals("6013")) {
					evento = "C";
				} else {
					if (tcuentaaprobacion.getPk().getCtransaccion().equals("3011")) {
						evento = "P";
					} else {
						if (disminucion.equals(Constant.BD_ONE_INTEGER)) {
							evento = "D";
						} else {
							evento = "N";
						}

					}
				}
			}
		} else {
			evento = "N";
		}
		return evento;
	}

	/**
	 * Adds up PLAEFE and IDEPP amounts separately for EFE and CHE rows. For example, EFE PLAEFE
	 * 1000 plus EFE IDEPP 50 give capitalefe 1000, interesefe 50 and isCashEfe true.
	 */
	private void verifypaycash(FinancialRequest pFinancialRequest) throws Exception {
		for (Taccountfordisbursement taccountfordisbursement : lTaccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.EFE.name()) == 0) {
				isCashEfe = true;
				if (taccountfordisbursement.getCategoria().equals("PLAEFE")) {
					capitalefe = capitalefe.add(taccountfordisbursement.getMonto());
				}
				if (taccountfordisbursement.getCategoria().equals("IDEPP")) {
					interesefe = interesefe.add(taccountfordisbursement.getMonto());
				}
			}
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CHE.name()) == 0) {
				isCashChe = true;
				if (taccountfordisbursement.getCategoria().equals("PLAEFE")) {
					capitalche = capitalche.add(taccountfordisbursement.getMonto());
				}
				if (taccountfordisbursement.getCategoria().equals("IDEPP")) {
					interesche = interesche.add(taccountfordisbursement.getMonto());
				}
			}

		}
		// The totals must be complete before validation, which passes them to process.
		validatetaccountdisbursement(pFinancialRequest);
	}

	/**
	 * Adds PLAEFE and IDEPP amounts from rows whose form is CRE or NOS into capital and interes.
	 */
	private void verifycredit(FinancialRequest pFinancialRequest) throws Exception {
		for (Taccountfordisbursement taccountfordisbursement : lTaccountfordisbursement) {
			if (taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name()) == 0 ||
					taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name()) == 0) {
				isCredit = true;
				if (taccountfordisbursement.getCategoria().equals("PLAEFE")) {
					capital = capital.add(taccountfordisbursement.getMonto());
				}
				if (taccountfordisbursement.getCategoria().equals("IDEPP")) {
					interes = interes.add(taccountfordisbursement.getMonto());
				}
			}

		}
		// Called only when at least one CRE or NOS row was seen for this account.
		if (isCredit) {
			changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capital, interes);
		}
	}

	/**
	 * For each disbursement row, calls process with the EFE totals when the row is EFE and the
	 * transaction is 6501, and with the CHE totals when the row is CHE and the transaction is
	 * 6503. Two EFE rows under 6501 therefore pass the same totals twice.
	 */
	private void validatetaccountdisbursement(FinancialRequest pFinancialRequest) throws Exception {
		for (Taccountdisbursement taccountdisbursement : lTaccountdisbursement) {
			validateTaccountfordisbursementisEmpty();
			if (isCashEfe) {
				if (taccountdisbursement.getCformadesembolso().equals("EFE") &&
						pFinancialRequest.getTransaction().equals("6501")) {
					changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capitalefe, interesefe);
				}
			}

			if (isCashChe) {
				if (taccountdisbursement.getCformadesembolso().equals("CHE") &&
						pFinancialRequest.getTransaction().equals("6503")) {
					changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capitalche, interesche);
				}
			}

		}

	}

	private void validateTaccountfordisbursementisEmpty() {
		for (Taccountdisbursement taccountdisbursement : lTaccountdisbursement) {
			if (lTaccountfordisbursement.isEmpty() && !lTaccountfordisbursement.isEmpty() &&
					taccountdisbursement.getCformadesembolso().equals("EFE")) {
				isCashEfe = true;
			} else {
				if (lTaccountfordisbursement.isEmpty() && !lTaccountfordisbursement.isEmpty() &&
						taccountdisbursement.getCformadesembolso().equals("CHE")) {
					isCashChe = false;
				}
			}
		}
	}

	/**
	 * Calls process with the credit totals only when the given increment compares equal to zero.
	 */
	private void validateRenewal(FinancialRequest pFinancialRequest, BigDecimal value) throws Exception {
		if (value.compareTo(Constant.BD_ZERO) == 0) {
			changeCategoryPayment.process(ccuenta, compania, pFinancialRequest, capital, interes);
		}
	}

	/**
	 * Reversal makes no changes and returns the Detail as received.
	 */
	@Override
	public Detail executeReverse( Detail pDetail ) throws Exception
	{
		return pDetail;
	}

}
