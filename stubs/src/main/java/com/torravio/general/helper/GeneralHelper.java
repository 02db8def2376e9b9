// Stand-in for the platform: general account services (reading an account, numbering a new one).
package com.torravio.general.helper;

import com.torravio.fin.helper.AccountHelper;
import com.torravio.general.secuence.AccountCode;
import com.torravio.hb.persistence.acco.Taccount;

public final class GeneralHelper {

    private static final GeneralHelper INSTANCE = new GeneralHelper();

    private GeneralHelper() {
    }

    public static GeneralHelper getInstance() {
        return INSTANCE;
    }

    /** The current row of the account, or null when there is none. */
    public Taccount getTaccount(String pAccount, Integer pCompany) {
        return new AccountHelper().getAccount(pCompany, pAccount);
    }

    /** A new account number for the product at the branch, from the account numbering (AccountCode). */
    public String getAccountNumber(Integer pCompany, String pSubsystem, String pProductGroup, String pProduct,
        String pBankingType, String pSegment, Integer pBranch, Integer pExternalOffice, String pCurrency)
        throws Exception {
        AccountCode accountCode = new AccountCode(pCompany, pSubsystem, pProductGroup, pProduct, pBankingType,
            pSegment, pBranch, pExternalOffice);
        accountCode.setMoneda(pCurrency);
        return accountCode.generateAccountCode();
    }
}
