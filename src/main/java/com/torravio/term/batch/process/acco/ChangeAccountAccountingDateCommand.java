/*
 * Moves the current account's batch context to the next accounting date. Unlike the other
 * commands, it does not consult the process map, so it acts whenever it is called. It sets the
 * shared transaction data's accounting date, then the accounting and value dates on an open
 * financial transaction's request and on the detail's financial request.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;

import java.util.Map;

/**
 * Comando para cambiar la fecha contable y la fecha valor a la siguiente fecha contable del batch
 * 
 *
 */

public class ChangeAccountAccountingDateCommand implements ProcessorAccountBatchCommand{

	public void execute(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> process) throws Exception {
		BatchRequest br=((Detail)pGeneralRequest).getBatchrequest(); 
		TransactionHelper.getTransactionData().setAccountingdate(br.getNextaccountingdate());
		// A financial transaction may be absent, so its request is updated only when one exists.
		if(TransactionHelper.getTransactionData().getFinancialTransaction()!=null){
			TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest().setAccountingdate(br.getNextaccountingdate());
			TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest().setValuedate(br.getNextaccountingdate());	
		}
		FinancialRequest freq=((Detail)pGeneralRequest).toFinancialRequest();
		freq.setAccountingdate(br.getNextaccountingdate());
		freq.setValuedate(br.getNextaccountingdate());
	}

	@Override
	public void execute(GeneralRequest pGeneralRequest,String account) 
			throws Exception {
	}

}
