// Stand-in for the platform: reads an account's disbursement instructions (TCUENTAPARADESEMBOLSO) by event.
package com.torravio.fin.acco.disbursement.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DisbursementHelper {

    /** Events of the instructions (EVENTOCANCELACION). */
    public static final String PRECANCELATION = "P";
    public static final String CANCELATION = "C";
    public static final String DECREASE = "D";

    private static final String HQL = "from com.torravio.hb.persistence.acco.Taccountfordisbursement t "
        + "where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :fhasta ";

    @SuppressWarnings("unchecked")
    private static List<Taccountfordisbursement> list(Integer pCompany, String pAccount, String pEvent) {
        UtilHB utilHB = new UtilHB(HQL + (pEvent == null ? "" : "and t.eventocancelacion = :event ")
            + "order by t.pk.scuentadesembolso");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        if (pEvent != null) {
            utilHB.setString("event", pEvent);
        }
        return utilHB.getList();
    }

    /** Every current instruction of the account. */
    public List<Taccountfordisbursement> getForDisburmentAccount(Integer pCompany, String pAccount) throws Exception {
        return list(pCompany, pAccount, null);
    }

    public List<Taccountfordisbursement> getForDisburmentAccountPrecancelation(Integer pCompany, String pAccount)
            throws Exception {
        return list(pCompany, pAccount, PRECANCELATION);
    }

    public List<Taccountfordisbursement> getForDisburmentAccountCancelation(Integer pCompany, String pAccount)
            throws Exception {
        return list(pCompany, pAccount, CANCELATION);
    }

    public List<Taccountfordisbursement> getForDisburmentAccountDecrease(Integer pCompany, String pAccount)
            throws Exception {
        return list(pCompany, pAccount, DECREASE);
    }

    /** The sum of the amounts of the instructions of the event. */
    public BigDecimal getForSumDisburmentAccount(Integer pCompany, String pAccount, String pEvent) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        for (Taccountfordisbursement t : list(pCompany, pAccount, pEvent)) {
            sum = sum.add(t.getMonto() == null ? BigDecimal.ZERO : t.getMonto());
        }
        return sum;
    }

    /** True when the instructions of the event use more than one form of disbursement. */
    public boolean isForDisburmentAccountMixta(Integer pCompany, String pAccount, String pEvent) throws Exception {
        Set<String> forms = new HashSet<String>();
        for (Taccountfordisbursement t : list(pCompany, pAccount, pEvent)) {
            forms.add(t.getCformadesembolso());
        }
        return forms.size() > 1;
    }
}
