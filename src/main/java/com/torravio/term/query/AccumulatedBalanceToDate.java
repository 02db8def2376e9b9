package com.torravio.term.query;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Calcula el saldo del cliente para una fecha especifica.
 *
 */
public class AccumulatedBalanceToDate extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads CCUENTA, COMPANIA, FECHA and an optional SSUBCUENTA, then adds one balance record to
	 * the CAPITAL_INTERES table.
	 */
	public Detail execute(Detail pDetail) throws Exception {
        // Must run before TransactionHelper.getTransactionData() is used below.
        ThreadLocalManager.fillThreadLocal();

        // Parametros que vienen del detail
        Field faccount = pDetail.findFieldByName("CCUENTA");
        String account = (String) BeanManager.convertObject(faccount.getValue(), String.class);

        Field fcia = pDetail.findFieldByName("COMPANIA");
        Field fssubaccount = pDetail.findFieldByName("SSUBCUENTA");
        Integer subaccount;
        // SSUBCUENTA is optional. Without it the pawned and locked amounts are taken for
        // subaccount 0.
        if(fssubaccount!=null){
        	subaccount  = (Integer) BeanManager.convertObject(fssubaccount.getValue(), Integer.class);
        }else{
        	subaccount =0;
        }
        Integer cia = (Integer) BeanManager.convertObject(fcia.getValue(), Integer.class);

        Field fdate = pDetail.findFieldByName("FECHA");
        Date date = (Date) BeanManager.convertObject(fdate.getValue(), Date.class);

        // Llenar las transaccion data de la cuenta de ese detail para calcular
        // el saldo de la cuenta

        Taccount taccount = TransactionHelper.getTransactionData().getAccount(cia, account);
        // Balances are built with the default expiry date. The requested FECHA is applied only to
        // the accounting amount and the renewal interest.
        AccountBalances accountBalancesDate = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());

        // rate[0] is the summed rate and rate[1] the summed margin. See getRate.
        BigDecimal[] rate = this.getRate(account, cia);
        BigDecimal pignorado = accountBalancesDate.getPawned(subaccount);
        BigDecimal bloqueado = accountBalancesDate.getLocked(subaccount);
        BigDecimal interes = accountBalancesDate.getDischargedinterest();
        this.fillData(pDetail, accountBalancesDate, rate[0], rate[1], date, pignorado, bloqueado, interes);

        // Clears the per-thread transaction and balance data filled for this account, so it is not
        // carried into later work on the same thread.
        TransactionHelper.getTransactionData().clean();
        TransactionBalance.getBalanceData().clean();

        return pDetail;

    }

    /**
     * Llena data de la tabla intermedia para los diferentes calculos
     */

    private void fillData(Detail pDetail, AccountBalances pAccountBalances, BigDecimal pRate,
            BigDecimal pProductRate, Date pDate,  BigDecimal Ppign, BigDecimal pbloq, BigDecimal intr ) throws Exception {

        BigDecimal spread;
        // Spread is the summed rate minus the summed margin. For example, 5.50 - 1.25 = 4.25.
        spread = pRate.subtract(pProductRate);
        Table tabla = pDetail.findTableByAlias("CAPITAL_INTERES");
        Record record = new Record();
        // The single result row is always number 0.
        record.setNumber(0);
        
        /* Edita el valor del capital */
        record.findFieldByNameCreate("PARAMETRO1").setValue(pAccountBalances.getAmountContable(pDate, false));

        /* Edita el valor del capital en obligacion*/
        record.findFieldByNameCreate("PARAMETRO2").setValue(pAccountBalances.getAmountRenewalCapital());

        /* Edita el valor del interes en obligacion*/
        record.findFieldByNameCreate("PARAMETRO3").setValue(pAccountBalances.getAmountRenewalInteres(pDate));
        
        /* Edita el valor de la tasa*/
        record.findFieldByNameCreate("PARAMETRO4").setValue(pRate);
        
        /* Edita el valor Pignorado*/
        record.findFieldByNameCreate("PARAMETRO5").setValue(Ppign);
        
        /* Edita el valor bloqueado si lo tiene*/
        if (pbloq != null)
        record.findFieldByNameCreate("PARAMETRO6").setValue(pbloq);
        
        /* Edita el valor descargado si lo tiene */
        if (intr != null)
        record.findFieldByNameCreate("PARAMETRO7").setValue(intr);

        /* Edita el valor de la provision hasta el dia anterior*/
        record.findFieldByNameCreate("PARAMETRO8").setValue(pAccountBalances.getYesterdayprovision());

        /* Edita el valor de la provision del dia*/
        record.findFieldByNameCreate("PARAMETRO9").setValue(pAccountBalances.getDailyprovision());

        /* Edita el valorde la tasa producto*/
        record.findFieldByNameCreate("PARAMETRO10").setValue(pProductRate);

        /* Edita el valor del spread*/
        record.findFieldByNameCreate("PARAMETRO11").setValue(spread);

        /* Interés a pagar*/
        BigDecimal interestforpayment = ((pAccountBalances.getInterestFromQuotas(Constant.BD_ZERO_INTEGER)).subtract(intr)).subtract(pAccountBalances.getYesterdayprovision());
        // Interest to pay is total quota interest minus discharged interest minus the provision up
        // to yesterday. For example, 100 - 20 - 30 = 50.
        record.findFieldByNameCreate("PARAMETRO12").setValue(interestforpayment);

        /* Interés total*/
        record.findFieldByNameCreate("PARAMETRO13").setValue(pAccountBalances.getInterestFromQuotas(Constant.BD_ZERO_INTEGER));

        // The CAPITAL_INTERES alias must be present in the detail, because the table is used
        // without a null check.
        tabla.addRecord(record);
    }

    /**
     * Obtiene las tasas de una cuenta
     */
    private BigDecimal[] getRate(String pAccount, Integer pCompany) throws Exception {
        // Adds tasa and margen over every rate category of the account. An empty list gives 0 and
        // 0. For example, categories 3.00/0.50 and 1.00/0.25 give {4.00, 0.75}.
        BigDecimal[] result = new BigDecimal[2];

        BigDecimal rate = Constant.BD_ZERO;
        BigDecimal productrate = Constant.BD_ZERO;
        List<Tcategoriesratesaccount> lTcategoriesratesaccount = FinancialHelper.getInstance()
                .getListTcategoriesratesaccount(pCompany, pAccount);
        for (Tcategoriesratesaccount tcategoriesratesaccount : lTcategoriesratesaccount) {
            rate = rate.add(tcategoriesratesaccount.getTasa());
            productrate = productrate.add(tcategoriesratesaccount.getMargen());
        }
        result[0] = rate;
        result[1] = productrate;
        return result;
    }
}
