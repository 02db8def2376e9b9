// Stand-in for the platform: confirms remittance cheques held on an account and blocks confirmed ones,
// posting each through the transaction of its event (TSUBSISTEMAEVENTOSID).
package com.torravio.view.check;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.math.BigDecimal;
import java.sql.Date;

public class ConfirmRemitChecks {

    /** Posts the release of the cheques' value (event CONFIRM_REMIT_TERM); the concept is the retention type. Gives the posting's accounting date. */
    public Date process(GeneralRequest pGeneralRequest, Taccount pTaccount, BigDecimal pValue, String pRetentionType)
            throws Exception {
        FinancialRequest request = post(pGeneralRequest, pTaccount, "CONFIRM_REMIT_TERM", pTaccount.getPk().getCcuenta(),
            pTaccount.getCmoneda(), pValue, pRetentionType, null);
        return request.getAccountingDate();
    }

    /** Posts the block of a confirmed cheque's value on the account (event BLOCK_REMIT_CHECK), naming its message. */
    public void getBlockCheckEvent(GeneralRequest pGeneralRequest, Taccount pTaccount, String pAccount, String pCurrency,
            BigDecimal pValue, String pMessage) throws Exception {
        post(pGeneralRequest, pTaccount, "BLOCK_REMIT_CHECK", pAccount, pCurrency, pValue, null, "BLOQUEO CHEQUE " + pMessage);
    }

    private FinancialRequest post(GeneralRequest pGeneralRequest, Taccount pTaccount, String pEvent, String pAccount,
            String pCurrency, BigDecimal pValue, String pConcept, String pDescription) throws Exception {
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
            pTaccount.getCsubsistema(), pEvent, pTaccount.getPk().getCpersona_compania());
        FinancialRequest request = ((Detail) pGeneralRequest).toFinancialRequest();
        request.setSubsystem(event.getCsubsistema_transaccion());
        request.setTransaction(event.getCtransaccion());
        request.setVersion(event.getVersiontransaccion());
        request.setDescription(pDescription);
        ItemRequest item = new ItemRequest(event.getRubro(), pTaccount.getPk().getCpersona_compania(), pAccount, 0, pValue,
            pCurrency);
        item.setConcept(pConcept);
        request.addItem(item);
        new FinancialTransaction(request);
        return request;
    }
}
