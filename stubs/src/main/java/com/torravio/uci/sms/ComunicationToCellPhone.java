// Stand-in for the platform: text messages to cell phones; each is recorded in TNOTIFICACIONES, not sent.
package com.torravio.uci.sms;

import com.torravio.common.MailMessage;
import java.util.Map;

public class ComunicationToCellPhone {

    public ComunicationToCellPhone(String pConnection) {
    }

    /** The messages by phone number. */
    public void sendMessages(Map<String, String> pMessages) throws Exception {
        for (Map.Entry<String, String> m : pMessages.entrySet()) {
            MailMessage.record("SMS", m.getKey(), null, m.getValue());
        }
    }

    public void closeConnection() {
    }
}
