// Stand-in for the platform: queues an account for a batch process (a row of TCUENTASBATCHPROCESAR).
package com.torravio.batch.helper;

import com.torravio.common.Helper;
import com.torravio.fin.helper.SubsystemTypes;
import java.sql.Date;
import org.hibernate.SQLQuery;
import org.hibernate.type.StringType;

public class ProcessAccountHelper {

    private static final String SQL_INSERT = "insert into TCUENTASBATCHPROCESAR (CCUENTA, CPERSONA_COMPANIA, FPROCESO, "
        + "PROCESO, OBSERVACION, CSUBSISTEMA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) values (:account, "
        + ":company, :date, :process, :observation, :subsystem, :tsubsystem, :transaction, :version)";

    private final Integer company;
    private final String account;

    public ProcessAccountHelper(Integer pCompany, String pAccount) {
        company = pCompany;
        account = pAccount;
    }

    /** Queues the account for the process on the date, under the batch transaction that runs it. */
    public void saveTprocessviewaccount(Date pDate, String pProcess, String pObservation, SubsystemTypes pSubsystem,
            String pTransactionSubsystem, String pTransaction, String pVersion) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_INSERT);
        sql.setString("account", account);
        sql.setInteger("company", company);
        sql.setDate("date", pDate);
        sql.setString("process", pProcess);
        sql.setParameter("observation", pObservation, StringType.INSTANCE);
        sql.setString("subsystem", pSubsystem.getCode());
        sql.setString("tsubsystem", pTransactionSubsystem);
        sql.setString("transaction", pTransaction);
        sql.setString("version", pVersion);
        sql.executeUpdate();
    }
}
