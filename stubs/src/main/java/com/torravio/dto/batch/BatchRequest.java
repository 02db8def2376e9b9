// Stand-in for the platform: the header of a batch run (dates of the run, the account being worked, its transaction).
package com.torravio.dto.batch;

import com.torravio.dto.GeneralRequest;
import java.sql.Date;

public class BatchRequest extends GeneralRequest {

    private String account;
    private Date nextaccountingdate;
    private Date previousaccountingdate;

    /** The account the account step works on. */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Date getNextaccountingdate() {
        return nextaccountingdate;
    }

    public void setNextaccountingdate(Date nextaccountingdate) {
        this.nextaccountingdate = nextaccountingdate;
    }

    public Date getPreviousaccountingdate() {
        return previousaccountingdate;
    }

    public void setPreviousaccountingdate(Date previousaccountingdate) {
        this.previousaccountingdate = previousaccountingdate;
    }

    /** The batch transaction under which accounts are queued: the request's own subsystem, transaction and version. */
    public String getTransactionSubsystem() {
        return getSubsystem();
    }

    public String getTransactionCode() {
        return getTransaction();
    }

    public String getTransactionversion() {
        return getVersion();
    }
}
