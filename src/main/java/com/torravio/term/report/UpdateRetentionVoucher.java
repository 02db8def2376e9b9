/*
 * Finds the branch's retention vouchers that have no real emission date and runs PrintRetention's
 * pre-report on each one against the same detail. The query is a fixed base plus optional account
 * and identification filters. Each result's account, subaccount and person are copied into the
 * detail before its print call, so that call sees its own voucher's values.
 */
package com.torravio.term.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.processor.report.ReportCommand;
import com.torravio.term.print.PrintRetention;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Procesa los comprobantes de retencion pendientes de emision de la sucursal, ejecutando la impresion de la
 * retencion por cada uno.
 */
public class UpdateRetentionVoucher extends ReportCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed filters are current records at the default expiry date on both the voucher and the
     * account, plus the detail's company, subsystem and origin branch, and document type 40. Each
     * clause ends with a space so further clauses can be appended.
     */
    private static final String HQL_VOUCHERS = "select t "
            + "from com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher t, "
            + "com.torravio.hb.persistence.acco.Taccount tac " + "where t.pk.fhasta = :expireDate "
            + "and t.pk.cpersona_compania = :company " + "and tac.pk.ccuenta=t.pk.ccuenta "
            + "and tac.csubsistema=:vcsubsistema " + "and tac.pk.fhasta = :expireDate " + "and t.frealemision is null "
            + "and t.ctipodocumentofacturacion = 40 " + "and t.csucursal = :branch ";

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        StringBuilder sentence = new StringBuilder(HQL_VOUCHERS);

        Field rCuentaFilter = pDetail.findFieldByName("R_CUENTA");
        boolean rCuentaFilterApplied = false;
        // A blank value or a lone "%" means no account filter. Otherwise the value is used as a
        // LIKE pattern exactly as given, so "12%" matches accounts starting with 12.
        if (rCuentaFilter != null && StringUtils.isNotBlank(rCuentaFilter.getStringValue())
                && !"%".equals(rCuentaFilter.getStringValue().trim())) {
            sentence.append("and t.pk.ccuenta like :account ");
            rCuentaFilterApplied = true;
        }

        Field rIdentificacionFilter = pDetail.findFieldByName("R_IDENTIFICACION");
        boolean rIdentificacionFilterApplied = false;
        // The identification filter is a subquery on persons whose identificacion matches the
        // pattern. A blank value or exactly "%" skips it.
        if (rIdentificacionFilter != null && StringUtils.isNotBlank(rIdentificacionFilter.getStringValue())
                && !"%".equals(rIdentificacionFilter.getStringValue())) {
            sentence.append("and t.pk.cpersona in ");
            sentence.append("(select t2.pk.cpersona from com.torravio.hb.persistence.person.Tperson t2 ");
            sentence.append("where t2.identificacion like :id) ");
            rIdentificacionFilterApplied = true;
        }

        UtilHB utilHB = new UtilHB(sentence.toString());
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setInteger("branch", pDetail.getOriginBranch());
        utilHB.setString("vcsubsistema", pDetail.getSubsystem());

        // Each optional parameter is bound only when its clause was appended, which keeps the
        // bound names in step with the query text.
        if (rCuentaFilterApplied) {
            utilHB.setString("account", rCuentaFilter.getStringValue());
        }
        if (rIdentificacionFilterApplied) {
            utilHB.setString("id", rIdentificacionFilter.getStringValue());
        }

        List<Taccountholdbackvoucher> vouchers = utilHB.getList(false);
        PrintRetention print;
        for (Taccountholdbackvoucher voucher : vouchers) {
            // A fresh PrintRetention is created for each voucher and given this command's
            // parameter. NUMEROCTA, R_SUBCUENTA and F4PersonaCliente are overwritten on each pass,
            // so after the loop they hold the last voucher's values.
            print = new PrintRetention();
            print.setParameter(this.getParameter());
            pDetail.findFieldByNameCreate("NUMEROCTA").setValue(voucher.getPk().getCcuenta());
            pDetail.findFieldByNameCreate("R_SUBCUENTA").setValue(voucher.getPk().getSubcuenta());
            pDetail.findFieldByNameCreate("F4PersonaCliente").setValue(voucher.getPk().getCpersona());
           
            TorravioLogger.getLogger().debug("Procesando cuenta " + voucher.getPk().getCcuenta());
            print.preReport(pDetail);

        }

        return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }
}
