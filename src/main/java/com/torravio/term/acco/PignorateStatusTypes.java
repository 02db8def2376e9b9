/*
 * Maps INGRESADA, LEVANTAMIENTO_TOTAL, LEVANTAMIENTO_PARCIAL and REVERSADO to the codes ING, LEV,
 * PAR and REV returned by getType.
 */
package com.torravio.term.acco;

public enum PignorateStatusTypes {
	
	INGRESADA("ING"),
	LEVANTAMIENTO_TOTAL("LEV"),
	LEVANTAMIENTO_PARCIAL("PAR"),
	REVERSADO("REV");
	
	private String type;
	
	PignorateStatusTypes(String pType)
	{
		this.type = pType;
	}
	
	public String getType() throws Exception
	{
		return this.type;
	}

}
