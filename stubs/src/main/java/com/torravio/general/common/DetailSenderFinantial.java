// Stand-in for the platform: sends a request's financial detail once per message (registered in TTRANSACTIONSBYDAY).
package com.torravio.general.common;

import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.uci.TTransactionsByDay;

public class DetailSenderFinantial {

    /**
     * Registers the detail's message as processed today, unless it already is, and posts the
     * request's items, if any and not posted already by the caller.
     */
    public void process(Detail pDetail, FinancialRequest pFinancialRequest, String pAccount) throws Exception {
        String message = pDetail.getMessageId();
        if (message != null && Helper.getBean(TTransactionsByDay.class, message) == null) {
            TTransactionsByDay day = new TTransactionsByDay();
            day.setPk(message);
            Helper.save(day);
        }
        if (!pFinancialRequest.getItems().isEmpty() && !pFinancialRequest.isPosted()) {
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), null);
        }
    }
}
