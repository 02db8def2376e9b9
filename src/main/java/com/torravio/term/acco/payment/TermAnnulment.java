package com.torravio.term.acco.payment;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountStatusTypes;

import java.math.BigDecimal;

/**
 * Anulacion de una cuenta de plazo (cuenta en el campo CUENTA): cada valor se contabiliza con el
 * rubro del evento de anulacion configurado para el subsistema de la cuenta. Un valor cero no se
 * contabiliza.
 */
public class TermAnnulment {

	public static final String	ANNULLMENT_EVENT				= "TERM_ANNULLMENT";

	public static final String	ANNULLMENT_EVENT_CHECKS		= "TERM_ANNULLMENT_CHECKS";

	public static final String	ANNULLMENT_EVENT_RETURNED		= "TERM_ANNULLMENT_RETURNED";

	public static final String	ANNULLMENT_EVENT_COMMISSION	= "TERM_ANNULLMENT_COMMISSION";

	private final Detail			detail;

	private final Taccount		taccount;

	public TermAnnulment(Detail pDetail) throws Exception {
		this.detail = pDetail;
		String account = pDetail.findFieldByNameCreate("CUENTA").getStringValue();
		this.taccount = GeneralHelper.getInstance().getTaccount(account, pDetail.getCompany());
		if (this.taccount == null)
			throw new TorravioException("DPL113", "LA CUENTA {0} NO EXISTE", new Object[] { account });
	}

	// Monto de la cuenta sin cheques y cheques pendientes: la cuenta queda anulada
	public void processCheckValue(BigDecimal pAmount, BigDecimal pChecks) throws Exception {
		this.post(pAmount, ANNULLMENT_EVENT);
		this.post(pChecks, ANNULLMENT_EVENT_CHECKS);
		taccount.setCestatuscuenta(AccountStatusTypes.ANULLED.getStatus());
		taccount.setNumeromensaje(detail.getMessageId());
		Helper.saveOrUpdate(taccount);
	}

	// Cheques devueltos: total a devolver y comision cobrada
	public void processCheckValueReturned(BigDecimal pReturned, BigDecimal pCommission) throws Exception {
		this.post(pReturned, ANNULLMENT_EVENT_RETURNED);
		this.post(pCommission, ANNULLMENT_EVENT_COMMISSION);
	}

	// Entrega de certificado: un valor con el evento dado
	public void processCheckDelivery(BigDecimal pAmount, String pEvent) throws Exception {
		this.post(pAmount, pEvent);
	}

	private void post(BigDecimal pAmount, String pEvent) throws Exception {
		if (pAmount == null || pAmount.signum() == 0)
			return;
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), pEvent, taccount.getPk().getCpersona_compania());
		FinancialRequest financialRequest = detail.toFinancialRequest().cloneMe();
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		financialRequest.addItem(new ItemRequest(event.getRubro(), taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta(), 0, pAmount, taccount.getCmoneda()));
		new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance
				.getBalanceData());
	}
}
