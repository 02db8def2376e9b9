// Stand-in for the platform: shared numeric constants.
package com.torravio.common.helper;

import java.math.BigDecimal;

public final class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;
    public static final BigDecimal BD_ONE = BigDecimal.ONE;
    public static final BigDecimal BD_ONE_HUNDRED = new BigDecimal(100);
    public static final Integer BD_ZERO_INTEGER = 0;
    public static final Integer BD_ONE_INTEGER = 1;
    /** The account's default subaccount. */
    public static final Integer BD_SUBACCOUNT = 0;

    private Constant() {
    }
}
