/*
 * Selects the accounts a batch transaction still has to process on one accounting date, and counts
 * them. Both queries share one WHERE clause bound with the same four parameters. It keeps rows of
 * tcuentasbatchprocesar for the date, subsystem '05' and the request's subsystem, transaction and
 * version. It drops accounts already recorded in tcuentafechacontable for that date and
 * transaction with result '0'. getAccounts streams the rows and getCountaccounts sizes the run.
 */
package com.torravio.term.batch.helper;

import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;

public class Account {

    private final static String SQL_ACCOUNTS =
        " select distinct acco.ccuenta,acco.cpersona_compania "
            + " from tcuentasbatchprocesar acco ";

    private final static String SQL_COUNT_ACCOUNTS =
        " select count(distinct(acco.ccuenta)) c "
            + " from tcuentasbatchprocesar acco ";

    /**
     * A null cresultado is read as '1', so only rows marked '0' exclude an account; any other
     * result leaves it eligible.
     */
    private final static String SQL_WERE_ACCOUT =
        " where acco.fproceso = :processdate and acco.csubsistema = '05'  and"
            + " acco.csubsistema_transaccion = :subsystem and"
            + " acco.ctransaccion = :transaction  and"
            + " acco.versiontransaccion = :version"
            + " and acco.ccuenta not in ( select d.ccuenta "
            + " from tcuentafechacontable d"
            + " where d.fultimocierre = :processdate "
            + " and d.csubsistema_transaccion = :subsystem"
            + " and d.ctransaccion = :transaction "
            + " and d.versiontransaccion = :version"
            + " and coalesce(d.cresultado,'1') = '0'"
            + " ) ";

    public ScrollableResults getAccounts(BatchRequest pBatchRequest,
            GeneralRequest pGeneralRequest) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery((SQL_ACCOUNTS + SQL_WERE_ACCOUT));
        sql.setDate("processdate", pBatchRequest.getAccountingdate());
        sql.setString("subsystem", pGeneralRequest.getSubsystem());
        sql.setString("transaction", pGeneralRequest.getTransaction());
        sql.setString("version", pGeneralRequest.getVersion());
        // Distinct account and company pairs come back through a forward-only cursor, so the
        // caller reads them once, in order, while the Hibernate session stays open.
        return sql.scroll(ScrollMode.FORWARD_ONLY);
    }

    public BigDecimal getCountaccounts(BatchRequest pBatchRequest,
            GeneralRequest pGeneralRequest) throws Exception {
        // Counts distinct account numbers only, so an account listed under two companies counts
        // once here but yields two rows from getAccounts.
        SQLQuery qry = Helper.getSession().createSQLQuery((SQL_COUNT_ACCOUNTS + SQL_WERE_ACCOUT));
        qry.addScalar("c", new BigDecimalType());
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("subsystem", pGeneralRequest.getSubsystem());
        qry.setString("transaction", pGeneralRequest.getTransaction());
        qry.setString("version", pGeneralRequest.getVersion());
        BigDecimal count = (BigDecimal) qry.uniqueResult();
        if (count == null) {
            return Constant.BD_ZERO;
        }
        return count;
    }
}
