// Stand-in for the platform: runs another transaction on a detail; the transaction is not in the module,
// so the run is recorded in TNOTIFICACIONES (channel "TRX subsystem-transaction-version", the account and message).
package com.torravio.view.maintenance;

import com.torravio.common.MailMessage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class ExecuteTransactionCancel {

    public void execute(Detail pDetail, String pSubsystem, String pTransaction, String pVersion) throws Exception {
        Field account = pDetail.findFieldByName("CCUENTA");
        Field message = pDetail.findFieldByName("_MENSAJE_MAIL_");
        Field notification = pDetail.findFieldByName("_NOTIFICATION_");
        MailMessage.record("TRX " + pSubsystem + "-" + pTransaction + "-" + pVersion,
            account == null ? null : account.getStringValue(), notification == null ? null : notification.getStringValue(),
            message == null ? fields(pDetail) : message.getStringValue());
    }

    private static String fields(Detail pDetail) {
        StringBuilder text = new StringBuilder();
        for (Field f : pDetail.getFields()) {
            text.append(text.length() == 0 ? "" : ", ").append(f.getName()).append('=').append(f.getStringValue());
        }
        return text.toString();
    }
}
