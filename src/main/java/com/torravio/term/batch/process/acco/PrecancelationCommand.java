/*
 * Expires a term account's precancelation request during batch processing, but only when the
 * action map passed in holds the expire-precancelation process. execute stores the batch request
 * and its account in two fields, and every helper reads those fields, so no helper can run before
 * execute has set them. The approval record is looked up as the live record first, falling back to
 * an annulled one entered on the accounting date. Its status decides whether the request is
 * expired and whether disbursement rows are expired with it. The transaction is flushed before the
 * lookups and again at the end.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.SolicitudeStatusTypes;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrecancelationCommand implements ProcessorAccountBatchCommand {

    /**
     * Account loaded in execute; its key and message number drive every query and update below.
     */
    private Taccount taccount;

    private BatchRequest batchrequest;

    /**
     * Selects the live approval record, the one whose fhasta equals the default expiry timestamp
     * that the other queries here also use.
     */
    private static String HQL_VerifyStatus = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T WHERE T.pk.ccuenta = :vCuenta AND T.pk.cpersona_compania = :vCompania AND T.pk.fhasta = :vFecha ";

    /**
     * Fallback lookup that matches an already annulled record entered on the accounting date;
     * rownum < 2 keeps at most one row, so getObject receives a single record.
     */
    private static String HQL_VerifyStatus_previous = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T WHERE T.pk.ccuenta = :vCuenta AND T.pk.cpersona_compania = :vCompania AND T.pk.fingreso = :vFecha and T.cestatussolicitud= :vStatus  and rownum < 2 ";

    private static String HQL_Tapprovaldetailstransaction = "from com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction T WHERE T.pk.ccuenta = :vAccount AND T.pk.fhasta = :vFecha AND T.pk.cpersona_compania = :vCompany AND T.pk.csubsistema_transaccion = :vSubistem ";

    private static String HQL_ExistPendientPay = "from com.torravio.hb.persistence.acco.Taccountdisbursement T WHERE T.pk.ccuenta = :vAccount and T.pk.fhasta = :vFecha and T.pk.cpersona_compania = :vCompany and T.numeromensaje = :vMensaje ";

    /**
     * Counts rows under the same filter as HQL_ExistPendientPay, so both queries take the same
     * four parameters.
     */
    private static String HQL_ExistPendient = "select count(pk.ccuenta) " + PrecancelationCommand.HQL_ExistPendientPay;

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess)
            throws Exception {
        // With no expire-precancelation entry in the map, the command returns without touching the
        // request or the database.
        BatchActionBean action = mProcess.get(ProcessTypes.EXPIRE_PRECANCELATION.getProcess());
        if (action == null)
            return;
        ((Detail) pGeneralRequest)
                .findFieldByNameCreate("_BATCHACTION")
                .setValue(ProcessTypes.EXPIRE_PRECANCELATION.getProcess());

        // These two fields must be set here because all the private helpers read them instead of
        // taking parameters.
        this.batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
        this.taccount = TransactionHelper.getTransactionData().getAccount(
                this.batchrequest.getCompany(), this.batchrequest.getAccount());

        Helper.flushTransaction();

        Taccountapprovaltransaction taccountapprovaltransaction = getTaccountapprovaltransaction();
        // If neither lookup finds a record, execute returns with nothing changed and skips the
        // final flush.
        if (taccountapprovaltransaction == null) {
            taccountapprovaltransaction = getTaccountapprovaltransactionPrevious();
            if (taccountapprovaltransaction == null)
                return;
        }

        verifyStatus(taccountapprovaltransaction, pGeneralRequest);

        Helper.flushTransaction();
    }

    private Taccountapprovaltransaction getTaccountapprovaltransaction() throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_VerifyStatus);
        utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", this.taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Taccountapprovaltransaction taccountapprovaltransaction = (Taccountapprovaltransaction) utilHB
                .getObject();

        return taccountapprovaltransaction;
    }

    private Taccountapprovaltransaction getTaccountapprovaltransactionPrevious() throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_VerifyStatus_previous);
        utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", this.taccount.getPk().getCpersona_compania());
        utilHB.setDate("vFecha", this.batchrequest.getAccountingdate());
        utilHB.setString("vStatus", SolicitudeStatusTypes.ANNULED.getStatus());

        Taccountapprovaltransaction taccountapprovaltransaction = (Taccountapprovaltransaction) utilHB
                .getObject();

        return taccountapprovaltransaction;
    }

    private void verifyStatus(Taccountapprovaltransaction pTaccountapprovaltransaction,
            GeneralRequest pGeneralRequest) throws Exception {

        String vStatusPrecancelation = pTaccountapprovaltransaction.getCestatussolicitud();

        // SOLICIT and MANTENENCE requests are always expired without disbursements. APROAPPROVED
        // requests are expired, disbursements included, only while a pending disbursement exists.
        // Any other status, the annulled fallback record included, leaves everything unchanged.
        if (vStatusPrecancelation.compareTo(SolicitudeStatusTypes.SOLICIT.getStatus()) == 0
                || vStatusPrecancelation.compareTo(SolicitudeStatusTypes.MANTENENCE
                        .getStatus()) == 0) {
            expireSolicitud(pTaccountapprovaltransaction, false);
        } else if (vStatusPrecancelation.compareTo(SolicitudeStatusTypes.APROAPPROVED
                .getStatus()) == 0) {
            if (isExistPendient())
                expireSolicitud(pTaccountapprovaltransaction, true);
        }
    }

    private void revertTermAcount() throws Exception {
        // Finds the term account by the account's message number. When one exists, it copies the
        // renewal flags and the message number from the previous version returned by TermHelper,
        // then updates the term account.
        Ttermaccount ttermaccount = TermHelper.getInstance().getReverseAccountTermOriginal(
                this.taccount.getNumeromensaje().toString());

        if (ttermaccount != null) {

            Ttermaccount ttermaccountPrevius = TermHelper.getInstance().getReverseAccounttermPrevious(ttermaccount);

            ttermaccount.setRenovacionautomatica(ttermaccountPrevius.getRenovacionautomatica());
            ttermaccount.setRenovaintereses(ttermaccountPrevius.getRenovaintereses());
            ttermaccount.setNumeromensaje(ttermaccountPrevius.getNumeromensaje());

            Helper.update(ttermaccount);
        }
    }

    private Boolean isExistPendient() throws Exception {
        Boolean vExist = false;

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_ExistPendient);
        utilHB.setString("vAccount", this.taccount.getPk().getCcuenta());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("vCompany", this.taccount.getPk().getCpersona_compania());
        utilHB.setString("vMensaje", this.taccount.getNumeromensaje());

        // The count query returns a Long, so any count above zero, for example 1, gives true.
        Long vRegistros = (Long) utilHB.getObject();

        if (vRegistros > 0)
            vExist = true;
        else
            vExist = false;

        return vExist;
    }

    private void anuledTaccountapprovaltransaction(
            Taccountapprovaltransaction pTaccountapprovaltransaction) throws Exception {
        // The status is set before expiring, so the expired record carries the annulled status.
        pTaccountapprovaltransaction.setCestatussolicitud(SolicitudeStatusTypes.ANNULED
                .getStatus());
        Helper.expire(pTaccountapprovaltransaction);
    }

    private void changueConditionOperative() throws Exception {
        this.taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
        Helper.update(this.taccount);
    }

    private void expireTaccountfordisbursement() throws Exception {

        DisbursementHelper dh = new DisbursementHelper();

        // Collects every pending-for-disbursement record of the account from DisbursementHelper
        // and expires each one.
        List<Taccountfordisbursement> listTaccountFordisbursement = dh
                .getForDisburmentAccountPrecancelation(this.taccount.getPk()
                        .getCpersona_compania(), this.taccount.getPk().getCcuenta());

        for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
            Helper.expire(taccountfordisbursement);
        }
    }

    private void expireTaccountdisbursement() throws Exception {
        UtilHB utilHB = new UtilHB();

        // Reuses the pending-payment query, so it expires exactly the live disbursement rows that
        // made isExistPendient return true.
        utilHB.setSentence(HQL_ExistPendientPay);
        utilHB.setString("vAccount", this.taccount.getPk().getCcuenta());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("vCompany", this.taccount.getPk().getCpersona_compania());
        utilHB.setString("vMensaje", this.taccount.getNumeromensaje());

        List<Taccountdisbursement> listTaccountdisbursement = (ArrayList) utilHB
                .getList(false);

        for (Taccountdisbursement taccountdisbursement : listTaccountdisbursement) {
            Helper.expire(taccountdisbursement);
        }
    }

    private void expireTapprovaldetailstransaction(
            Taccountapprovaltransaction pTaccountapprovaltransaction) throws Exception {
        UtilHB utilHB = new UtilHB();

        // Detail rows are matched on the approval record's own key fields, including its
        // transaction subsystem, and not on the account field.
        utilHB.setSentence(HQL_Tapprovaldetailstransaction);
        utilHB.setString("vAccount", pTaccountapprovaltransaction.getPk().getCcuenta());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("vCompany", pTaccountapprovaltransaction.getPk().getCpersona_compania());
        utilHB.setString("vSubistem", pTaccountapprovaltransaction.getPk().getCsubsistema_transaccion());

        List<Tapprovaldetailstransaction> tapprovaldetailstransactionList = utilHB.getList();

        for (Tapprovaldetailstransaction tapprovaldetailstransaction : tapprovaldetailstransactionList) {
            Helper.expire(tapprovaldetailstransaction);
        }

    }

    private void expireSolicitud(Taccountapprovaltransaction pTaccountapprovaltransaction,
            boolean isApproapproved) throws Exception {

        // Details are expired before the approval record is annulled and expired, while the
        // record's key values are still read from the same object. Disbursement rows are expired
        // only for approved requests. The account is then set back to the normal operative
        // condition, and the term account is reverted last.
        expireTapprovaldetailstransaction(pTaccountapprovaltransaction);
        anuledTaccountapprovaltransaction(pTaccountapprovaltransaction);
        expireTaccountfordisbursement();

        if (isApproapproved)
            expireTaccountdisbursement();

        changueConditionOperative();
        revertTermAcount();
    }

    /**
     * This account-string overload does nothing; all the work runs through the map-based execute.
     */
    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
    }

}
