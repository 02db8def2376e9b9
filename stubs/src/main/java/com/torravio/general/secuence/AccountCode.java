// Stand-in for the platform: numbers new accounts: opening branch (3 digits), subsystem (2) and a sequence (5).
package com.torravio.general.secuence;

import com.torravio.common.Helper;

public class AccountCode {

    private final String subsystem;
    private final Integer branch;
    private String moneda;

    public AccountCode(Integer pCompany, String pSubsystem, String pProductGroup, String pProduct, String pBankingType,
            String pSegment, Integer pOpeningBranch, Integer pExternalOffice) {
        subsystem = pSubsystem;
        branch = pOpeningBranch;
    }

    public void setMoneda(String pMoneda) {
        moneda = pMoneda;
    }

    /** The next number from the database sequence SCODIGOCUENTA, e.g. 001 05 00042 gives "0010500042". */
    public String generateAccountCode() throws Exception {
        Number next = (Number) Helper.createSQLQuery("select SCODIGOCUENTA.nextval from dual").uniqueResult();
        return String.format("%03d%s%05d", branch == null ? 0 : branch, subsystem, next.longValue() % 100000);
    }
}
