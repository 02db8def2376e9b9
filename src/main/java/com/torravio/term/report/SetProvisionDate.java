/*
 * Derives a report's provision date from its accounting date: R_FECHACONTABLE, together with the
 * detail's company and origin branch, goes to FinancialHelper's getNextAccountingdate, and the
 * result is stored in R_FECHAPROVISION, which is created if needed.
 */
package com.torravio.term.report;

import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.reports.ReportCommand;

import java.sql.Date;

public class SetProvisionDate implements ReportCommand {

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        Date accountingDate = pDetail.findFieldByName("R_FECHACONTABLE").getRealDateValue();
        Integer branch = pDetail.getOriginBranch();
        Date provisionDate = FinancialHelper.getInstance().getNextAccountingdate(pDetail.getCompany(),
                branch, accountingDate);
        pDetail.findFieldByNameCreate("R_FECHAPROVISION").setValue(provisionDate);
        return pDetail;

    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

}
