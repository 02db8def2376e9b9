// Stand-in for the platform: small shared reads (transactions, currencies, working dates).
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.trans.Transactionid;
import java.sql.Date;
import java.util.Calendar;

public final class SqlHelper {

    private static final String HQL_TRANSACTION = "from com.torravio.hb.persistence.trans.Transactionid t"
        + " where t.pk.csubsistema = :subsystem and t.pk.ctransaccion = :transaction"
        + " and t.pk.versiontransaccion = :version";
    private static final String HQL_NOT_WORKABLE = "select count(*) from com.torravio.hb.persistence.loc.Tworkabledate t"
        + " where t.pk.cpersona_compania = :company and t.pk.csucursal = :branch and t.pk.fecha = :fecha"
        + " and t.pk.fhasta = :fhasta";
    private static final SqlHelper INSTANCE = new SqlHelper();

    private SqlHelper() {
    }

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** The transaction's definition, or null. */
    public Transactionid getTransactionid(String pSubsystem, String pTransaction, String pVersion) {
        UtilHB utilHB = new UtilHB(HQL_TRANSACTION);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        return (Transactionid) utilHB.getObject();
    }

    public Tcurrencyid getTcurrencyid(String pCurrency) {
        return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
    }

    /**
     * The date pDays working days after pDate at the branch: each step moves to the next day that
     * is not registered as a non-working date of the branch (TWORKABLEDATE).
     */
    public Date getNextTrueAccountingDate(Integer pCompany, Integer pBranch, java.util.Date pDate, Long pDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(pDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (long i = 0; pDays != null && i < pDays; i++) {
            do {
                c.add(Calendar.DAY_OF_MONTH, 1);
            } while (isNotWorkable(pCompany, pBranch, new Date(c.getTimeInMillis())));
        }
        return new Date(c.getTimeInMillis());
    }

    private boolean isNotWorkable(Integer pCompany, Integer pBranch, Date pDate) {
        UtilHB utilHB = new UtilHB(HQL_NOT_WORKABLE);
        utilHB.setInteger("company", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("fecha", pDate);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return ((Number) utilHB.getObject()).longValue() > 0;
    }
}
