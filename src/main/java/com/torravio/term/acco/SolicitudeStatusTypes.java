/*
 * Maps each solicitude status to its three-digit code, 001 to 005, read through getStatus.
 */
package com.torravio.term.acco;

public enum SolicitudeStatusTypes {
	SOLICIT("001"),
	APROAPPROVED("002"),
	NEGATE("003"),
	MANTENENCE("004"),
	ANNULED("005");

	private String status;

	SolicitudeStatusTypes(String pSatatus)
	{
		status=pSatatus;
	}

	public String getStatus() {
		return status;
	}

}
