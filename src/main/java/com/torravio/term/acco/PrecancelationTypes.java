/*
 * Maps precancelation kinds to the strings CANCELACION, TASA and VALORINTERES, returned by
 * getCampoBase.
 */
package com.torravio.term.acco;

public enum PrecancelationTypes {
	
	CANCELATION("CANCELACION"),
	RATE("TASA"),
	INTERES("VALORINTERES");
	
	private String status;
	
	PrecancelationTypes(String pSatatus)
	{
		this.status = pSatatus;
	}
	
	public String getCampoBase() throws Exception
	{
		return this.status;
	}

}
