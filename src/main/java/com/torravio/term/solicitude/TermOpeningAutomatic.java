/*
 * Opens a term account as part of a loan disbursement, but only when the loan is back-to-back.
 * executeNormal checks the loan account from CCUENTA and, if it is back-to-back, requires
 * CCUENTAPLAZO and instruments that term account. executeReverse runs the same check on the
 * original account recovered from the reversal detail. In both directions a non-back-to-back
 * account leaves the detail unchanged.
 */
package com.torravio.term.solicitude;

import com.torravio.dto.management.Detail;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.common.InstrumentationTerm;
import com.torravio.term.common.TermHelper;

/**
 * Comando encargado de la apertura de cuentas de plazo identificadas como Back To Back, por medio del comando de
 * desembolso.
 */
public class TermOpeningAutomatic extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    /**
     * Metodo principal para traslado para la apertura de una cuenta de plazo
     */
    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {
        AccountHelper accountHelper = new AccountHelper();
        VerifyDetail verifydetail = new VerifyDetail(detail);

        // Both control fields must exist before any lookup, since the loan account is read with
        // them.
        verifydetail.existControlField("CCUENTA");
        verifydetail.existControlField("CCOMPANIA");

        String loanAccount = detail.findFieldByName("CCUENTA").getStringValue();
        Integer company = detail.findFieldByName("CCOMPANIA").getIntegerValue();
        Taccount loanTaccount = accountHelper.getAccount(company, loanAccount);

        // The check is made on the loan account, not on the term account.
        Boolean isBackToBack = SolicitudeHelper.getInstance().isBackToBack(loanTaccount);
        if (isBackToBack)
        {
            // The flag is written to the detail so later processing sees that the back-to-back
            // path ran.
            detail.findFieldByNameCreate("ISBACKTOBACK").setValue(isBackToBack);

            // The term account number is required only once the loan is known to be back-to-back.
            verifydetail.existControlField("CCUENTAPLAZO");

            String termAccount = detail.findFieldByName("CCUENTAPLAZO").getStringValue();
            Taccount termTaccount = accountHelper.getAccount(company, termAccount);
            
            InstrumentationTerm instrumentationTerm = new InstrumentationTerm(termTaccount, detail.getMessageid());
            // isBackToBack is always true here, so the term account is instrumented as a
            // back-to-back opening.
            instrumentationTerm.process(isBackToBack);
        }

        return detail;
    }

    /**
     * Metodo para reverso de apertura de una cuenta de plazo
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        Taccount taccount = TermHelper.getInstance().getReverseAccountOriginal(detail);

        // On reversal the check is made on the original account from the reversal detail, and only
        // a back-to-back account has its instrumentation reversed.
        Boolean isBackToBack = SolicitudeHelper.getInstance().isBackToBack(taccount);
        if (isBackToBack)
        {
            detail.findFieldByNameCreate("ISBACKTOBACK").setValue(isBackToBack);

            InstrumentationTerm instrumentationTerm = new InstrumentationTerm(taccount, detail.getMessageid());
            instrumentationTerm.processReverse();
        }

        return detail;
    }

}
