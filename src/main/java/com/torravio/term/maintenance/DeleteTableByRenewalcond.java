/*
 * Removes the CATEGORIASNEGOCIABLE and CATEGORIASNEGOCIABLE2 tables from the detail when present
 * and returns it; reversal leaves the detail unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DeleteTableByRenewalcond extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        // Each removal runs only when the alias lookup finds the table, so a missing table is
        // skipped.
        Table table_negociable = pDetail.findTableByAlias("CATEGORIASNEGOCIABLE");
        if (table_negociable != null) {
            pDetail.removeTable("CATEGORIASNEGOCIABLE");
        }
        Table table_negociable2 = pDetail.findTableByAlias("CATEGORIASNEGOCIABLE2");
        if (table_negociable2 != null) {
            pDetail.removeTable("CATEGORIASNEGOCIABLE2");
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
