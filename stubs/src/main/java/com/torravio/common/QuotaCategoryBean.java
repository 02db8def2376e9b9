// Stand-in for the platform: the value of one category (capital or interest) in a quota of a generated table.
package com.torravio.common;

import com.torravio.hb.persistence.acco.loan.TquotascategoriesaccountKey;
import java.math.BigDecimal;

public class QuotaCategoryBean {

    private final TquotascategoriesaccountKey pk;
    private final BigDecimal valorcategoria;
    private final boolean interest;

    public QuotaCategoryBean(TquotascategoriesaccountKey pPk, BigDecimal pValor, boolean pInterest) {
        pk = pPk;
        valorcategoria = pValor;
        interest = pInterest;
    }

    public TquotascategoriesaccountKey getPk() {
        return pk;
    }

    public BigDecimal getValorcategoria() {
        return valorcategoria;
    }

    /** True for the interest category, false for the capital. */
    public boolean isInterest() {
        return interest;
    }
}
