/*
 * Writes pending pre-cancellation approval entries for term accounts being renewed and reports
 * which accounts were covered. executeNormal takes one of two paths. With a CSOLICITUD value, it
 * collects the renewal entries of that request whose decrease amount is positive or whose renewal
 * amount equals the capital, and sets PROCESAR to 1 or 0 depending on whether any qualified.
 * Without one, it looks up the renewal account registered for CCUENTA and sets PROCESAR to 1. For
 * each chosen account, precancellateAccount writes three rows sharing account, accounting date,
 * company, subsystem, transaction and version. The chosen accounts are returned in
 * CUENTAS_RENOVACION.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionKey;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.TapprovaldetailstransactionKey;
import com.torravio.hb.persistence.soli.Trenovationsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.SolicitudeStatusTypes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Crea los registros de precancelación. Crea un registro Taccountapprovaltransaction de precancelación para todas las
 * cuentas presentes en la tabla Trenewaccount. Asocia las cuentas al mensaje.
 */
public class CreatePreCancellationRegisters extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the single column ccuenta_renovar for one account, company and fhasta; used only on
     * the path without a request number.
     */
    private static final String HQL_QUERY_ACCOUNT = "select t.pk.ccuenta_renovar from Trenewaccount t where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta";

    /**
     * Loads every renewal entry of one request, which getRenewalAccountList then filters by
     * amounts.
     */
    private static final String HQL_QUERY = "from Trenovationsolicitude t where t.pk.csolicitud = :csolicitude and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta";

    public Detail executeNormal(Detail pDetail) throws Exception {
        // Never null here; it only records whether CSOLICITUD carried a long value.
        Boolean solicitude = true;
        List<String> accounts = new ArrayList<String>();
        if (pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue() == null)
            solicitude = false;
        if (solicitude) {
            accounts = this.getRenewalAccountList(pDetail);
            if (!accounts.isEmpty())
                for (String account : accounts)
                    this.precancellateAccount(account, pDetail);

        } else {
            String account = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
            // Null when no renewal row matches; then nothing is written and CUENTAS_RENOVACION
            // ends up as an empty list.
            String oldAccount = this.getRenewalAccount(account, pDetail);
            if (oldAccount != null) {
                this.precancellateAccount(oldAccount, pDetail);
                accounts.add(oldAccount);
            }
            // Set to 1 even when oldAccount is null, unlike the request path, which sets 0 for an
            // empty result.
            pDetail.findFieldByNameCreate("PROCESAR").setValue("1");
        }
        // Always set, possibly to an empty list, on both paths.
        pDetail.findFieldByNameCreate("CUENTAS_RENOVACION").setValue(accounts);
        return pDetail;
    }

    private String getRenewalAccount(String pAccount, Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_QUERY_ACCOUNT);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // The cast matches the single String column selected by HQL_QUERY_ACCOUNT.
        return (String) (utilHB.getObject());

    }

    private void precancellateAccount(String pAccount, Detail pDetail) throws Exception {
        // The accounting date becomes part of all three keys, so running again for the same
        // account and accounting date targets the same keys.
        Timestamp entryDate = new Timestamp(pDetail.getAccountingDate().getTime());
        TaccountapprovaltransactionidKey idKey = new TaccountapprovaltransactionidKey(pAccount, entryDate,
                pDetail.getCompany(), pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion());
        Taccountapprovaltransactionid taccountapprovaltransactionid = new Taccountapprovaltransactionid(idKey);
        // The id row is written first and carries only its key.
        Helper.saveOrUpdate(taccountapprovaltransactionid);

        TaccountapprovaltransactionKey key = new TaccountapprovaltransactionKey(pAccount, entryDate,
                pDetail.getCompany(), pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion(),
                ApplicationDates.getDefaultExpiryTimestamp());
        // The approval row is stamped with database time and the user, and starts in SOLICIT
        // status under the TERM subsystem code.
        Taccountapprovaltransaction taccountapprovaltransaction = new Taccountapprovaltransaction(key,
                ApplicationDates.getInstance().getDataBaseTimestamp(), pDetail.getUser());
        taccountapprovaltransaction.setCoficina_ingreso(pDetail.getOriginOffice());
        taccountapprovaltransaction.setCsucursal_ingreso(pDetail.getOriginBranch());
        taccountapprovaltransaction.setCestatussolicitud(SolicitudeStatusTypes.SOLICIT.getStatus());
        taccountapprovaltransaction.setCsubsistema(SubsystemTypes.TERM.getCode());
        Helper.saveOrUpdate(taccountapprovaltransaction);

        // The details row is tagged with the literal CANCELACION inside its key and otherwise
        // carries only the database time.
        TapprovaldetailstransactionKey aKey = new TapprovaldetailstransactionKey(pAccount, entryDate,
                pDetail.getCompany(), pDetail.getSubsystem(), pDetail.getTransaction(), "CANCELACION",
                pDetail.getVersion(), ApplicationDates.getDefaultExpiryTimestamp());
        Tapprovaldetailstransaction tapprovaldetailstransaction = new Tapprovaldetailstransaction(aKey,
                ApplicationDates.getInstance().getDataBaseTimestamp());
        Helper.saveOrUpdate(tapprovaldetailstransaction);

    }

    private List<String> getRenewalAccountList(Detail pDetail) throws Exception {
        List<String> accounts = new ArrayList<String>();
        UtilHB utilHB = new UtilHB(HQL_QUERY);
        // Uses findFieldByName without the Create variant; executeNormal calls this only after
        // CSOLICITUD is known to hold a long value.
        utilHB.setLong("csolicitude", pDetail.findFieldByName("CSOLICITUD").getLongValue());
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        List<Trenovationsolicitude> trenovationsolicitudeList = utilHB.getList(false);
        // Example: decrease 0, renewal 5000 and capital 5000 qualifies through equal amounts;
        // decrease null, renewal 4000 and capital 5000 does not; decrease 100 qualifies whatever
        // the other amounts are.
        for (Trenovationsolicitude trenovationsolicitude : trenovationsolicitudeList)
            if ((trenovationsolicitude.getMontodisminucion() != null && trenovationsolicitude.getMontodisminucion()
                    .compareTo(Constant.BD_ZERO) > 0)
                    || (trenovationsolicitude.getMontoarenovar().compareTo(trenovationsolicitude.getMontocapital()) == 0))
                accounts.add(trenovationsolicitude.getPk().getCcuenta_renovar());
        // PROCESAR tells later steps whether any account qualified on the request path.
        if (accounts.isEmpty())
            pDetail.findFieldByNameCreate("PROCESAR").setValue("0");
        else
            pDetail.findFieldByNameCreate("PROCESAR").setValue("1");
        return accounts;
    }

    /**
     * Reversal writes nothing and returns the detail as given.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
