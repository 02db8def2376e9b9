// Stand-in for the platform: per-request cache of the balance rows read from the database.
package com.torravio.balance.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class BalanceData {

    private static final String HQL_BALANCE = "from com.torravio.hb.persistence.fin.Tbalance t "
        + "where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta >= :date "
        + "and (t.fdesde is null or t.fdesde <= :date) order by t.pk.subcuenta, t.pk.ssubcuenta, t.pk.categoria";
    private static final String HQL_VALUEDATE = "from com.torravio.hb.persistence.fin.Tvaluedatebalance t "
        + "where t.pk.cpersona_companiacuenta = :company and t.pk.ccuenta = :account and t.pk.fvalorhasta >= :date "
        + "order by t.pk.subcuenta, t.pk.categoria";
    private final Map<String, BalanceList<Tbalance>> balances = new HashMap<String, BalanceList<Tbalance>>();
    private final Map<String, BalanceListValueDate<Tvaluedatebalance>> valueDateBalances =
        new HashMap<String, BalanceListValueDate<Tvaluedatebalance>>();
    /** The session the rows were read in: a new request (session) reads them again. */
    private Object session;

    private void sameRequest() {
        if (session != Helper.getSession()) {
            clean();
            session = Helper.getSession();
        }
    }

    /** The balance rows of the account in force on the date (read once per request); null when it has none. */
    @SuppressWarnings("unchecked")
    public BalanceList<Tbalance> getAccountBalance(Integer pCompany, String pAccount, Date pDate) throws Exception {
        sameRequest();
        String key = pCompany + "/" + pAccount + "/" + pDate;
        if (!balances.containsKey(key)) {
            BalanceList<Tbalance> list = new BalanceList<Tbalance>();
            list.addAll(query(HQL_BALANCE, pCompany, pAccount, pDate).getList());
            balances.put(key, list.isEmpty() ? null : list);
        }
        return balances.get(key);
    }

    /** The value-date balance rows of the account in force on the date (read once per request). */
    @SuppressWarnings("unchecked")
    public BalanceListValueDate<Tvaluedatebalance> getValueDateBalance(Integer pCompany, String pAccount, Date pDate)
            throws Exception {
        sameRequest();
        String key = pCompany + "/" + pAccount + "/" + pDate;
        if (!valueDateBalances.containsKey(key)) {
            BalanceListValueDate<Tvaluedatebalance> list = new BalanceListValueDate<Tvaluedatebalance>();
            list.addAll(query(HQL_VALUEDATE, pCompany, pAccount, pDate).getList());
            valueDateBalances.put(key, list);
        }
        return valueDateBalances.get(key);
    }

    private static UtilHB query(String pHql, Integer pCompany, String pAccount, Date pDate) {
        UtilHB utilHB = new UtilHB(pHql);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("date", pDate == null ? ApplicationDates.getDefaultExpiryDate() : pDate);
        return utilHB;
    }

    /** Takes a row out of the list it was read into (the caller deletes it from the database). */
    public void removeVigentBalance(BalanceList<Tbalance> pList, Tbalance pBalance) {
        pList.remove(pBalance);
    }

    public void removeVigentValueDateBalance(BalanceListValueDate<Tvaluedatebalance> pList, Tvaluedatebalance pBalance) {
        pList.remove(pBalance);
    }

    public void clean() {
        balances.clear();
        valueDateBalances.clear();
    }
}
