/*
 * Deletes, with native SQL, every TSALDOSPORFECHAVALOR row of the account in CCUENTA whatever its
 * dates, then flushes the session; reversal returns null.
 */
package com.torravio.term.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class DeleteTvaluedatebalance extends MaintenanceCommand {

    private static final String SQL_DELETE_TVALUEDATEBALANCE = " DELETE FROM TSALDOSPORFECHAVALOR tvdb " +
                                                               "where tvdb.ccuenta = :v_ccuenta";

    public Detail executeNormal(Detail pDetail) throws Exception {
        // The value is cast to String, so CCUENTA must hold text.
        String v_ccuenta = (String) pDetail.findFieldByName("CCUENTA").getValue();
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DELETE_TVALUEDATEBALANCE);
        sql.setString("v_ccuenta", v_ccuenta);

        sql.executeUpdate();
        // The flush sends any pending session changes to the database after the delete.
        Helper.getSession().flush();
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }

}
