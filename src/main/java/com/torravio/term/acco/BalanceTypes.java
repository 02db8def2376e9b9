/*
 * Lists term-deposit balance kinds, each with a category code and capital and interest flags read
 * through getters.
 */
package com.torravio.term.acco;

public enum BalanceTypes {
	
	EFE_TERM ("PLAEFE", false, true), // efectivo
	BLQ_TERM ("PLABLQ", false, false), // bloqueo
	PIG_TERM ("PLAPIG", false, false), // pignoracion
	INTEREST_TERM ("IDEPP", false, true), // Interest BalanceTypes_TERM
	TRA_TERM ("TRAPLA", false, true), // traspaso
	ANU_TERM ("VPPANU", false, true), // Anulados en lote
	EXP_TERM("TRAVP", false, true), // vencidos
	EXP_TERMC("TRAVPC", true, false), // vencidos capital
	LOCAL_RETENTIONS("PLACHL", true, false), // retenciones locales
	EXP_TERMI("TRAVPI", false, true), //intereses vencidos
	IMP_TERMI("IMPRDM", false, true); //intereses impagos

	private String category;
	/**
	 * Only EXP_TERMC and LOCAL_RETENTIONS are capital, BLQ_TERM and PIG_TERM are neither, and no
	 * constant is both.
	 */
	private boolean capital;
	private boolean interest;

	BalanceTypes(String pCategory, boolean pCapital, boolean pInterest) {
		this.category = pCategory;
		this.capital = pCapital;
		this.interest = pInterest;
	}

	/**
	 * The getters declare throws Exception although they only return a field, so callers must
	 * catch it or rethrow it.
	 */
	public String getCategory() throws Exception {
		return this.category;
	}
	
	public boolean isCapital() throws Exception{
		return this.capital;
	}
	
	public boolean isInterest() throws Exception{
		return this.interest;
	}

}
