/*
 * Returns the locked amount of a term account as one read-only record in the
 * TCONSULTAREPORTEPARAMETROS table, falling back to the table aliased BLOQUEOS. It loads the
 * account by number, default expiry timestamp and company, and then its term record. It then
 * registers new balance and transaction data holders and asks AccountBalances for the lock on the
 * term account's interest-quota count. A missing account throws DPL025, and a missing term account
 * throws DPL022.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

public class GetAmountLocked extends QueryCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        TermVerifyControlField verify = new TermVerifyControlField();

        verify.existField(pDetail, "CCUENTA");
        verify.existTable(pDetail, "TCONSULTAREPORTEPARAMETROS");

        String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
        Table tableParametros = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");

        // The fallback to the BLOQUEOS alias applies only when no table with that name is found.
        if (tableParametros == null)
            tableParametros = pDetail.findTableByAlias("BLOQUEOS");
        tableParametros.clearRecords();

        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);

        if (taccount == null)
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});

        Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta());

        if (ttermaccount == null)
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[] {});

        // The value passed to getLocked as its first argument is the term account's interest-quota
        // count (getNumerocuoasinteres).
        Integer vSubAccount = ttermaccount.getNumerocuoasinteres();

        BalanceData balanceData = new BalanceData();
        // Both holders are set before AccountBalances is created and queried, so the balance
        // lookup below runs with this newly installed data.
        TransactionBalance.setBalanceData(balanceData);

        TransactionData transactionData = new TransactionData();
        TransactionHelper.setTransactionData(transactionData);

        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
        BigDecimal value = accountBalances.getLocked(vSubAccount, 0);
        Record registro = new Record();

        Field fcampo1 = new Field("PARAMETRO1", (BigDecimal) BeanManager.convertObject(value, BigDecimal.class));
        registro.addField(fcampo1);

        tableParametros.addRecord(registro);

        tableParametros.setReadonly(true);

        return pDetail;
    }

}
