/*
 * Batch step that, when the action map carries the renewal action, tags the request with that
 * action and hands the request and the whole map to a PaymentAccount built with false.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.term.acco.payment.PaymentAccount;
import com.torravio.term.batch.helper.ProcessTypes;

import java.util.Map;

public class RenewalCommand implements ProcessorAccountBatchCommand {
    
    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.RENEWAL.getProcess());
        if (action == null) 
            return;
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.RENEWAL.getProcess());
        // A new PaymentAccount is created on each call, and the same request and map are passed on
        // as given.
        PaymentAccount paymentAccount = new PaymentAccount(false);
        paymentAccount.process(pGeneralRequest, mProcess);
        
    }
    
    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
        
    }

}
