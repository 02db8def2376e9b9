// Stand-in for the platform: the default expiry of history rows and the partition text of a date.
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public final class FormatDates {

    private FormatDates() {
    }

    public static Date getDefaultExpiryDate() {
        return ApplicationDates.DEFAULT_EXPIRY_DATE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
    }

    /** The partition (FPARTICION) of a row: year and month of the date, e.g. 2999-12-31 gives "299912". */
    public static String formatFPartition(java.util.Date pDate) {
        return new SimpleDateFormat("yyyyMM").format(pDate);
    }
}
