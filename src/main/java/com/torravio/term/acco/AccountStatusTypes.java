/*
 * Maps each term-account status to a fixed three-digit string code, returned by getStatus.
 */
package com.torravio.term.acco;

/**
 * Status de las cuentas a plazo
 */
public enum AccountStatusTypes
{
	/**
	 * Declaration order does not follow code order, so ordinal() does not match the status codes.
	 */
	ACTIVE("002"),

	CANCELED("004"),

	ANULLED("005"),

	PREANULLED("006"),
	
	APPROVED("001"), 
	
	EXPIRED("003");

	private String status;

	AccountStatusTypes(final String pSatatus)
    {
		this.status = pSatatus;
	}

    public String getStatus() throws Exception
    {
		return this.status;
	}
}
