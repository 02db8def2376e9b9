package com.torravio.term.acco.payment;

import com.torravio.balance.helper.BalanceList;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;

import java.math.BigDecimal;

/**
 * Pago de las cuotas de una cuenta de plazo que se precancela con fondos paraguas: como PaymentAccount,
 * pero el capital que queda en la cuenta (monto restante) no se paga.
 */
public class PaymentAccountForUmbrellaFunds extends PaymentAccount {

	// Capital que aun queda en la cuenta por descontar de los saldos de capital
	private BigDecimal amountLeft = Constant.BD_ZERO;

	public PaymentAccountForUmbrellaFunds(boolean isPayment) {
		super(isPayment);
	}

	public void processQuotas(FinancialRequest pFinancialRequest, BalanceList<Tbalance> pBalanceForPayment, String pEvent,
			Taccount pTaccount, Boolean pUseDateMaturity, BigDecimal tasa, BigDecimal pAmountLeft) throws Exception {
		this.amountLeft = pAmountLeft;
		super.processQuotas(pFinancialRequest, pBalanceForPayment, pEvent, pTaccount, pUseDateMaturity, tasa);
	}

	// Un saldo de capital se paga menos lo que queda en la cuenta: 10000 con 4000 restantes paga 6000
	@Override
	protected BigDecimal getNewAmount(String pEvent, Tbalance pTbalance, Boolean pUseDateMaturity, BigDecimal tasa)
			throws Exception {
		BigDecimal newAmount = super.getNewAmount(pEvent, pTbalance, pUseDateMaturity, tasa);
		if (pTbalance.getCtiposaldocategoria().compareTo(TIPOSALDOCAT) == 0) {
			return newAmount;
		}
		BigDecimal left = newAmount.min(amountLeft);
		amountLeft = amountLeft.subtract(left);
		amount = newAmount.subtract(left);
		return amount;
	}
}
