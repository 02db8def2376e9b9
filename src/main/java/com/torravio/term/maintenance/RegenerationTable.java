/*
 * Rebuilds the installment schedule of a term account during product approval. It uses the
 * account's stored terms and an opening date that the request may override. If the regeneration
 * produces financial items, the request is sent through DetailSenderFinantial. Sending happens
 * only when the detail has no financial tables of its own and its message id is not already
 * recorded as a daily transaction. The empty process method leaves all the work to processAcount.
 */
package com.torravio.term.maintenance;

import com.torravio.common.RegenerateInstallment;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.uci.TTransactionsByDay;
import com.torravio.solicitude.common.AbstractApproval;
import com.torravio.solicitude.common.AbstractProductApproval;
import com.torravio.term.common.TermHelper;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * Regenera la tabla de cuotas de una cuenta a plazo
 *
 */
public class RegenerationTable extends AbstractProductApproval {

    /**
     * Finds the transactions-by-day row whose primary key equals the given message id.
     */
    private static final String HQL_REGISTER = "from com.torravio.hb.persistence.uci.TTransactionsByDay T where T.pk=:vMensaje ";

	public void process(AbstractApproval approval) throws Exception {

	}

	@Override
	public void processAcount(Taccount taccount, Detail pDetail) throws Exception {
		// The account's opening date is the default; a non-empty FAPERTURA in the detail replaces
		// it.
		Dates termFapertura = new Dates(taccount.getFapertura());
		String fapertura = pDetail.findFieldByNameCreate("FAPERTURA").getStringValue();
		if (fapertura != null && fapertura.compareTo("") != 0)
			termFapertura = new Dates(fapertura);
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
		// The financial request comes from RequestData.getDetail(), not from pDetail, and
		// RegenerateInstallment fills its items from the term account's amount, rates, calculation
		// base and quota type.
		FinancialRequest financialRequest = RequestData.getDetail().toFinancialRequest();
		List<Tcategoriesratesaccount> lTcategoriesratesaccount = FinancialHelper.getInstance()
				.getListTcategoriesratesaccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
		RegenerateInstallment regenerateInstallment = new RegenerateInstallment(taccount, ttermaccount.getMonto(),
				lTcategoriesratesaccount, ttermaccount.getCbasecalculo(), ttermaccount.getCtipocuota(), "0");
		regenerateInstallment.process(financialRequest, ttermaccount.getPlazo(),
				ttermaccount.getNumerocuoasinteres(), ttermaccount.getCfrecuencia_capital(),
				ttermaccount.getCfrecuencia_interes(), termFapertura.getDate(), ttermaccount.getDiadepago(), 1,
				null, null);

		// When regeneration adds no items there is nothing to send.
		if (financialRequest.getItems().size() <= 0)
			return;
		
		// Sends only if the detail has no financial table and the message id has not yet been
		// recorded, so the same message is not sent a second time.
		if(!isFinantialDetail(pDetail))
			if (!existUciTransaction(pDetail.getMessageid())) {
				DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
				detailSenderFinantial.process(pDetail, financialRequest, "");
			}

	}
	
	/**
	 * Verifica si el mensaje existe en las transacciones por día
	 * @param vMessaje
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	private boolean existUciTransaction(String vMessaje) throws HibernateException, Exception
	{
		// Returns true exactly when the HQL lookup by message id finds a row.
		boolean vExist=false;
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_REGISTER);
		utilHB.setString("vMensaje",vMessaje);
		TTransactionsByDay tTransactionsByDay=(TTransactionsByDay)utilHB.getObject();
		if(tTransactionsByDay !=null ) vExist=true;
		return vExist;
	}
	
	/**
	 * Verifica si el detalle contiene alguna tabla financiera
	 * @param pDetail
	 * @return
	 */
	private Boolean isFinantialDetail(Detail pDetail)
	{
		// Scans every table and returns true if any table is financial.
		boolean isFinantial = false;
		for(Table table: pDetail.getTables())
		{
			if(table.isFinancial())
				isFinantial = true;
		}
		return isFinantial;
	}
}
