/*
 * Fills the GTCUENTACUOTAS table with one account's quota rows so a report can read them.
 * preReport empties the table, scrolls the quota rows that getAccounts returns for R_CCUENTA and
 * inserts each one. Each inserted row carries a tenth column with the tax that obtainTax computes
 * on the row's interest. postReport returns the Detail unchanged.
 */
package com.torravio.term.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.report.ReportCommand;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class PrintQuotasTable extends ReportCommand {

    /**
     * Selects nine columns in a fixed order (ccuenta, subcuenta, ssubcuenta, numerodiasprovision,
     * numerodiascalendario, fvencimiento, capitalreducido, capital, interes); preReport reads them
     * by position, so any reordering here means changing the obj indexes there.
     */
    private static final String HQL = "SELECT"
                                            + " tcc.pk.ccuenta, tcc.pk.subcuenta, tcc.pk.ssubcuenta, tcc.numerodiasprovision, "
                                            + "tcc.numerodiascalendario, tcc.fvencimiento, tcc.capitalreducido, tcc.capital, tcc.interes "
                                            + "FROM com.torravio.hb.persistence.acco.loan.Tquotasaccount tcc "
                                            + "WHERE tcc.pk.ccuenta = :account AND tcc.pk.fparticion = :partition "
                                            + "AND tcc.pk.fhasta = :fhasta AND tcc.pk.cpersona_compania = :company ";

    public Detail preReport(Detail pDetail) throws Exception {
        // Every row is deleted, not just this account's, so afterwards the table holds only the
        // rows this run inserts.
        String sql = "DELETE FROM GTCUENTACUOTAS";
        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        qry.executeUpdate();

        // One statement is built once; its ten positional parameters are rebound and it is
        // executed again for each row.
        sql = "INSERT INTO GTCUENTACUOTAS VALUES(?,?,?,?,?,?,?,?,?,?)";
        qry = Helper.getSession().createSQLQuery(sql);

        String account = pDetail.findFieldByName("R_CCUENTA").getStringValue();
        ScrollableResults rsCuentas = getAccounts(pDetail.getCompany(), account);

        try {
            while (rsCuentas.next()) {
                Object[] obj = rsCuentas.get();
                qry.setString(0, (String) obj[0]);
                qry.setInteger(1, (Integer) obj[1]);
                qry.setInteger(2, (Integer) obj[2]);
                qry.setInteger(3, (Integer) obj[3]);
                qry.setInteger(4, (Integer) obj[4]);
                qry.setDate(5, (Date) obj[5]);
                qry.setBigDecimal(6, (BigDecimal) obj[6]);
                qry.setBigDecimal(7, (BigDecimal) obj[7]);
                qry.setBigDecimal(8, (BigDecimal) obj[8]);
                // The tenth value is the tax on this row's interes, computed separately for each
                // row through obtainTax.
                qry.setBigDecimal(9, obtainTax((String) obj[0], (BigDecimal) obj[8], pDetail));
                qry.executeUpdate();
            }
        } finally {
            // The scroll is closed even when an insert or the tax calculation throws.
            rsCuentas.close();
        }

        return pDetail;
    }

    /**
     * Returns the tax the account's payment transaction charges on item IMPRDM for the given
     * interest. It reloads the account and the transaction event on each call. It takes the
     * request from cloneMe, clears its items and retargets it to that transaction, then lets
     * Tariff compute the amount.
     */
    private BigDecimal obtainTax(String account, BigDecimal interest, Detail pDetail) throws Exception {
        TaccountKey key = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(),
                                          pDetail.getCompany());
        Taccount taccount = (Taccount) Helper.getBean(Taccount.class, key);
        FinancialRequest pFinancialRequest = pDetail.toFinancialRequest().cloneMe();
        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                                                          .getTsubsystemtransactionevent(taccount.getCsubsistema(),
                                                                                         ProcessTypes.PAYMENT.getProcess(),
                                                                                         taccount.getPk()
                                                                                                 .getCpersona_compania());
        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
                                                  event.getCtransaccion(), event.getVersiontransaccion());
        Titemdefinition titemdef = transaction.getTitemdefinitionwithoutstatus("IMPRDM", "2");
        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());
        Tariff rate = new Tariff(taccount, pFinancialRequest, titemdef.getPk().getRubro(), interest);
        return rate.calculate();
    }

    /**
     * Obtiene los saldos de las cuotas de las cuentas q se imprimiran intereses
     * 
     * @param company
     *            compañia de la transaccion
     * @param account
     *            la cuenta
     * 
     * @return Resultados de los saldos
     * @throws Exception
     */
    private ScrollableResults getAccounts(Integer company, String account) throws Exception {
        // Rows are limited to this account and company, the fixed partition value 299912 and the
        // default expiry timestamp as fhasta; the caller must close the returned scroll.
        UtilHB utilHB = new UtilHB(HQL);
        utilHB.setString("account", account);
        utilHB.setString("partition", "299912");
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("company", company);
        return utilHB.getScroll();
    }

    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

}
