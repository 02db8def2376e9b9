/*
 * Pairs the two term table kinds with their codes INT and AMP, read through getType.
 */
package com.torravio.term.acco;

public enum TablesTermTypes {
	
	TABLE_INTERES("INT"),
	TABLE_AMORTIZACION("AMP");
	
	private String type;
	
	TablesTermTypes(String pType)
	{
		type=pType;
	}
	
	public String getType() throws Exception{
		return type;
	}

}
