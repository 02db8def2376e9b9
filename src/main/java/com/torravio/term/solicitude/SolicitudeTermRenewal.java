/*
 * Resolves the term solicitude number for an account before a query runs. It reads CCUENTA from
 * the detail and looks up the current solicitude for that company and account. It then writes the
 * number into every CSOLICITUD criterion of the request tables and into a CSOLICITUD field, and
 * returns the same detail.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

public class SolicitudeTermRenewal extends QueryCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Restricting fhasta to the default expiry timestamp keeps only the current version of each
     * solicitude.
     */
    private static final String HQL_SOLICITUDE = "SELECT T.pk.csolicitud "
            + "FROM com.torravio.hb.persistence.soli.Tsolicitude T "
            + "WHERE T.pk.cpersona_compania = :company AND "
            + "T.pk.fhasta = :fhasta AND " + "T.ccuenta = :account ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        String account = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
        // Both a missing and an empty account number are rejected with DIV398.
        if (account == null || account.compareTo("") == 0) {
            throw new TorravioException("DIV398",
                    "NUMERO DE CUENTA DE PLAZO NO ENVIADA", new Object[0]);
        }
        Long solicitude = getSolicitude(account, pDetail.getCompany());

        if (solicitude == null) {
            throw new TorravioException("DIV399",
                    "NUMERO DE SOLILICTUD DE PLAZO PARA LA CUENTA {0} NO ENCONTRADA",
                    new Object[] { account });
        }

        // Every table's CSOLICITUD criterion gets the resolved number, so each query in the detail
        // filters by that solicitude.
        for (Table table : pDetail.getTables()) {
            for (Criterion criterion : table.getCriteria()) {
                if (criterion.getName().compareTo("CSOLICITUD") == 0) {
                    criterion.setValue(solicitude);
                }
            }
        }

        pDetail.findFieldByNameCreate("CSOLICITUD").setValue(solicitude);

        return pDetail;
    }

    private Long getSolicitude(String account, Integer company) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_SOLICITUDE);
        utilHB.setInteger("company", company);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("account", account);
        return (Long) utilHB.getObject();
    }
}
