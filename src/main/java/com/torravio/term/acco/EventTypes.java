/*
 * Maps event constants to the event name strings returned by getEvent. Every name here equals its
 * constant's own name.
 */
package com.torravio.term.acco;

public enum EventTypes {
	
	PRECANCELATION_APPROVED("PRECANCELATION_APPROVED"),
	CANCELATION_APPROVED("CANCELATION_APPROVED"),
	REAJUSTEMENT_RATE("REAJUSTEMENT_RATE"),
	UNPAWNED("UNPAWNED"),
	PAWNED("PAWNED"),
	UNLOCKED("UNLOCKED"),
	LOCKED("LOCKED"),
	RENEWAL_ITF("RENEWAL_ITF"),
	CHARGE_SIAF("CHARGE_SIAF"),
	DEBIT_SIAF("DEBIT_SIAF"),
	OBTAIN_TAX_PERCENT("OBTAIN_TAX_PERCENT");
	
	private String event;
	
	EventTypes(String pEvent)
	{
		this.event = pEvent;
	}
	
	/**
	 * Declares throws Exception although it only returns the stored string.
	 */
	public String getEvent() throws Exception
	{
		return this.event;
	}

}
