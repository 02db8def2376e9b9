// Stand-in for the platform: pays out what a payment left on a term account, by its disbursement instructions.
package com.torravio.fin.acco.disbursement;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class DisbursementForAccount {

    /** Normal instructions (EVENTOCANCELACION), used when a quota is paid. */
    private static final String NORMAL = "N";

    /** Set when the capital (PLAEFE) is paid out in cash or by cheque, so the account awaits the teller. */
    public Boolean isFinishCash = Boolean.FALSE;

    private Taccount taccount;

    /** The amount the holder asked to take out at renewal: the total of the decrease instructions. */
    public BigDecimal getAmountDecrease(Taccount pTaccount) throws Exception {
        taccount = pTaccount;
        return new DisbursementHelper().getForSumDisburmentAccount(pTaccount.getPk().getCpersona_compania(),
            pTaccount.getPk().getCcuenta(), DisbursementHelper.DECREASE);
    }

    /**
     * Pays out the net amount of a paid subaccount by the normal instructions: an instruction of a
     * category takes that category's amount (from pCategoryAmounts, keyed CATEGORY^GROUP), one
     * without takes the whole amount; a percentage takes its share, a fixed amount at most what is
     * left. Each share gets a disbursement record; credits to accounts post under the event.
     */
    public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, Map<String, BigDecimal> pCategoryAmounts,
            Integer pSubaccount, BigDecimal pAmount, String pEvent, BigDecimal pTax, Integer pValidate) throws Exception {
        taccount = pTaccount;
        pay(pFinancialRequest, pCategoryAmounts, pSubaccount, pAmount, pEvent, NORMAL);
    }

    /** Pays out the decrease asked at renewal by the decrease instructions. */
    public void processDecrease(FinancialRequest pFinancialRequest, Integer pSubaccount, BigDecimal pAmount,
            String pEvent) throws Exception {
        pay(pFinancialRequest, null, pSubaccount, pAmount, pEvent, DisbursementHelper.DECREASE);
    }

    private void pay(FinancialRequest pFinancialRequest, Map<String, BigDecimal> pCategoryAmounts, Integer pSubaccount,
            BigDecimal pAmount, String pEvent, String pInstructions) throws Exception {
        List<Taccountfordisbursement> instructions = new DisbursementHelper().getForDisburmentAccount(
            taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        FinancialRequest request = pFinancialRequest.cloneMe();
        request.cleanItems();
        BigDecimal left = pAmount;
        for (Taccountfordisbursement instruction : instructions) {
            if (!pInstructions.equals(instruction.getEventocancelacion()) || left.signum() <= 0) {
                continue;
            }
            BigDecimal base = categoryAmount(pCategoryAmounts, instruction.getCategoria(), pAmount);
            BigDecimal share = instruction.getPorcentaje() != null
                ? base.multiply(instruction.getPorcentaje()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP)
                : instruction.getMonto() == null ? base : instruction.getMonto().min(base);
            share = share.min(left);
            if (share.signum() <= 0) {
                continue;
            }
            left = left.subtract(share);
            new DisbursementAccount().createTaccountdisbursementPrecancelation(taccount, instruction,
                pFinancialRequest.getAccountingDate(), pFinancialRequest.getMessageId(), pSubaccount, share);
            String form = instruction.getCformadesembolso();
            if (DisbursementTypes.CRE.name().equals(form)) {
                addCredit(request, pEvent, instruction, share);
            } else if ("PLAEFE".equals(instruction.getCategoria())
                && (DisbursementTypes.EFE.name().equals(form) || DisbursementTypes.CHE.name().equals(form))) {
                isFinishCash = Boolean.TRUE;
            }
        }
        if (!request.getItems().isEmpty()) {
            new FinancialTransaction(request, TransactionHelper.getTransactionData(), null);
        }
    }

    private static BigDecimal categoryAmount(Map<String, BigDecimal> pCategoryAmounts, String pCategory,
            BigDecimal pAmount) {
        if (pCategoryAmounts == null || pCategory == null) {
            return pAmount;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : pCategoryAmounts.entrySet()) {
            if (e.getKey().startsWith(pCategory + "^")) {
                sum = sum.add(e.getValue());
            }
        }
        return sum;
    }

    /** Debit of the account's payable (subaccount 0) and credit of the instruction's account. */
    private void addCredit(FinancialRequest pRequest, String pEvent, Taccountfordisbursement pInstruction,
            BigDecimal pAmount) throws Exception {
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
            taccount.getCsubsistema(), pEvent, taccount.getPk().getCpersona_compania());
        if (event == null) {
            throw new TorravioException("FIN011", "EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1}", pEvent,
                taccount.getCsubsistema());
        }
        pRequest.setSubsystem(event.getCsubsistema_transaccion());
        pRequest.setTransaction(event.getCtransaccion());
        pRequest.setVersion(event.getVersiontransaccion());
        Titemdefinition item = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
            event.getVersiontransaccion()).getTitemdefinition(event.getRubro());
        pRequest.addItem(new ItemRequest(item.getPk().getRubro(), taccount.getPk().getCpersona_compania(),
            taccount.getPk().getCcuenta(), 0, pAmount, taccount.getCmoneda()));
        pRequest.addItem(new ItemRequest(item.getRubro_par(), taccount.getPk().getCpersona_compania(),
            pInstruction.getCcuenta_credito(), 0, pAmount, pInstruction.getCmoneda()));
    }
}
