// Stand-in for the platform: an account's balance rows (TSALDOS) with the selections the commands make.
package com.torravio.balance.helper;

import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class BalanceList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private static final String ACCRUAL = "ACC";

    private interface Match {
        boolean test(Tbalance pBalance);
    }

    @SuppressWarnings("unchecked")
    private BalanceList<T> select(Match pMatch) {
        BalanceList<T> list = new BalanceList<T>();
        for (T row : this) {
            if (pMatch.test((Tbalance) row)) {
                list.add(row);
            }
        }
        return list;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public BalanceList<T> getBalanceByCategory(final String pCategory) {
        return select(b -> pCategory.equals(b.getPk().getCategoria()));
    }

    public BalanceList<T> getBalanceByCategory(final String pCategory, final String pBalanceGroup) {
        return select(b -> pCategory.equals(b.getPk().getCategoria()) && pBalanceGroup.equals(b.getPk().getCgrupobalance()));
    }

    /** The row of the category in that subaccount, branch, office and currency, or null. */
    public T getBalanceByCategory(String pCategory, Integer pSubaccount, Integer pSsubaccount, Integer pBranch,
            Integer pOffice, String pCurrency) {
        return getBalanceByCategory(pCategory, null, pSubaccount, pSsubaccount, pBranch, pOffice, pCurrency);
    }

    /** As above, also of the balance group when one is given. */
    @SuppressWarnings("unchecked")
    public T getBalanceByCategory(String pCategory, String pBalanceGroup, Integer pSubaccount, Integer pSsubaccount,
            Integer pBranch, Integer pOffice, String pCurrency) {
        for (T row : this) {
            TbalanceKey k = ((Tbalance) row).getPk();
            if (same(pCategory, k.getCategoria()) && (pBalanceGroup == null || pBalanceGroup.equals(k.getCgrupobalance()))
                && same(pSubaccount, k.getSubcuenta()) && same(pSsubaccount, k.getSsubcuenta())
                && same(pBranch, k.getCsucursal()) && same(pOffice, k.getCoficina()) && same(pCurrency, k.getCmoneda_cuenta())) {
                return row;
            }
        }
        return null;
    }

    /** The account-currency balance of that row, or null when there is no such row. */
    public BigDecimal getAccountValue(String pCategory, Integer pSubaccount, Integer pSsubaccount, Integer pBranch,
            Integer pOffice, String pCurrency) {
        T row = getBalanceByCategory(pCategory, pSubaccount, pSsubaccount, pBranch, pOffice, pCurrency);
        return row == null ? null : ((Tbalance) row).getSaldomonedacuenta();
    }

    public BalanceList<T> getBalanceBySubAccount(final Integer pSubaccount) {
        return select(b -> pSubaccount.equals(b.getPk().getSubcuenta()));
    }

    public BalanceList<T> getBalanceBySubAccount(final Integer pSubaccount, final Integer pSsubaccount) {
        return select(b -> pSubaccount.equals(b.getPk().getSubcuenta()) && pSsubaccount.equals(b.getPk().getSsubcuenta()));
    }

    /** Rows due by the date: those maturing on or before it. */
    public BalanceList<T> getExpiredOverdueBalance(final Date pDate) {
        return select(b -> b.getFvencimiento() != null && b.getFvencimiento().compareTo(pDate) <= 0);
    }

    /** Rows still running on the date: those maturing after it. */
    public BalanceList<T> getOutstandingBalance(final Date pDate) {
        return select(b -> b.getFvencimiento() != null && b.getFvencimiento().compareTo(pDate) > 0);
    }

    /** The principal rows that are not accruals: the capital that provisions are computed on. */
    public BalanceList<T> getProvisionBalance() {
        return select(b -> !ACCRUAL.equals(b.getCtiposaldocategoria()) && "1".equals(b.getPrincipal()));
    }

    /** The accrual rows. */
    public BalanceList<T> getBalanceAccCategory() {
        return select(b -> ACCRUAL.equals(b.getCtiposaldocategoria()));
    }

    /** The subaccounts of the rows, each once, in ascending order. */
    public List<Integer> getSubAccounts() {
        List<Integer> subaccounts = new ArrayList<Integer>();
        for (T row : this) {
            Integer s = ((Tbalance) row).getPk().getSubcuenta();
            if (!subaccounts.contains(s)) {
                subaccounts.add(s);
            }
        }
        java.util.Collections.sort(subaccounts);
        return subaccounts;
    }
}
