// Stand-in for the platform: gives the message ids of the postings a process makes on its own.
package com.torravio.common;

import java.text.SimpleDateFormat;

public final class MessageIdGenerator {

    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private MessageIdGenerator() {
    }

    public static MessageIdGenerator getInstance() {
        return INSTANCE;
    }

    /** The prefix, the database date and time and the next number of the sequence SMENSAJE, e.g. "20240115103000000042". */
    public String generateId(String pPrefix) throws Exception {
        Number next = (Number) Helper.createSQLQuery("select SMENSAJE.nextval from dual").uniqueResult();
        return pPrefix + new SimpleDateFormat("yyyyMMddHHmmss").format(ApplicationDates.getDBTimestamp())
            + String.format("%06d", next.longValue() % 1000000);
    }
}
