// Stand-in for the platform: the provision engine. For each capital balance it has the product's provision rule
// (the class named by the setting provision.<subsystem> of batch.properties) value the daily interest of the
// accruals of the balance category's provision transaction, keeps it as the daily provision (PROVISIONDIA) of the
// accrual row of the same subaccount (made when missing), posts the value-date adjustments (item and its pair) and
// leaves the posting as the request's financial transaction.
package com.torravio.fin.common.provision;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.batch.helper.BatchParameters;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.CommandProvision;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import java.math.BigDecimal;

public class GeneralProvision {

    public GeneralProvision(BalanceList<Tbalance> pBalances, FinancialRequest pFinancialRequest, boolean pNormal)
            throws Exception {
        TransactionData data = TransactionHelper.getTransactionData();
        FinancialRequest posting = pFinancialRequest.cloneMe();
        posting.cleanItems();
        for (Tbalance balance : pBalances) {
            Tprovisiontransaction pt = FinancialHelper.getInstance().getTprovisiontransaction(balance.getPk().getCategoria(),
                balance.getPk().getCgrupobalance(), balance.getPk().getCpersona_compania());
            Transaction transaction = new Transaction(pt.getCsubsistema(), pt.getCtransaccion(), pt.getVersiontransaccion());
            posting.setSubsystem(pt.getCsubsistema());
            posting.setTransaction(pt.getCtransaccion());
            posting.setVersion(pt.getVersiontransaccion());
            Taccount account = data.getAccount(balance.getPk().getCpersona_compania(), balance.getPk().getCcuenta());
            CommandProvision rule = (CommandProvision) Class.forName(
                BatchParameters.getConfig().getString("provision." + balance.getCsubsistema())).newInstance();
            for (ProvisionItem item : rule.calculate(transaction, account, balance, pFinancialRequest.getValuedate(), pNormal)) {
                Titemdefinition definition = item.getTitemdefinition();
                accrual(balance, definition).setProvisiondia(item.getInterest());
                if (item.getAdjustment() != null && item.getAdjustment().signum() != 0) {
                    posting.addItem(new ItemRequest(definition.getPk().getRubro(), account.getPk().getCpersona_compania(),
                        account.getPk().getCcuenta(), balance.getPk().getSubcuenta(), item.getAdjustment(), account.getCmoneda()));
                    posting.addItem(new ItemRequest(definition.getRubro_par(), account.getPk().getCpersona_compania(),
                        account.getPk().getCcuenta(), balance.getPk().getSubcuenta(), item.getAdjustment(), account.getCmoneda()));
                }
            }
        }
        new FinancialTransaction(posting, data, TransactionBalance.getBalanceData());
    }

    /** The accrual row of the item's category beside the capital row; a new one (no balance yet) when missing. */
    private static Tbalance accrual(Tbalance pCapital, Titemdefinition pDefinition) throws Exception {
        Tbalance row = (Tbalance) pCapital.cloneMe();
        row.getPk().setCategoria(pDefinition.getCategoria());
        row.getPk().setCgrupobalance(pDefinition.getCgrupobalance());
        Tbalance current = (Tbalance) Helper.getBean(Tbalance.class, row.getPk());
        if (current != null) {
            return current;
        }
        row.setCtiposaldocategoria("ACC");
        row.setPrincipal("0");
        row.setSaldomonedacuenta(BigDecimal.ZERO);
        Helper.save(row);
        return row;
    }
}
