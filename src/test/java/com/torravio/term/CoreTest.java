/*
 * Seeds one set of rows before all tests, then checks the module's results against values worked
 * out from those rows. Three tests use the shared TransactionHelper transaction data and must set
 * it before loading accounts and clear it afterwards. The other tests send a text request built on
 * HEADER and read the reply or the posted moves. The ChangeCategoryPayment test reads its moves
 * from TMOVIMIENTOS by message id after committing.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.processor.Start;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.Provision;
import com.torravio.term.maintenance.ChangeCategoryPayment;
import com.torravio.term.query.ObtainPayment;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module core on the seed's accounts 1001 (holder 100, taxed) and 2001 (holder 200, exempt):
 * precancellation figures and tax through ObtainPayment, and the rules of AccountBalances,
 * Provision and ChangeCategoryPayment.
 */
public class CoreTest extends JobTestBase {

    /**
     * The same far-future end date goes into every FHASTA column here, and balances are loaded at
     * this date so these rows count as current.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * The accounting date must equal the FCONTABLE seeded for branch 0, and transaction 05/3011/01
     * is the one whose items are defined below.
     */
    private static final String HEADER = "company = 1\nuser = U1\naccountingDate = 2026-07-15\nsubsystem = 05\n"
        + "transaction = 3011\nversion = 01\noriginBranch = 1\noriginOffice = 1\nchannel = OFI\n";

    /**
     * Runs once, so every test shares these rows and none of them deletes data.
     */
    @BeforeClass
    public static void data() throws Exception {
        // Item 1 of 3011 carries the capital; items 2 and 3 have TIENETARIFARIO '1' and take their
        // charges from the 3020 tariffs. The 3020 and 3030 transactions are reached through the
        // PAYMENTAX and UNIONCATEGORIES events. IDEPP's origin 'CUO' and INTPRE's 'PRE' drive the
        // subaccount summing test.
        sql("INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, EXONERADOIMPUESTO) VALUES (100, " + TS + ", 'NAT', '0'),"
            + " (200, " + TS + ", 'NAT', '1');"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
            + " (1, 'VALIDATEPERSON', " + TS + ", 1), (1, 'VALIDATETERM', " + TS + ", 1), (1, 'VALIDATEDAYSTERM', " + TS + ", 400);"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 0, DATE '2026-07-15');"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('PAYMENTAX', '05', 1, " + TS + ", '05', '3020', '01', 1),"
            + " ('UNIONCATEGORIES', '05', 1, " + TS + ", '05', '3030', '01', 1);"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, TIENETARIFARIO, RUBRO_PAR) VALUES ('05', '3011', '01', 1, 'PLAEFE', '1', 'D', '0', NULL),"
            + " ('05', '3011', '01', 2, 'CARPRE', '1', 'C', '1', NULL), ('05', '3011', '01', 3, 'MULPRE', '1', 'C', '1', NULL),"
            + " ('05', '3030', '01', 1, 'TRAVPC', '1', 'D', '0', 2), ('05', '3030', '01', 2, 'TRAVP', '2', 'C', '0', NULL),"
            + " ('05', '3030', '01', 3, 'TRAVPI', '2', 'D', '0', 4), ('05', '3030', '01', 4, 'TRAVP', '2', 'C', '0', NULL),"
            + " ('05', '7001', '01', 1, 'IDEPP', '2', 'C', '0', 2), ('05', '7001', '01', 2, 'GASINT', '1', 'D', '0', NULL);"
            + "INSERT INTO TSUBSYSTEMCATEGORYGROUP (CPERSONA_COMPANIA, CSUBSISTEMA, CATEGORIA, CGRUPOBALANCE, ORIGENMONTOCALCULO,"
            + " TIPOCATEGORIA) VALUES (1, '05', 'IDEPP', '2', 'CUO', 'ACC'), (1, '05', 'INTPRE', '2', 'PRE', 'ACC');"
            // 2% tax on the interest; charges on the capital: 10.00 fixed (item 2) and 0.5% (item 3)
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO)"
            + " VALUES (1, '05', '3020', '01', 1, 2.00, 0), (1, '05', '3020', '01', 2, 0, 10.00), (1, '05', '3020', '01', 3, 0.50, 0);"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL,"
            + " CAPITALREDUCIDO, INTERES, FVENCIMIENTO) VALUES ('1001', 1, 0, '299912', " + TS + ", 1, 10000, 10000, 450, DATE '2027-01-10'),"
            + " ('2001', 1, 0, '299912', " + TS + ", 1, 8000, 8000, 285, DATE '2026-11-07');"
            + "UPDATE TCUENTAPLAZO SET CBASECALCULO = '365/360' WHERE CCUENTA = '1001';"
            // a held cheque of 1000 released after the accounting date
            + "INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, CONFIRMADO, DEVUELTO,"
            + " FALIBERAR, VALORCHEQUE) VALUES (77, '1', '1001', 1, '0', '0', DATE '2026-07-20', 1000);");
        // 1001: interest accrues 1.25 a day from 2026-01-15; 1002: capital in two quotas; 2001: matured values to pay out
        sql("INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL,"
            + " COFICINA, CMONEDA_CUENTA, CPERSONA_COMPANIA, FDESDE, FINICIO, FVENCIMIENTO, CTIPOSALDOCATEGORIA,"
            + " SALDOMONEDACUENTA, PROVISIONDIA, PRINCIPAL, CESTATUSCUENTA) VALUES"
            + row("1001", "IDEPP", 1, "2", "2026-01-15", "2027-01-10", "ACC", "0", "1.25") + ","
            + row("1001", "PLAEFE", 1, "1", "2026-01-15", "2027-01-10", "SAL", "10000", "0") + ","
            + row("2001", "IDEPP", 1, "2", "2026-02-10", "2026-11-07", "ACC", "0", "1") + ","
            + row("1002", "PLAEFE", 1, "1", "2026-06-01", "2026-08-30", "SAL", "2000", "0") + ","
            + row("1002", "PLAEFE", 2, "1", "2026-08-30", "2026-11-28", "SAL", "3000", "0") + ","
            + row("2001", "TRAVPC", 1, "1", "2026-02-10", "2026-11-07", "SAL", "8000", "0") + ","
            + row("2001", "TRAVPC", 2, "1", "2026-02-10", "2026-11-07", "SAL", "300", "0") + ","
            + row("2001", "TRAVPI", 1, "2", "2026-02-10", "2026-11-07", "SAL", "150", "0") + ";");
    }

    /**
     * Builds one TSALDOS value tuple with a fixed end date, partition, branch, office, currency
     * and company; FDESDE and FINICIO both take the given start date.
     */
    private static String row(String account, String category, int sub, String group, String from, String to, String type,
            String balance, String daily) {
        return " ('" + account + "', DATE '2999-12-31', '299912', '" + category + "', " + sub + ", 0, '" + group
            + "', 1, 1, 'USD', 1, DATE '" + from + "', DATE '" + from + "', DATE '" + to + "', '" + type + "', " + balance
            + ", " + daily + ", '1', '002')";
    }

    /**
     * Goes through String.valueOf so a cell holding either a number or a string parses. Callers
     * compare with compareTo because BigDecimal equals would also compare scale and fail on 10000
     * against 10000.00.
     */
    private static BigDecimal number(Object value) {
        return new BigDecimal(String.valueOf(value));
    }

    /**
     * Reads through the current TransactionHelper data, so a test must set that data before
     * calling this.
     */
    private static Taccount account(String account) throws Exception {
        return TransactionHelper.getTransactionData().getAccount(1, account);
    }

    private static Tbalance balance(AccountBalances balances, String category, int sub) throws Exception {
        return (Tbalance) balances.getTbalances().getBalanceByCategory(category, sub, 0, 1, 1, "USD");
    }

    /**
     * Holder 100 is seeded with EXONERADOIMPUESTO '0' and holder 200 with '1'.
     */
    @Test
    public void taxIsDueOnTheInterestAndZeroForAnExemptHolder() throws Exception {
        Detail d = run(ObtainPayment.class, HEADER + "messageId = T1\nfield CCUENTA = 1001\ntable TABLA2\n");
        // 2% of the accrued 226.25 is 4.525, and the expected 4.53 is that value at USD's two
        // decimals.
        assertEquals(0, new BigDecimal("4.53").compareTo(number(cell(d, "TABLA2", 0, "PARAMETRO6"))));
        // Each run uses its own messageId.
        d = run(ObtainPayment.class, HEADER + "messageId = T2\nfield CCUENTA = 2001\ntable TABLA2\n");
        assertEquals(0, BigDecimal.ZERO.compareTo(number(cell(d, "TABLA2", 0, "PARAMETRO6"))));
    }

    @Test
    public void precancelationGivesCapitalInterestChargesAndNetTotal() throws Exception {
        Detail d = run(ObtainPayment.class, HEADER + "messageId = B1\nfield CCUENTA = 1001\ntable TABLA2\n");
        // 181 days at 1.25; charges 10.00 and 0.5% of 10000; 10000 + 226.25 - 60.00
        String[] expected = {"10000", "226.25", "10.00", "50.00", "10166.25"};
        // PARAMETRO1 to PARAMETRO5 hold capital, interest, fixed charge, percentage charge and
        // total in that order. The total adds the interest and subtracts both charges without any
        // tax.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(0, new BigDecimal(expected[i]).compareTo(number(cell(d, "TABLA2", 0, "PARAMETRO" + (i + 1)))));
        }
    }

    /**
     * Account 1002 holds PLAEFE capital in subaccount 1 (2000) and subaccount 2 (3000).
     */
    @Test
    public void balancesOfACategorySumOverSubaccountsOnlyForAccountOrigin() throws Exception {
        // A fresh TransactionData keeps state left by an earlier test out of the account lookup.
        TransactionHelper.setTransactionData(new TransactionData());
        try {
            AccountBalances balances = new AccountBalances(account("1002"), Date.valueOf("2999-12-31"));
            Titemdefinition quotaOrigin = new Titemdefinition();
            quotaOrigin.setCategoria("IDEPP");
            quotaOrigin.setCgrupobalance("2");
            Titemdefinition accountOrigin = new Titemdefinition();
            accountOrigin.setCategoria("INTPRE");
            accountOrigin.setCgrupobalance("2");
            // IDEPP's calculation origin is 'CUO', and the expected result is only the first
            // quota's 2000.
            assertEquals(0, new BigDecimal("2000").compareTo(
                balances.getSubAccountBalance(1, 0, new ProvisionItem(quotaOrigin), "1", "PLAEFE")));
            // INTPRE's origin is 'PRE', and the expected result sums both quotas: 2000 + 3000 =
            // 5000.
            assertEquals(0, new BigDecimal("5000").compareTo(
                balances.getSubAccountBalance(1, 0, new ProvisionItem(accountOrigin), "1", "PLAEFE")));
        } finally {
            // Clears the shared data and session even when an assertion fails, so later tests
            // start clean.
            TransactionHelper.setTransactionData(null);
            Helper.closeSession();
        }
    }

    @Test
    public void provisionAccruesTheRateOnTheCapitalLessHeldChequesAndAdjustsFromTheValueDate() throws Exception {
        TransactionData data = new TransactionData();
        // Sets the accounting date that the held cheque's release date and the value date are
        // measured against.
        data.setAccountingdate(Date.valueOf("2026-07-15"));
        TransactionHelper.setTransactionData(data);
        try {
            Taccount taccount = account("1001");
            Tbalance capital = balance(new AccountBalances(taccount, Date.valueOf("2999-12-31")), "PLAEFE", 1);
            // Transaction 7001 pairs the IDEPP credit with a GASINT debit. The value date
            // 2026-07-10 lies five days before the accounting date 2026-07-15.
            List<ProvisionItem> items = new Provision().calculate(new Transaction("05", "7001", "01"), taccount, capital,
                Date.valueOf("2026-07-10"), true);
            // One item is expected for the one provisioned balance.
            assertEquals(1, items.size());
            // (10000 - 1000 held) * 5% / 360 = 1.25 a day; 5 days from the value date
            assertEquals(0, new BigDecimal("1.25").compareTo(items.get(0).getInterest()));
            // The adjustment is 5 days × 1.25 = 6.25.
            assertEquals(0, new BigDecimal("6.25").compareTo(items.get(0).getAdjustment()));
        } finally {
            TransactionHelper.setTransactionData(null);
            Helper.closeSession();
        }
    }

    /**
     * Account 2001 holds TRAVPC 8000 in subaccount 1 and 300 in subaccount 2, plus TRAVPI 150 in
     * subaccount 1.
     */
    @Test
    public void maturedCapitalAndInterestMoveToThePayableCategoryUpToTheAmountsGiven() throws Exception {
        Detail d = Start.readRequest(new StringReader(HEADER + "messageId = C1\n"));
        // With both limits zero, the expected C1 moves carry every balance in full.
        new ChangeCategoryPayment().process("2001", 1, d.toFinancialRequest(), BigDecimal.ZERO, BigDecimal.ZERO);
        d.toFinancialRequest().setMessageId("C2");
        // A capital limit of 8100 takes all 8000 from subaccount 1 and then 100 of subaccount 2's
        // 300. An interest limit of 100 takes 100 of the 150.
        new ChangeCategoryPayment().process("2001", 1, d.toFinancialRequest(), new BigDecimal("8100"), new BigDecimal("100"));
        // Commits and closes the session before moves() reads TMOVIMIENTOS.
        Helper.commitTransaction();
        Helper.closeSession();
        // Each debit on item 1 or 3 is followed by a credit of the same amount to TRAVP on item 2
        // or 4, in subaccount 0, which follows the RUBRO_PAR pairs of transaction 3030.
        assertEquals("1 1 8000 D TRAVPC|2 0 8000 C TRAVP|1 2 300 D TRAVPC|2 0 300 C TRAVP|3 1 150 D TRAVPI|4 0 150 C TRAVP",
            moves("C1"));
        assertEquals("1 1 8000 D TRAVPC|2 0 8000 C TRAVP|1 2 100 D TRAVPC|2 0 100 C TRAVP|3 1 100 D TRAVPI|4 0 100 C TRAVP",
            moves("C2"));
    }

    /**
     * Renders a message's moves in SECUENCIA order as "item subaccount value D/C category" joined
     * by '|'. VALOR is cast to int, which drops the decimals, so 8000.00 reads as 8000.
     */
    private static String moves(String message) {
        return String.valueOf(value("select listagg(RUBRO || ' ' || SUBCUENTA || ' ' || cast(cast(VALOR as int) as varchar)"
            + " || ' ' || DEBITOCREDITO || ' ' || CATEGORIA, '|') within group (order by SECUENCIA) from TMOVIMIENTOS"
            + " where NUMEROMENSAJE = '" + message + "'"));
    }
}
