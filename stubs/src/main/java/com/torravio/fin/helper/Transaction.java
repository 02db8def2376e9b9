// Stand-in for the platform: a transaction (subsystem, code, version) and its item definitions (TITEMDEFINITION).
package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.trans.Titemdefinition;
import java.util.ArrayList;
import java.util.List;

public class Transaction {

    private static final String HQL_ITEMS = "from com.torravio.hb.persistence.trans.Titemdefinition t "
        + "where t.pk.csubsistema = :subsystem and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version ";
    /** Item definitions whose category is an accrual of the subsystem (TSUBSYSTEMCATEGORYGROUP type ACC). */
    private static final String ACCRUAL = " and exists (from com.torravio.hb.persistence.gene.Tsubsystemcategorygroup g "
        + "where g.pk.categoria = t.categoria and g.pk.cgrupobalance = t.cgrupobalance and g.tipocategoria = 'ACC')";

    private final String subsystem;
    private final String transaction;
    private final String version;

    public Transaction(String pSubsystem, String pTransaction, String pVersion) {
        subsystem = pSubsystem;
        transaction = pTransaction;
        version = pVersion;
    }

    @SuppressWarnings("unchecked")
    private List<Titemdefinition> items(String pCondition, Object... pNameValues) {
        UtilHB utilHB = new UtilHB(HQL_ITEMS + pCondition + " order by t.pk.rubro");
        utilHB.setString("subsystem", subsystem);
        utilHB.setString("transaction", transaction);
        utilHB.setString("version", version);
        java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
        for (int i = 0; i < pNameValues.length; i += 2) {
            values.put((String) pNameValues[i], pNameValues[i + 1]);
        }
        utilHB.setParametersValue(values);
        return utilHB.getList();
    }

    private Titemdefinition first(List<Titemdefinition> pItems, Object pWhat) throws Exception {
        if (pItems.isEmpty()) {
            throw new TorravioException("FIN010", "RUBRO {0} NO DEFINIDO PARA LA TRANSACCION {1} {2} {3}", pWhat,
                subsystem, transaction, version);
        }
        return pItems.get(0);
    }

    public Titemdefinition getTitemdefinition(Integer pItem) throws Exception {
        return first(items("and t.pk.rubro = :item", "item", pItem), pItem);
    }

    /** The item of the category and balance group for the account status (or for any status). */
    public Titemdefinition getTitemdefinition(String pCategory, String pBalanceGroup, String pStatus) throws Exception {
        List<Titemdefinition> list = items("and t.categoria = :category and t.cgrupobalance = :group "
            + "and (t.cestatuscuenta = :status or t.cestatuscuenta is null)", "category", pCategory, "group",
            pBalanceGroup, "status", pStatus);
        for (Titemdefinition item : list) {
            if (pStatus.equals(item.getCestatuscuenta())) {
                return item;
            }
        }
        return first(list, pCategory);
    }

    public Titemdefinition getTitemdefinitionwithoutstatus(String pCategory, String pBalanceGroup) throws Exception {
        return first(items("and t.categoria = :category and t.cgrupobalance = :group", "category", pCategory, "group",
            pBalanceGroup), pCategory);
    }

    public List<Titemdefinition> getTitemsdefinition() throws Exception {
        return items("");
    }

    /** The accrual items of the transaction for the account status, each as a provision to fill. */
    public List<ProvisionItem> getProvisionItemsdefinition(String pStatus) throws Exception {
        List<ProvisionItem> list = new ArrayList<ProvisionItem>();
        for (Titemdefinition item : items("and (t.cestatuscuenta = :status or t.cestatuscuenta is null)" + ACCRUAL,
            "status", pStatus)) {
            list.add(new ProvisionItem(item));
        }
        return list;
    }

    /** A value the request handed to the engine (FinancialRequest.put), or null. */
    public Object get(String pName) {
        TransactionData data = TransactionHelper.getTransactionData();
        return data == null ? null : data.get(pName);
    }
}
