/*
 * Sets IDENTIFICACION on the first TPERSONA record of the Detail, then loads the current person
 * row for that record's CPERSONA. It blanks the person's activity and legal name, saves and
 * expires that row, and saves the person's address number 1 again. Nothing is done when the
 * TPERSONA table is missing or has no records.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class AddRetention extends MaintenanceCommand {
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Iterator<Record> i;
        Table tperson;
        Record rperson;
        TpersonKey tpersonkey;
        Tperson tperson2;
        TaddresspersonKey taddresspersonkey;
        Taddressperson taddressperson2;

        tperson = pDetail.findTableByName("TPERSONA");
        if (tperson != null) {
            // Only the first record is updated
            i = tperson.getRecords().iterator();
            if (i.hasNext()) {
                rperson = i.next();
                rperson.findFieldByName("IDENTIFICACION").setValue("1234");
            } else {
                return pDetail;
            }

            // The TPERSONA table has at least one record here, so next() always
            // returns the first record.
            tperson.getRecords().iterator().next().findFieldByName("IDENTIFICACION").setValue("1234");
            // cperson comes from the first record, and both keys use the default expiry timestamp,
            // so they address the current person and address rows.
            Integer cperson = tperson.getRecords().iterator().next().findFieldByName("CPERSONA").getIntegerValue();

            tpersonkey = new TpersonKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
            tperson2 = (Tperson) Helper.getBean(Tperson.class, tpersonkey);
            tperson2.setCactividad("");
            tperson2.setNombrelegal("");
            Helper.save(tperson2);
            Helper.expire(tperson2);

            pDetail.findTableByName("TPERSONADIRECCIONES");
            // The address sequence is fixed at 1, so only that address of the person is loaded and
            // saved.
            taddresspersonkey = new TaddresspersonKey(cperson, 1, ApplicationDates.getDefaultExpiryTimestamp());
            taddressperson2 = (Taddressperson) Helper.getBean(Taddressperson.class, taddresspersonkey);
            Helper.save(taddressperson2);
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal returns null instead of the Detail.
        return null;
    }
}
