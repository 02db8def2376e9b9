package com.torravio.term.common;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.payment.PaymentAccount;

import java.math.BigDecimal;

/**
 * Cuotas pendientes de una cuenta de plazo que se cancela o se precancela: se pagan todos sus saldos
 * con el evento de cancelacion o de precancelacion aprobada.
 */
public class QuotasPrecancelation {

	private static final String VERSION = "01";

	// Valor de la precancelacion: capital e interes de la cuota pendiente menos cargos
	private BigDecimal amountPrecancelation = Constant.BD_ZERO;

	public BigDecimal calculateAmountPrecancelation(String pChannel, Taccount pTaccount, String pTransaction)
			throws Exception {
		BalancePrecancelation balancePrecancelation = new BalancePrecancelation();
		balancePrecancelation.calculate(pTaccount, pTaccount.getCsubsistema(), pTransaction, VERSION, pChannel,
				pTaccount.getCsucursal());
		amountPrecancelation = balancePrecancelation.getvTotal();
		return amountPrecancelation;
	}

	public void processQuotasPendientes(FinancialRequest pFinancialRequest, Taccount pTaccount, boolean pIsPrecancelation)
			throws Exception {
		AccountBalances accountBalances = new AccountBalances(pTaccount, FormatDates.getDefaultExpiryDate());
		// Sin saldos no hay nada pendiente por pagar
		if (accountBalances.getTbalances() == null) {
			return;
		}
		// Los intereses se pagan con lo provisionado: al vencimiento de la cuota en la cancelacion,
		// a la fecha contable en la precancelacion
		String event = pIsPrecancelation ? EventTypes.PRECANCELATION_APPROVED.getEvent()
				: EventTypes.CANCELATION_APPROVED.getEvent();
		PaymentAccount paymentAccount = new PaymentAccount(true);
		paymentAccount.processQuotas(pFinancialRequest, accountBalances.getTbalances(), event, pTaccount, true, null);
		if (!pFinancialRequest.getItems().isEmpty()) {
			pFinancialRequest.setCalculateprovision(false);
			new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
					.getBalanceData());
		}
	}
}
