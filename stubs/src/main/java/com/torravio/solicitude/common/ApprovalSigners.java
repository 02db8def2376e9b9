// Stand-in for the platform: makes the persons of an approved solicitude the persons (signers) of its new account.
package com.torravio.solicitude.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccountid;
import com.torravio.hb.persistence.acco.person.TpersonaccountidKey;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import java.util.List;

public class ApprovalSigners {

    private static final String HQL_PERSONS = "from com.torravio.hb.persistence.soli.Tpersonsolicitude t"
        + " where t.pk.cpersona_compania = :company and t.pk.csolicitud = :solicitude and t.pk.secuencia = :sequence"
        + " and t.pk.fhasta = :fhasta order by t.pk.cpersona";

    private final Integer internalSequence;

    public ApprovalSigners(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    /**
     * One current person row of the account per current person of the solicitude, with its
     * relationship and priority in order; the principal (PRI) is the holder.
     */
    @SuppressWarnings("unchecked")
    public void generateSignersAccount(AbstractApproval pAbstractApproval) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_PERSONS);
        utilHB.setInteger("company", pAbstractApproval.getCompany());
        utilHB.setLong("solicitude", pAbstractApproval.getSolicitudeNumber());
        utilHB.setInteger("sequence", internalSequence);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        int priority = 0;
        for (Tpersonsolicitude person : (List<Tpersonsolicitude>) utilHB.getList()) {
            Integer cpersona = person.getPk().getCpersona();
            TpersonaccountidKey idKey = new TpersonaccountidKey(cpersona, pAbstractApproval.getAccountnumber(),
                pAbstractApproval.getCompany());
            if (Helper.getBean(Tpersonaccountid.class, idKey) == null) {
                Helper.save(new Tpersonaccountid(idKey));
            }
            Tpersonaccount signer = new Tpersonaccount(new TpersonaccountKey(cpersona,
                pAbstractApproval.getAccountnumber(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                pAbstractApproval.getCompany()), ApplicationDates.getDBTimestamp());
            signer.setCrelacionproducto(person.getCrelacionproducto());
            signer.setPrioridad(++priority);
            signer.setTitularidad("PRI".equals(person.getCrelacionproducto()) ? "Y" : null);
            Helper.saveOrUpdate(signer);
        }
    }
}
