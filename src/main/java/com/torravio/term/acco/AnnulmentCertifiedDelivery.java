/*
 * Posts the annulment of a term deposit's delivery by passing each amount from the Detail to its
 * own TermAnnulment.processCheckDelivery call, tagged with an event name. executeNormal first
 * installs new TransactionData and BalanceData holders through static setters. It then runs four
 * steps in a fixed order: breakdown, overdue and commission; nostro; credit; then checks plus
 * cash. Each step passes its field names to TermVerifyControlField.existField and skips any amount
 * whose value is null. Reversal does no work.
 */
package com.torravio.term.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.payment.TermAnnulment;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

/**
 * Entrada: TOTALNOSTRO - TOTALCREDITO - TOTALCHEQUES - TOTALEFECTIVO
 * 
 */
public class AnnulmentCertifiedDelivery extends MaintenanceCommand {

	/**
	 * Event for VALORDESGLOSAR. The _ONE variant tags VENCIDOS, and _TWO and _THREE tag COMISION
	 * under its two conditions.
	 */
	private static final String		ANNULLMENT_EVENT_DELIVERY	= "TERM_ANNULLMENT_DELIVERY";

	private static final String		ANNULLMENT_EVENT_DELIVERY_ONE	= "TERM_ANNULLMENT_DELIVERY1";

	private static final String		ANNULLMENT_EVENT_DELIVERY_TWO	= "TERM_ANNULLMENT_DELIVERY2";
	
	private static final String		ANNULLMENT_EVENT_DELIVERY_THREE	= "TERM_ANNULLMENT_DELIVERY3";

	private static final String		ANNULLMENT_EVENT_CREDIT		= "TERM_ANNULLMENT_CREDIT";

	/**
	 * Event for the summed TOTALCHEQUES plus TOTALEFECTIVO amount, not for either field alone.
	 */
	private static final String		ANNULLMENT_EVENT_EFE			= "TERM_ANNULLMENT_EFE";

	private static final String		ANNULLMENT_EVENT_NOSTRO		= "TERM_ANNULLMENT_NOSTRO";

	private static final long	serialVersionUID			= 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		// New holders are installed before any step posts, so these calls must stay ahead of the
		// four annulment methods.
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		// All four steps share one Detail and the same installed holders. An exception in one step
		// stops the steps after it.
		this.debitAnnulmentValue(pDetail);
		this.nostroAnnulmentValue(pDetail);
		this.creditAnnulmentValue(pDetail);
		this.efectiveAnnulmentValue(pDetail);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Returns the Detail untouched, so nothing posted by executeNormal is undone here.
		return pDetail;
	}

	// Anular Valor a Desglosar
	private void debitAnnulmentValue(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		termField.existField(pDetail, "VALORDESGLOSAR");
		termField.existField(pDetail,"COMISION");
		termField.existField(pDetail,"VENCIDOS");

		TermAnnulment tA = new TermAnnulment(pDetail);
		if (pDetail.findFieldByName("VALORDESGLOSAR").getValue() != null)
			tA.processCheckDelivery(pDetail.findFieldByName("VALORDESGLOSAR").getBigDecimalValue(), 
					ANNULLMENT_EVENT_DELIVERY);
		
		TermAnnulment tA1 = new TermAnnulment(pDetail);
		if (pDetail.findFieldByName("VENCIDOS").getValue() != null)
			tA1.processCheckDelivery(pDetail.findFieldByName("VENCIDOS").getBigDecimalValue(), 
					ANNULLMENT_EVENT_DELIVERY_ONE);
		
		TermAnnulment tA2 = new TermAnnulment(pDetail);
		// Commission is posted only when both COMISION and VALORDESGLOSAR are set. It goes under
		// DELIVERY2 if the breakdown is positive, otherwise under DELIVERY3 if VENCIDOS is
		// positive. For example, VALORDESGLOSAR 0, VENCIDOS 50 and COMISION 5 post 5 as DELIVERY3,
		// while both at zero post no commission.
		if (pDetail.findFieldByName("COMISION").getValue() != null && pDetail.findFieldByName("VALORDESGLOSAR").getValue()!=null){
			BigDecimal desglosar=(BigDecimal)BeanManager.convertObject(pDetail.findFieldByName("VALORDESGLOSAR").getValue(), BigDecimal.class);
			if(desglosar.compareTo(BigDecimal.ZERO)>0){
				tA2.processCheckDelivery(pDetail.findFieldByName("COMISION").getBigDecimalValue(), 
						ANNULLMENT_EVENT_DELIVERY_TWO);
			}else{
				BigDecimal vencidos=(BigDecimal)BeanManager.convertObject(pDetail.findFieldByName("VENCIDOS").getValue(), BigDecimal.class);
				if(vencidos.compareTo(BigDecimal.ZERO)>0){
					tA2.processCheckDelivery(pDetail.findFieldByName("COMISION").getBigDecimalValue(), 
							ANNULLMENT_EVENT_DELIVERY_THREE);
				}
			}
		}
	}

	// Anular Nostro
	private void nostroAnnulmentValue(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		termField.existField(pDetail, "TOTALNOSTRO");

		TermAnnulment tA = new TermAnnulment(pDetail);
		// There is no zero check here, unlike the checks-plus-cash step, so a present zero total
		// is still passed on.
		if (pDetail.findFieldByName("TOTALNOSTRO").getValue() != null)
			tA.processCheckDelivery(pDetail.findFieldByName("TOTALNOSTRO").getBigDecimalValue(), 
					ANNULLMENT_EVENT_NOSTRO);
	}

	// Anular Valor del Credito
	private void creditAnnulmentValue(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		termField.existField(pDetail, "TOTALCREDITO");

		TermAnnulment tA = new TermAnnulment(pDetail);
		if (pDetail.findFieldByName("TOTALCREDITO").getValue() != null)
			tA.processCheckDelivery(pDetail.findFieldByName("TOTALCREDITO").getBigDecimalValue(), 
					ANNULLMENT_EVENT_CREDIT);
	}

	// Anular Valor por cheques en efectivo
	private void efectiveAnnulmentValue(Detail pDetail) throws Exception {
		TermVerifyControlField termField = new TermVerifyControlField();
		termField.existField(pDetail, "TOTALCHEQUES");
		termField.existField(pDetail, "TOTALEFECTIVO");
		// Null fields count as zero, and the two are summed into one posting. For example,
		// TOTALCHEQUES 200 with TOTALEFECTIVO null posts 200.
		BigDecimal paymentTotal = BigDecimal.ZERO;
		BigDecimal balanceChecks = BigDecimal.ZERO;
		BigDecimal balanceEfective = BigDecimal.ZERO;
		if (pDetail.findFieldByName("TOTALCHEQUES").getValue() != null) {
			balanceChecks = pDetail.findFieldByName("TOTALCHEQUES").getBigDecimalValue();
			paymentTotal = paymentTotal.add(balanceChecks);
		}
		if (pDetail.findFieldByName("TOTALEFECTIVO").getValue() != null) {
			balanceEfective = pDetail.findFieldByName("TOTALEFECTIVO").getBigDecimalValue();
			paymentTotal = paymentTotal.add(balanceEfective);
		}
		TermAnnulment tA = new TermAnnulment(pDetail);
		// Skips only an exactly zero sum, so a negative total is still posted, and 100 plus -100
		// posts nothing.
		if (paymentTotal.compareTo(BigDecimal.ZERO) != 0)
			tA.processCheckDelivery(paymentTotal, ANNULLMENT_EVENT_EFE);
	}
}
