/*
 * Maps payment methods (checks, cash, account debit, transfers, pay orders and credit card) to the
 * three-letter codes returned by getPaymentMethod.
 */
package com.torravio.term.acco;

public enum PaymentMethodTypes {
	
	CHECKS("CHE"),
	CASH("EFE"),
	ACCOUNTDEBIT("DEB"),
	SENDTRANSFER("TFE"),
	RECEIVETRANSFER("TFR"),
	PAYORDER("ORD"),
	CREDITCARD("CRE");
	
	private String payment;
	
	PaymentMethodTypes(String paymentmethod)
	{
		this.payment = paymentmethod;
	}
	
	public String getPaymentMethod() throws Exception
	{
		return this.payment;
	}

}
