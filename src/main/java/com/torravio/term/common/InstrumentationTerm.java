package com.torravio.term.common;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;

/**
 * Instrumentacion de una cuenta de plazo aprobada: la cuenta queda activa con el mensaje de la
 * apertura, que su reverso usa para encontrarla y devolverla a aprobada.
 */
public class InstrumentationTerm {

	private final Taccount taccount;

	private final String messageId;

	public InstrumentationTerm(Taccount pTaccount, String pMessageId) {
		this.taccount = pTaccount;
		this.messageId = pMessageId;
	}

	// Una cuenta Back To Back queda a la espera de su documento
	public void process(boolean pBackToBack) throws Exception {
		taccount.setCestatuscuenta(AccountStatusTypes.ACTIVE.getStatus());
		taccount.setCcondicionoperativa(pBackToBack ? OperativeConditionsTypes.POS_DOCUMENT_BACKTOBACK.getStatus()
				: OperativeConditionsTypes.NORMAL.getStatus());
		taccount.setNumeromensaje(messageId);
		Helper.saveOrUpdate(taccount);
	}

	public void processReverse() throws Exception {
		taccount.setCestatuscuenta(AccountStatusTypes.APPROVED.getStatus());
		taccount.setCcondicionoperativa(OperativeConditionsTypes.APPROVED.getStatus());
		taccount.setNumeromensaje(messageId);
		Helper.saveOrUpdate(taccount);
	}
}
