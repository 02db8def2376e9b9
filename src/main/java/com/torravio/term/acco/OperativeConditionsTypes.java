/*
 * Maps operative conditions to the three-letter status codes returned by getStatus.
 */
package com.torravio.term.acco;

public enum OperativeConditionsTypes {

	BLOCKED("BLQ"),
	/**
	 * FORISSUANCE and PRINTERDOCUMENT share the code DOC, so comparing by getStatus cannot tell
	 * them apart. DOCUMENTPRINTED uses IMP instead.
	 */
	FORISSUANCE("DOC"),
	PRECANCELATION("PRE"),
	PENDING_PRECANCELATION("PPP"),
	CANCELATION("CAN"),
	SOLICITUDE_PRECANCELATION("SOP"),
	SOLICITUDE_CANCELATION("SOC"),
	TOTALBLOCKED("TOT"),
	PRINTERDOCUMENT("DOC"),//Documento Impreso
	INACTIVE("INA"),
	APPROVED("APR"),
	ANULATED("ANU"),
	DOCUMENTPRINTED("IMP"),//Documento Impreso
	DOCUMENTPRINTEDPROVISIONAL("PRV"),
	POS_DOCUMENT_BACKTOBACK("DBK"),
	NORMAL("NRL");
	
	
	
	
	private String status;
	
	OperativeConditionsTypes(String pSatatus)
	{
		this.status = pSatatus;
	}
	
	public String getStatus() throws Exception
	{
		return this.status;
	}
	
}
