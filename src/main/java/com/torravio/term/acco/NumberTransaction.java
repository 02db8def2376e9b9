/*
 * Holds the transaction numbers 3011 and 2004 for precancelation and cancelation approval,
 * returned as strings by getTransaction.
 */
package com.torravio.term.acco;

public enum NumberTransaction {

	TRANS_APROVALPRECANCELATION("3011"),
	TRANS_APROVALCANCELATION("2004");
	
	private String transaction;

	NumberTransaction(String pTransaction) {
		this.transaction = pTransaction;
	}

	public String getTransaction() throws Exception {
		return this.transaction;
	}
}
