/*
 * Maps the precancelation, normal, cancelation and renovation disbursement cases to the one-letter
 * codes P, N, C and R returned by getStatus.
 */
package com.torravio.term.acco;

public enum ForDisbursementStatusTypes {
	
	ForDisbursement_Precancelation("P"),
	ForDisbursement_Normal("N"),
	ForDisbursement_Cancelation("C"),
	ForDisbursement_Renovation("R");

	private String status;

	ForDisbursementStatusTypes(String pSatatus) {
		this.status = pSatatus;
	}

	public String getStatus() throws Exception {
		return this.status;
	}

}
