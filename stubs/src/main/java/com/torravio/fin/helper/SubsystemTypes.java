// Stand-in for the platform: the subsystems (modules) of the bank, by code.
package com.torravio.fin.helper;

public enum SubsystemTypes {

    /** Demand (view) accounts. */
    VIEW("04"),
    /** Term deposits. */
    TERM("05");

    private String code;

    SubsystemTypes(String pCode) {
        this.code = pCode;
    }

    public String getCode() throws Exception {
        return this.code;
    }
}
