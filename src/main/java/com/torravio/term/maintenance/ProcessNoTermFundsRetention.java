/*
 * Releases an amount from a funds retention and books it as a financial transaction. execute
 * converts the request, reads CODIGOPERSONA, turns a null amount into zero and rejects zero or
 * negative amounts. process then lowers the person-level retained amount and the account-level
 * pending amount. After that it rebuilds the financial request from the NOTERMRETENTIONFUNDS event
 * of the term subsystem and hands it to a new FinancialTransaction. The concept stored on the
 * account retention selects the item definition used for the entries.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.acco.TaccountfundsretentionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.hb.persistence.person.TpersonfundsretentionKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.AbstractProvidence;
import com.torravio.view.maintenance.blocked.helper.ProvidenceHelper;

import java.math.BigDecimal;

public class ProcessNoTermFundsRetention implements AbstractProvidence {
	/**
	 * Event code looked up for the term subsystem to find the transaction that books the release.
	 */
	private static final String NOTERMRETENTIONFUNDS = "NOTERMRETENTIONFUNDS";

	@Override
	public void execute(Detail detail, BigDecimal montoLiberar,
			String numeroprovidencia, String numerooficio, String ccuenta,
			Integer cpersonacompania) throws Exception {
		FinancialRequest freq=detail.toFinancialRequest();
		Integer cpersona=detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
		// A missing amount becomes zero, so validateAmmount reports it as empty instead of failing
		// on null.
		montoLiberar=montoLiberar==null?BigDecimal.ZERO:montoLiberar;
		validateAmmount(montoLiberar);
		process(freq,montoLiberar,numeroprovidencia,ccuenta,cpersona,cpersonacompania,numerooficio);
	}
	
	
	/**
	 * Zero is rejected as empty and a negative amount as invalid; any positive amount passes.
	 */
	private void validateAmmount(BigDecimal montoLiberar) throws Exception
	{
		if(montoLiberar.compareTo(BigDecimal.ZERO)==0)
			throw new Exception("MONTO A LIBERAR NO PUEDE ESTAR VACIO");
		if(montoLiberar.compareTo(BigDecimal.ZERO)<0)
			throw new Exception("MONTO A LIBERAR NO PUEDE SER NEGATIVO");
		
	}
    /**
     * Moves the amount at person level from retained to pending: retained 1000 and pending 0 with
     * a release of 300 become retained 700 and pending 300.
     */
    private void processPersonRetention(Integer cpersona,String numeroprovidencia,BigDecimal montoLiberar,String numerooficio) throws Exception{
    	TpersonfundsretentionKey tpersonfundsretentionKey=new TpersonfundsretentionKey(cpersona,numeroprovidencia,numerooficio,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	Tpersonfundsretention tpersontretention=(Tpersonfundsretention) Helper.getBean(Tpersonfundsretention.class, tpersonfundsretentionKey);
    	tpersontretention.setMontoretenido(tpersontretention.getMontoretenido().subtract(montoLiberar));
    	tpersontretention.setMontopendiente(tpersontretention.getMontopendiente().add(montoLiberar));
    	Helper.saveOrUpdate(tpersontretention);
    }
 
    /**
     * Rejects an amount above the pending amount before changing anything. Otherwise it moves the
     * amount from pending to released: pending 500 with a release of 200 leaves 300 and a
     * partial-release status, and a release of 500 leaves 0 and a total-release status. Returns
     * the retention's concept for the item lookup.
     */
    private String processAccountRetention(String ccuenta,Integer cpersonacompania,String numerodocumento,BigDecimal montoliberar,String numerooficio) throws Exception {
    	TaccountfundsretentionKey taccountfundsretentionKey=new TaccountfundsretentionKey(ccuenta,cpersonacompania,numerodocumento,numerooficio,1,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	Taccountfundsretention taccountfundsretention=(Taccountfundsretention) Helper.getBean(Taccountfundsretention.class, taccountfundsretentionKey);
    	if(montoliberar.compareTo(taccountfundsretention.getMontopendiente())>0)
    		throw new Exception("MONTO A LIBERAR EXCEDE EL MONTO PENDIENTE");
    	taccountfundsretention.setMontopendiente(taccountfundsretention.getMontopendiente().subtract(montoliberar));
    	taccountfundsretention.setMontoliberado(taccountfundsretention.getMontoliberado().add(montoliberar));
    	if(taccountfundsretention.getMontopendiente().compareTo(BigDecimal.ZERO)==0)
    		taccountfundsretention.setEstatusretencion(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType());
    	else
    		taccountfundsretention.setEstatusretencion(BlockedStatusTypes.LEVANTAMIENTO_PARCIAL.getType());
    	String cconcepto=taccountfundsretention.getCconcepto();
    	Helper.saveOrUpdate(taccountfundsretention);
    	return cconcepto;
    }
	
	private void process(FinancialRequest freq,BigDecimal montoLiberar,String numeroprovidencia,String  ccuenta,Integer cpersona,Integer cpersonacompania,String numerooficio) throws Exception
	{
		processPersonRetention(cpersona,numeroprovidencia,montoLiberar,numerooficio);
		String cconcepto=processAccountRetention(ccuenta,cpersonacompania,numeroprovidencia,montoLiberar,numerooficio);
		Tsubsystemtransactionevent event=FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.TERM.getCode(), NOTERMRETENTIONFUNDS, cpersonacompania);
		// Items carried over from the request conversion are cleared so only the items built below
		// are sent.
		freq.cleanItems();
		freq.setSubsystem(event.getCsubsistema_transaccion());	
		freq.setTransaction(event.getCtransaccion());
		freq.setVersion(event.getVersiontransaccion());
		freq.setDocument(numeroprovidencia);
		// The item definition depends on the event's transaction, the retention concept and the
		// term blocked-balance category.
		Titemdefinition itemdefinition=ProvidenceHelper.getInstance().obtainItemDefinition(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion(), cconcepto, BalanceTypes.BLQ_TERM.getCategory());
		addItemRequest(freq,itemdefinition,itemdefinition.getPk().getRubro(),ccuenta,montoLiberar,cconcepto);
		freq.setCalculateprovision(true);
		// The request gets a new message id instead of the one on the incoming request.
		freq.setMessageId(MessageIdGenerator.getInstance().generateId(""));
		new FinancialTransaction(freq);
	}
	
	/**
	 * Does nothing when ccuenta is null. Otherwise it adds an item on the given rubro with the
	 * fixed subaccount Constant.BD_SUBACCOUNT, carrying the account status and concept. When the
	 * definition has a paired rubro, it adds a second item for the same amount on the account's
	 * capital quota of the term cash category. Both items carry the account's currency and the
	 * term account's maturity date.
	 */
	public void addItemRequest(FinancialRequest financialRequest,Titemdefinition itemdefinition,Integer item,String ccuenta,BigDecimal amount,String cconcepto) throws Exception {
		Integer company=financialRequest.getCompany();
		if(ccuenta!=null){
			Integer subaccount=ProvidenceHelper.getInstance().getCapitalQuota(ccuenta, company,BalanceTypes.EFE_TERM.getCategory());
			Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(ccuenta, company);
			Ttermaccount ttermaccount= TermHelper.getInstance().getTermAccount(tdebitAccount.getPk().getCpersona_compania(), tdebitAccount.getPk().getCcuenta());
			ItemRequest itemdeb=new ItemRequest(item,company,ccuenta,Constant.BD_SUBACCOUNT,amount,tdebitAccount.getCmoneda());
			itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());
			itemdeb.setConcept(cconcepto);
			itemdeb.setExpirationdate(ttermaccount.getFvencimiento());
			financialRequest.addItem(itemdeb);
			if(itemdefinition.getRubro_par() != null) {
				ItemRequest itemcre = new ItemRequest(itemdefinition.getRubro_par(),company,ccuenta,subaccount,amount,tdebitAccount.getCmoneda());
				itemcre.setExpirationdate(ttermaccount.getFvencimiento());
				financialRequest.addItem(itemcre);
			}
		}
	}

}
