/*
 * Clears the concept of the current retention vouchers that match the detail's company, the
 * R_CUENTA account and the R_CPERSONA person, saving each change. The work happens in postReport,
 * while preReport passes the detail through.
 */
package com.torravio.term.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.processor.report.ReportCommand;

import java.util.List;

/**
 * Setea a null el concepto de los comprobantes de retencion vigentes de la cuenta y persona indicadas.
 */
public class UpdateRetentionVoucherConcept extends ReportCommand {

    private static final String HQL_VOUCHERS = "from com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher t "
            + "where t.pk.fhasta = :expireDate " + "and t.pk.cpersona_compania = :company "
            + "and t.pk.ccuenta = :account " + "and t.pk.cpersona = :person";


    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        return pDetail;
    }

    public Detail postReport(Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_VOUCHERS);
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setString("account", getStringValue(pDetail, "R_CUENTA"));
        // R_CPERSONA must hold an integer string. A missing field or a null value becomes "", and
        // new Integer("") throws NumberFormatException before any query runs.
        utilHB.setInteger("person", new Integer(getStringValue(pDetail, "R_CPERSONA")));

        List<Taccountholdbackvoucher> vouchers = utilHB.getList();

        for (Taccountholdbackvoucher voucher : vouchers) {
            voucher.setConcepto(null);
            Helper.saveOrUpdate(voucher);
        }
        return pDetail;
    }

    /**
     * Returns the field's string value, or "" when the field is missing or its value is null, so
     * callers never get null.
     */
    private String getStringValue(Detail pd, String name) {
        String s = "";
        if (pd.findFieldByName(name) != null && pd.findFieldByName(name).getStringValue() != null) {
            s = pd.findFieldByName(name).getStringValue();
        }
        return s;
    }
}
