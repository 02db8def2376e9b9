// Stand-in for the platform: the balance groups of the accounting plan, by code.
package com.torravio.fin.helper;

public enum BalancegroupTypes {

    LIABILITIES("2");

    private String code;

    BalancegroupTypes(String pCode) {
        this.code = pCode;
    }

    public String getCode() throws Exception {
        return this.code;
    }
}
