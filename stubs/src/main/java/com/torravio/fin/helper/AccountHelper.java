// Stand-in for the platform: reads accounts (TCUENTA, current row).
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

public class AccountHelper {

    /** The current row of the account, or null when there is none. */
    public Taccount getAccount(Integer pCompany, String pAccount) {
        return (Taccount) Helper.getBean(Taccount.class,
            new TaccountKey(pAccount, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
    }
}
