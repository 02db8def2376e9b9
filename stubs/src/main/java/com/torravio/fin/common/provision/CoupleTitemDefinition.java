// Stand-in for the platform: the item definition paired with an accrual balance in its provision transaction.
package com.torravio.fin.common.provision;

import com.torravio.balance.helper.ProvisionItemDefinition;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;

public class CoupleTitemDefinition implements ProvisionItemDefinition {

    /**
     * The provision transaction of the balance's category (TPROVISIONTRANSACTION) accrues it on
     * one item; the item paired with that one (its rubro_par) is returned.
     */
    public Titemdefinition execute(Tbalance pBalance) throws Exception {
        Tprovisiontransaction provision = FinancialHelper.getInstance().getTprovisiontransaction(
            pBalance.getPk().getCategoria(), pBalance.getPk().getCgrupobalance(), pBalance.getPk().getCpersona_compania());
        Transaction transaction = new Transaction(provision.getCsubsistema(), provision.getCtransaccion(),
            provision.getVersiontransaccion());
        Titemdefinition item = transaction.getTitemdefinition(pBalance.getPk().getCategoria(),
            pBalance.getPk().getCgrupobalance(), pBalance.getCestatuscuenta());
        return transaction.getTitemdefinition(item.getRubro_par());
    }
}
