// Stand-in for the platform: opens the account that renews a matured one (the product adds its own terms).
package com.torravio.fin.acco.renewal;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import java.sql.Date;
import java.util.List;

public abstract class RenewalAccount {

    private static final String HQL_HOLDERS = "from com.torravio.hb.persistence.acco.person.Tpersonaccount t "
        + "where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta";

    /** Number of the new account; the product sets it before calling process. */
    protected String accountnumber;
    /** The new account, once process has opened it. */
    protected Taccount newTaccount;
    /** The rate rows of the new account. */
    protected List<Tcategoriesratesaccount> lTacountingdateacount;

    /**
     * Opens the new account as a copy of the old one under accountnumber, opened on the date with
     * the status and operative condition given, linked to the old one (cuentaanterior); the
     * holders are copied too, and with pCopyRates the old account's rates.
     */
    @SuppressWarnings("unchecked")
    protected void process(Taccount pTaccount, Date pOpening, String pStatus, boolean pCopyRates, String pCondition)
            throws Exception {
        newTaccount = (Taccount) pTaccount.cloneMe();
        newTaccount.getPk().setCcuenta(accountnumber);
        newTaccount.setFapertura(pOpening);
        newTaccount.setFcancelacion(null);
        newTaccount.setCestatuscuenta(pStatus);
        newTaccount.setCcondicionoperativa(pCondition);
        newTaccount.setCuentaanterior(pTaccount.getPk().getCcuenta());
        newTaccount.setFdesde(ApplicationDates.getDBTimestamp());
        Helper.save(newTaccount);
        UtilHB utilHB = new UtilHB(HQL_HOLDERS);
        utilHB.setString("account", pTaccount.getPk().getCcuenta());
        utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        for (Tpersonaccount holder : (List<Tpersonaccount>) utilHB.getList()) {
            Tpersonaccount copy = (Tpersonaccount) holder.cloneMe();
            copy.getPk().setCcuenta(accountnumber);
            Helper.save(copy);
        }
        if (pCopyRates) {
            for (Tcategoriesratesaccount rate : FinancialHelper.getInstance().getListTcategoriesratesaccount(
                pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta())) {
                Tcategoriesratesaccount copy = (Tcategoriesratesaccount) rate.cloneMe();
                copy.getPk().setCcuenta(accountnumber);
                Helper.save(copy);
            }
        }
        lTacountingdateacount = FinancialHelper.getInstance().getListTcategoriesratesaccount(
            pTaccount.getPk().getCpersona_compania(), accountnumber);
    }
}
