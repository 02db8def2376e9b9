// Stand-in for the platform: copies every row of a scroll into records of a table, one field per column.
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import org.hibernate.ScrollableResults;

public class ScrollToRecord {

    public ScrollToRecord(ScrollableResults pScroll, Table pTable, String[] pColumns) throws Exception {
        while (pScroll.next()) {
            pTable.addRecord(toRecord(pScroll.get(), pColumns));
        }
    }

    /** Column i of the row goes into the field named pColumns[i]. */
    static Record toRecord(Object[] pRow, String[] pColumns) {
        Record record = new Record();
        for (int i = 0; i < pColumns.length && i < pRow.length; i++) {
            record.addField(new Field(pColumns[i], pRow[i]));
        }
        return record;
    }
}
