/*
 * Runs the account's payment step in the batch, only when the payment process is in the process
 * map, by marking the request with that process and handing all the work to PaymentAccount.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.term.acco.payment.PaymentAccount;
import com.torravio.term.batch.helper.ProcessTypes;

import java.util.Map;

/**
 * Intereses
 * 
 */
public class PaymentCommand implements ProcessorAccountBatchCommand {

	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {

		// Se obtiene y valida el proceso en el contenedor
		BatchActionBean action = mProcess.get(ProcessTypes.PAYMENT.getProcess());
		if (action == null) {
			return;
		}
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.PAYMENT.getProcess());

		// Se procesa el pago de la cuenta
		PaymentAccount paymentAccount = new PaymentAccount(true);
		// The same process map is passed on, so PaymentAccount sees the same batch actions as this
		// command.
		paymentAccount.process(pGeneralRequest, mProcess);

	}

	public void execute(GeneralRequest pGeneralRequest, String account) 
	throws Exception 
	{
	}
                                
}
