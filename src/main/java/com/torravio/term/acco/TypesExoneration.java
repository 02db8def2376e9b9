/*
 * Maps exonerated and not exonerated to the codes A and N, read through getType.
 */
package com.torravio.term.acco;

public enum TypesExoneration {
	
	EXONERATE("A"),
	NOT_EXONERATE("N");
	
	private String type;
	
	TypesExoneration(String pType)
	{
		type=pType;
	}
	
	public String getType() throws Exception{
		return type;
	}

}
