// Stand-in for the platform: per-request data; reads the accounts the request works on, once each.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

public class TransactionData {

    private final Map<String, Taccount> accounts = new HashMap<String, Taccount>();
    private final Map<String, Object> values = new HashMap<String, Object>();
    private Date accountingdate;
    private FinancialTransaction financialTransaction;

    /** The current row of the account, or null when there is none. */
    public Taccount getAccount(Integer pCompany, String pAccount) throws Exception {
        String key = pCompany + "/" + pAccount;
        if (!accounts.containsKey(key)) {
            accounts.put(key, new AccountHelper().getAccount(pCompany, pAccount));
        }
        return accounts.get(key);
    }

    /** The current row of the account's product table: TCUENTAVISTA for view accounts, else TCUENTAPLAZO. */
    public Object getProductAccount(Integer pCompany, String pAccount, String pSubsystem) throws Exception {
        if (SubsystemTypes.VIEW.getCode().equals(pSubsystem)) {
            return Helper.getBean(Tviewaccount.class, new TviewaccountKey(pAccount, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
        }
        return Helper.getBean(Ttermaccount.class, new TtermaccountKey(pAccount, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
    }

    /** The accounting date the request posts on, when a step has set one. */
    public Date getAccountingdate() {
        return accountingdate;
    }

    public void setAccountingdate(Date pAccountingdate) {
        accountingdate = pAccountingdate;
    }

    /** The last posting made in this request. */
    public FinancialTransaction getFinancialTransaction() {
        return financialTransaction;
    }

    public void setFinancialTransaction(FinancialTransaction pFinancialTransaction) {
        financialTransaction = pFinancialTransaction;
    }

    /** Named values the request hands to the engine (see FinancialRequest.put). */
    public void put(String pName, Object pValue) {
        values.put(pName, pValue);
    }

    public Object get(String pName) {
        return values.get(pName);
    }

    public void clean() {
        accounts.clear();
    }
}
