/*
 * Computes two amounts for the account in the required CUENTA field and writes them to the Detail:
 * the returned-check amount as VALORENTREGAR and the expired values as VENCIDOS. Each amount comes
 * from its own AccountBalances built on the current version of the account. Before each one is
 * built, fresh TransactionData and BalanceData are installed through the static setters. The
 * returned amount is floored at zero, while the expired amount is passed through as computed.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.sql.Date;

public class ObtainAccountsChecks extends QueryCommand
{
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Codigo de excepción
     */
    private static final String C_EXCEPTION = "DPL012";

    /**
     * Descripcion de la excepción
     */
    private static final String D_EXCEPTION = "PARAMETRO NO ENVIADO.";

    /**
     * Nombre del campo CUENTA
     */
    private static final String C_FIELD1 = "CUENTA";

    /**
     * Returns the same Detail after adding or overwriting the VALORENTREGAR and VENCIDOS fields.
     */
    @Override
    public Detail execute(Detail detail) throws Exception
    {
    	totalCheckAmountProccess(detail);
        return detail;
    }

    /**
     * Procesa el calculo del monto de cheques a entregar
     * @param detail Detail
     * @throws Exception Exception
     */
    private void totalCheckAmountProccess(Detail detail) throws Exception
    {
    	 TermVerifyControlField verify = new TermVerifyControlField();
		 verify.existField(detail, C_FIELD1);
		 
         // A CUENTA field that exists but has a null value is rejected with DPL012 before any
         // balance is read.
         if (detail.findFieldByName(C_FIELD1).getValue() == null) {
            throw new TorravioException(C_EXCEPTION, D_EXCEPTION, new Object[0]);
        }
         BigDecimal total = BigDecimal.ZERO;
         total = totalReturn(detail.findFieldByName(C_FIELD1).getStringValue(),
                 			 detail.getAccountingDate(), detail);
         // findFieldByNameCreate writes the result whether or not the field was already in the
         // request.
         detail.findFieldByNameCreate("VALORENTREGAR").setValue(total);
         
         BigDecimal returned = BigDecimal.ZERO;
         returned = totalExpiredValues(detail.findFieldByName(C_FIELD1).getStringValue(),
    			 					   detail.getAccountingDate(), detail);
         detail.findFieldByNameCreate("VENCIDOS").setValue(returned);
    }

    /**
     * Consulta el monto total de cheques devueltos
     * @param pAccount : cuenta
     * @param pAccountingDate : fecha contable
     * @param detail : Detail
     * @return BigDecimal
     * @throws Exception Exception
     */
    private BigDecimal totalReturn(String pAccount, Date pAccountingDate,
                                   Detail detail) throws Exception {
        // A new TransactionData and BalanceData are installed before AccountBalances is built, so
        // this calculation does not start from the context left by an earlier one.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        AccountBalances balance = new AccountBalances(getAccountAmount(pAccount, detail),
                                                      pAccountingDate);

        BigDecimal categoryBalance = BigDecimal.ZERO;
        categoryBalance = balance.getAnnulment(Constant.BD_SUBACCOUNT);

        BigDecimal totalReturn = BigDecimal.ZERO;
        totalReturn = categoryBalance;
        // Negative results are floored at zero: an annulment balance of -50 gives 0, and one of
        // 120 stays 120.
        if (totalReturn.compareTo(BigDecimal.ZERO) < 0) {
            totalReturn = BigDecimal.ZERO;
        }
        return totalReturn;

    }

    /**
     * Consulta el monto total de cheques vencidos
     * @param pAccount : cuenta
     * @param pAccountingDate : fecha contable
     * @param detail : Detail
     * @return BigDecimal
     * @throws Exception Exception
     */
    private BigDecimal totalExpiredValues(String pAccount, Date pAccountingDate, Detail detail) throws Exception
    {
    	TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        AccountBalances balance = new AccountBalances(getAccountAmount(pAccount, detail),
                                                      pAccountingDate);

        BigDecimal categoryBalance = BigDecimal.ZERO;
        // Unlike totalReturn, this value is not floored, so a negative result reaches VENCIDOS as
        // is.
        categoryBalance = balance.getExpiredValues(Constant.BD_SUBACCOUNT);
        
        return categoryBalance;
    }
    
    /**
     * Consulta la cuenta
     * @param account : cuenta
     * @param detail : Detail
     * @return Taccount
     */
    private Taccount getAccountAmount(String account, Detail detail)
    {
        // The key combines the account code, the default expiry timestamp and the company, so the
        // lookup gets the account's current version.
        TaccountKey accountKey = new TaccountKey(account,
                                                 ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                 detail.getCompany());
        return (Taccount) Helper.getBean(Taccount.class, accountKey);
    }

}
