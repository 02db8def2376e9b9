// Stand-in for the platform: debits the payment sources (TCUENTAPARAPAGOS) that fund a term account.
package com.torravio.view.acco.payment;

import com.torravio.fin.helper.AccountHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.math.BigDecimal;
import java.util.List;

public class PaymentForAccount {

    private static final String HQL = "from com.torravio.hb.persistence.acco.Taccountforpayment t "
        + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta "
        + "order by t.pk.scuentapago";
    private final String account;
    private final Integer company;
    private final String subsystem;

    /** pRenewal: the sources fund a renewal (the stand-in debits them the same way). */
    public PaymentForAccount(String pAccount, Integer pCompany, String pSubsystem, boolean pRenewal) {
        account = pAccount;
        company = pCompany;
        subsystem = pSubsystem;
    }

    /**
     * Debits each source account with its amount under the event's item and returns the total
     * taken; the caller credits the term account. Zero when the account has no sources.
     */
    @SuppressWarnings("unchecked")
    public BigDecimal process(FinancialRequest pFinancialRequest, String pEvent) throws Exception {
        UtilHB utilHB = new UtilHB(HQL);
        utilHB.setString("account", account);
        utilHB.setInteger("company", company);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taccountforpayment> sources = utilHB.getList();
        BigDecimal total = BigDecimal.ZERO;
        if (sources.isEmpty()) {
            return total;
        }
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(subsystem, pEvent,
            company);
        if (event == null) {
            throw new TorravioException("FIN011", "EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1}", pEvent, subsystem);
        }
        FinancialRequest request = pFinancialRequest.cloneMe();
        request.cleanItems();
        request.setSubsystem(event.getCsubsistema_transaccion());
        request.setTransaction(event.getCtransaccion());
        request.setVersion(event.getVersiontransaccion());
        for (Taccountforpayment source : sources) {
            if (source.getMonto() == null || source.getMonto().signum() <= 0) {
                continue;
            }
            Taccount debit = new AccountHelper().getAccount(company, source.getCcuenta_debito());
            request.addItem(new ItemRequest(event.getRubro(), company, source.getCcuenta_debito(), 0, source.getMonto(),
                debit == null ? null : debit.getCmoneda()));
            total = total.add(source.getMonto());
        }
        if (!request.getItems().isEmpty()) {
            new FinancialTransaction(request, TransactionHelper.getTransactionData(), null);
        }
        return total;
    }
}
