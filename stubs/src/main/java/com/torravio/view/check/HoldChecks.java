// Stand-in for the platform: the cheques deposited in an account that are still held (not yet released).
package com.torravio.view.check;

import java.math.BigDecimal;
import java.sql.Date;
import org.hibernate.SQLQuery;
import com.torravio.common.Helper;

public class HoldChecks {

    /** Cheques not confirmed nor returned whose release date (FALIBERAR) is after the date. */
    private static final String HELD = " where CCUENTA = :account and CPERSONA_COMPANIA = :company "
        + "and coalesce(CONFIRMADO, '0') = '0' and coalesce(DEVUELTO, '0') = '0' and FALIBERAR > :date";

    private static BigDecimal sum(String pTable, String pAccount, Integer pCompany, Date pDate) {
        SQLQuery q = Helper.createSQLQuery("select coalesce(sum(VALORCHEQUE), 0) from " + pTable + HELD);
        q.setString("account", pAccount);
        q.setInteger("company", pCompany);
        q.setDate("date", pDate);
        return (BigDecimal) q.uniqueResult();
    }

    public BigDecimal getLocalValues(String pAccount, Integer pCompany, Date pDate) throws Exception {
        return sum("TCUENTACHEQUESLOCALES", pAccount, pCompany, pDate);
    }

    public BigDecimal getRemitValues(String pAccount, Integer pCompany, Date pDate) throws Exception {
        return sum("TCUENTACHEQUESREMESAS", pAccount, pCompany, pDate);
    }

    /** Local and remittance cheques held on the date. */
    public BigDecimal getHoldValue(String pAccount, Integer pCompany, Date pDate) throws Exception {
        return getLocalValues(pAccount, pCompany, pDate).add(getRemitValues(pAccount, pCompany, pDate));
    }
}
