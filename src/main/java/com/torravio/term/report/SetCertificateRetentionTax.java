/*
 * Computes the total retention tax for an account as a report pre-step: the account's quotas are
 * loaded through ObtainTotalTax, CalculateTax is applied to each quota's interest, and the sum is
 * written back to the same detail. postReport passes the detail through unchanged.
 */
package com.torravio.term.report;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.processor.report.ReportCommand;
import com.torravio.term.maintenance.CalculateTax;
import com.torravio.term.query.ObtainTotalTax;

import java.math.BigDecimal;
import java.util.List;

public class SetCertificateRetentionTax extends ReportCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail preReport(Detail pDetail) throws Exception {

        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        String account = pDetail.findFieldByNameCreate("R_CCUENTA").getStringValue();
        pDetail.getCompany();
        ObtainTotalTax tx = new ObtainTotalTax();
        List<Tquotasaccount> cuotas = tx.fillquotasaccount(account, pDetail);
        // Starts at zero, so an account with no quotas yields an R_IMPUESTO of 0. For example,
        // per-quota taxes of 1.20 and 0.80 give 2.00.
        BigDecimal suma = BigDecimal.ZERO; 
        BigDecimal X = BigDecimal.ZERO;
        
        CalculateTax caltax = new CalculateTax();

        for (Tquotasaccount cuota : cuotas) {
            X = caltax.executeNormal(financialRequest, account, cuota.getInteres());
            suma = suma.add(X);
        }

        pDetail.findFieldByNameCreate("R_IMPUESTO").setValue(suma);
        return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

}
