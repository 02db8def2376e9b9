/*
 * Fills in each row of the TSOLICITUD table before a lot of term requests moves on. executeNormal
 * only delegates to addSolicitudeTable and returns the same detail. That method works from two
 * detail-level values, USUARIO and CCUENTA, applying them to every row in turn.
 */
package com.torravio.term.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CreateSolicitudeLotTerm extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        pDetail = this.addSolicitudeTable(pDetail);

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Completa el usuario autorizador y el número de cuenta en cada registro de TSOLICITUD; sin cuenta, marca que se
     * genere el número.
     * @param pDetail
     * @return Detail
     * @throws Exception
     */
    private Detail addSolicitudeTable(Detail pDetail) throws Exception {
        // The table is used without a null check, so TSOLICITUD must be present in the detail.
        Table tsolicitude = pDetail.findTableByName("TSOLICITUD");

        for (Record rsolicitude : tsolicitude.getRecords()) {
            rsolicitude.findFieldByNameCreate("CUSUARIO_AUTORIZADOR").setValue(
                    pDetail.findFieldByName("USUARIO").getStringValue());
            // CCUENTA comes from the detail, not the row, so every row receives the same account
            // number, or none.
            String accountnumber = pDetail.findFieldByName("CCUENTA").getStringValue();
            if (accountnumber == null)
                pDetail.findFieldByNameCreate("GENERANUMEROCUENTA").setValue("1");
            else
                rsolicitude.findFieldByNameCreate("CCUENTA").setValue(accountnumber);

        }

        return pDetail;
    }
}
