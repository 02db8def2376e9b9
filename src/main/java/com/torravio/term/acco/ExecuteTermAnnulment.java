/*
 * Annuls a term deposit that has loan quotas. It first requires that the CUENTA account has quotas
 * and that none of them is paid. It then passes TermAnnulment.processCheckValue the MONTO amount
 * net of pending checks, together with that checks total. Checks are summed from two HQL queries
 * run through UtilHB, one for local checks and one for remitted checks, each filtered on a null
 * fdevolucion. A missing CUENTA or MONTO raises DPL012, and reversal does no work.
 */
package com.torravio.term.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.payment.TermAnnulment;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.List;

/**
 * Entrada: MONTO - CUENTA o Sin Pago de cuotas de prestamo
 * 
 */
public class ExecuteTermAnnulment extends MaintenanceCommand {

	private static final String		UNCHECKED						= "unchecked";

	private static final String		C_ACCOUNT						= "CUENTA";

	private static final String		C_EXCEPTION					= "DPL012";

	private static final String		D_EXCEPTION					= "PARAMETRO NO ENVIADO.";

	/**
	 * Selects the account's quota rows whose fhasta equals the default expiry timestamp bound in
	 * getQuotasAccount.
	 */
	private static final String HQL_QUOTASACCOUNT	= "from com.torravio.hb.persistence.acco.loan.Tquotasaccount a "
																								+ "where a.pk.ccuenta = :account "
																								+ "and a.pk.fhasta = :expiredate";

	private static final long	serialVersionUID					= 1L;


	/**
	 * Counts only rows with a null fdevolucion. The remit query below applies the same filter to
	 * remitted checks.
	 */
	private static final String		HQL_LOCALCHECKS			= "from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount a "
																								+ "where a.fdevolucion is null and a.ccuenta = :account";
	
	private static final String		HQL_REMITCHECKS			= "from com.torravio.hb.persistence.acco.view.Tremitcheckaccount a "
																								+ "where a.fdevolucion is null and a.ccuenta = :account";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Quota validation runs first, so an account with no quotas or with a paid quota fails
		// before any amount is computed.
		this.validatePaidQuotas(pDetail);
		TermAnnulment tA = new TermAnnulment(pDetail);
		// Arguments are evaluated left to right, and annulmentAmount itself calls
		// totalAmountChecks, so both check queries run twice per call. For example, MONTO 1000
		// with checks of 300 passes 700 and 300.
		tA.processCheckValue(this.annulmentAmount(pDetail),this.totalAmountChecks(pDetail));
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	// Validacion de monto de la cuenta
	private BigDecimal annulmentAmount(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		BigDecimal annulmentAmount = BigDecimal.ZERO;
		termField.existField(pDetail, "MONTO");		
		if (pDetail.findFieldByName("MONTO").getValue() != null)
			annulmentAmount = pDetail.findFieldByName("MONTO").getBigDecimalValue();
		else
			throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[] {});
		
		// The net amount is MONTO minus all pending checks and can be negative, for example 100 -
		// 250 = -150. No sign check is made here.
		BigDecimal totalChecks = this.totalAmountChecks(pDetail);
		return annulmentAmount.subtract(totalChecks);
	}

	// Regla para validar si tiene cuotas pagas
	@SuppressWarnings(UNCHECKED)
	private void validatePaidQuotas(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		termField.existField(pDetail, C_ACCOUNT);
		if (pDetail.findFieldByName(C_ACCOUNT).getValue() != null) {
			List <Tquotasaccount> quotasAccount = this.getQuotasAccount(pDetail.findFieldByName(C_ACCOUNT).getStringValue());
			// A null or empty quota list throws DPL114, with the account number as its parameter.
			if (quotasAccount == null || quotasAccount.isEmpty()) {
				throw new TorravioException("DPL114", "LA CUENTA {0} NO TIENE CUOTAS ASIGNADAS", new Object[] {
						pDetail.findFieldByName(C_ACCOUNT).getStringValue() });
			} else {
				// The first quota with a payment date throws DPL112, so validation passes only if
				// every row has a null fpago.
				for (Tquotasaccount quotas : quotasAccount) {
					if (quotas.getFpago() != null)
						throw new TorravioException("DPL112", "LA CUENTA {0} TIENE CUOTAS PAGADAS", new Object[] { quotas
							.getPk().getCcuenta() });
				}
			}
		}else
			throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[] {});
	}
	
	//Validacion del total de cheques ingresados y devueltos
	private BigDecimal totalAmountChecks(Detail pDetail) throws Exception{
	TermVerifyControlField termField = new TermVerifyControlField();
	termField.existField(pDetail, C_ACCOUNT);
	if (pDetail.findFieldByName(C_ACCOUNT).getValue() == null)
		throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[] {});
	
	//Suma de cheques locales
	BigDecimal totalLocal = BigDecimal.ZERO;
	List<Tlocalcheckaccount> local = this.getLocalChecksAccount(pDetail.findFieldByName(C_ACCOUNT).getStringValue());
	if (!local.isEmpty()){
		// Adds each check's valorcheque. With no rows the total stays zero.
		for(Tlocalcheckaccount localChecks : local){
			totalLocal = totalLocal.add(localChecks.getValorcheque());
		}
	}
	
	//Suma de cheques remitidos
	BigDecimal totalRemit = BigDecimal.ZERO;
	List<Tremitcheckaccount> remit = this.getRemitChecksAccount(pDetail.findFieldByName(C_ACCOUNT).getStringValue());
	if (!remit.isEmpty()){
		for(Tremitcheckaccount remitChecks : remit){
			totalRemit = totalRemit.add(remitChecks.getValorcheque());
		}
	}
	// Returns the local total plus the remitted total, for example 120 + 80 = 200.
	return totalLocal.add(totalRemit); 
	}

	@SuppressWarnings(UNCHECKED)
	private List<Tquotasaccount> getQuotasAccount(String account) {
		UtilHB quotasAccountHB = new UtilHB();
		quotasAccountHB.setSentence(HQL_QUOTASACCOUNT);
		quotasAccountHB.setString("account", account);
		// Binds the fixed default expiry timestamp, so only quota rows with that fhasta are read.
		quotasAccountHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return quotasAccountHB.getList(false);
	}
	
	@SuppressWarnings(UNCHECKED)
	private List<Tlocalcheckaccount> getLocalChecksAccount(String pAccount) {
		UtilHB localCheckAccountHB = new UtilHB();
		localCheckAccountHB.setSentence(HQL_LOCALCHECKS);
		localCheckAccountHB.setString("account", pAccount);
		return localCheckAccountHB.getList(false);
	}
	
	@SuppressWarnings(UNCHECKED)
	private List<Tremitcheckaccount> getRemitChecksAccount(String pAccount) {
		UtilHB remitCheckAccountHB = new UtilHB();
		remitCheckAccountHB.setSentence(HQL_REMITCHECKS);
		remitCheckAccountHB.setString("account", pAccount);
		return remitCheckAccountHB.getList(false);
	}
}
