// Stand-in for the platform: the expiry date that marks current history rows, and the database clock.
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

public class ApplicationDates {

    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");
    public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");
    private static final ApplicationDates INSTANCE = new ApplicationDates();

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public static Date getDefaultExpiryDate() {
        return DEFAULT_EXPIRY_DATE;
    }

    private static long last;

    /**
     * The database's current time (the database runs in this process), later at each call than at the one
     * before, so two history rows closed at once never share a key.
     */
    public static synchronized Timestamp getDBTimestamp() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return new Timestamp(last);
    }

    public static Date getDBDate() {
        return new Date(getDBTimestamp().getTime());
    }

    public Timestamp getDataBaseTimestamp() {
        return getDBTimestamp();
    }
}
