// Stand-in for the platform: how far an accrual is valued when an item posts on it.
package com.torravio.balance.common;

public final class BalanceConstant {

    /** The accrual is valued up to its maturity date. */
    public static final String ACCRUAL_UP_MATURITY = "MATURITY";

    /** The accrual is valued up to the payment (accounting) date. */
    public static final String ACCRUAL_UP_PAYMENT = "PAYMENT";

    private BalanceConstant() {
    }
}
