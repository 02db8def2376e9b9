// Stand-in for the platform: copies one page of a scroll into a table and says whether more rows follow.
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Table;
import org.hibernate.ScrollableResults;

public class ScrollToPage {

    /** Reads up to the table's requested records from the scroll's position; a further row sets hasMorePages. */
    public ScrollToPage(ScrollableResults pScroll, Table pTable, String[] pColumns) throws Exception {
        pTable.clearRecords();
        pTable.setHasMorePages("0");
        while (pScroll.next()) {
            if (pTable.getRecordCount() == pTable.getRequestedRecords()) {
                pTable.setHasMorePages("1");
                break;
            }
            pTable.addRecord(ScrollToRecord.toRecord(pScroll.get(), pColumns));
        }
    }
}
