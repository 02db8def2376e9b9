// Stand-in for the platform: an e-mail; it is recorded in TNOTIFICACIONES and logged, not sent.
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;

public class MailMessage {

    private final String subject;
    private final String text;
    private final String to;

    public MailMessage(String pSubject, String pText, String pTo) {
        subject = pSubject;
        text = pText;
        to = pTo;
    }

    public void send() throws Exception {
        record("MAIL", to, subject, text);
    }

    /** Records a message of the channel (MAIL, SMS, a transaction run) for its destination. */
    public static void record(String pChannel, String pTo, String pSubject, String pText) {
        TorravioLogger.getLogger().info(pChannel + " to " + pTo + ": " + (pSubject == null ? "" : pSubject + ": ") + pText);
        org.hibernate.SQLQuery sql = Helper.createSQLQuery("insert into TNOTIFICACIONES (CANAL, DESTINO, ASUNTO, TEXTO, "
            + "FREGISTRO) values (:channel, :to, :subject, :text, current_timestamp)");
        sql.setString("channel", pChannel);
        sql.setString("to", pTo);
        sql.setParameter("subject", pSubject, org.hibernate.type.StringType.INSTANCE);
        sql.setString("text", pText);
        sql.executeUpdate();
    }
}
