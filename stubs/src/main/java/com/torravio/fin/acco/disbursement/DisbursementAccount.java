// Stand-in for the platform: writes disbursement records (TCUENTADESEMBOLSO), the amounts to pay out.
package com.torravio.fin.acco.disbursement;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.TaccountdisbursementKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import java.math.BigDecimal;
import java.sql.Date;

public class DisbursementAccount {

    private static final String SQL_NEXT = "select coalesce(max(SCUENTADESEMBOLSO), 0) + 1 from TCUENTADESEMBOLSO "
        + "where CCUENTA = :account and CPERSONA_COMPANIA = :company and FEVENTO = :date";
    /** Form of the record that keeps the renewed amount in the account. */
    public static final String RENEWAL = "REN";

    /** A record for the instruction, of its amount. */
    public void createTaccountdisbursement(Taccount pTaccount, Taccountfordisbursement pInstruction, Date pDate,
            String pMessage, Integer pSubaccount) throws Exception {
        createTaccountdisbursementPrecancelation(pTaccount, pInstruction, pDate, pMessage, pSubaccount,
            pInstruction.getMonto());
    }

    /** A record for the instruction, of the amount given. */
    public void createTaccountdisbursementPrecancelation(Taccount pTaccount, Taccountfordisbursement pInstruction,
            Date pDate, String pMessage, Integer pSubaccount, BigDecimal pAmount) throws Exception {
        save(pTaccount, pInstruction.getPk().getScuentadesembolso(), pInstruction.getCformadesembolso(),
            pInstruction.getCcuenta_credito(), pDate, pMessage, pSubaccount, pAmount);
    }

    /** A record of the amount the renewal keeps, under the next sequence of the day. */
    public void createRenewalTaccountdisbursement(Taccount pTaccount, BigDecimal pAmount, Date pDate, String pMessage,
            Integer pSubaccount) throws Exception {
        org.hibernate.SQLQuery q = Helper.createSQLQuery(SQL_NEXT);
        q.setString("account", pTaccount.getPk().getCcuenta());
        q.setInteger("company", pTaccount.getPk().getCpersona_compania());
        q.setDate("date", pDate);
        Integer sequence = ((Number) q.uniqueResult()).intValue();
        save(pTaccount, sequence, RENEWAL, null, pDate, pMessage, pSubaccount, pAmount);
    }

    private void save(Taccount pTaccount, Integer pSequence, String pForm, String pCreditAccount, Date pDate,
            String pMessage, Integer pSubaccount, BigDecimal pAmount) throws Exception {
        TaccountdisbursementKey key = new TaccountdisbursementKey(pTaccount.getPk().getCcuenta(), pDate,
            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pTaccount.getPk().getCpersona_compania(), pSequence);
        Taccountdisbursement record = new Taccountdisbursement();
        record.setPk(key);
        record.setCformadesembolso(pForm);
        record.setCcuenta_credito(pCreditAccount);
        record.setCmoneda(pTaccount.getCmoneda());
        record.setMonto(pAmount);
        record.setNumeromensaje(pMessage);
        record.setSubcuenta(pSubaccount);
        record.setVersioncontrol(1);
        Helper.saveOrUpdate(record);
    }
}
