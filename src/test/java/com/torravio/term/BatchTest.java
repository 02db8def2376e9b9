/*
 * End-to-end tests of the term-account batch processes. data seeds the currency, persons, product,
 * tariff, reference rate, events and item definitions once, for the whole class. Each test inserts
 * its own rows through account and balance, runs one batch transaction through batch, and checks
 * the result with posted, number or direct queries. Most tests add an account that must stay
 * untouched, asserted as "null" movements or unchanged rows.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.processor.Start;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The batch processes and account steps, each through the start's batch mode on 2026-07-15 (next
 * accounting date 2026-07-16), every test under its own batch transaction and with its own accounts.
 */
public class BatchTest extends JobTestBase {

    /**
     * Far-end validity timestamp written to FHASTA so each seeded row is the current one; the
     * assertions filter on it to read current rows.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Prefix that batch puts before short queue and step class names.
     */
    private static final String PACKAGE = "com.torravio.term.batch.";

    /**
     * Runs once before all tests, so these reference rows are shared by every test of the class.
     */
    @BeforeClass
    public static void data() throws Exception {
        // Only IDEPP has a TSUBSYSTEMCATEGORYGROUP row. Each event maps a process name to a
        // transaction whose numbered items are defined below, so an asserted "3 IDEPP D 180" is
        // item 3 of transaction 3040, the one PAYMENT maps to.
        sql("INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, EXONERADOIMPUESTO, IDENTIFICACION, NOMBRELEGAL) VALUES"
            + " (100, " + TS + ", 'NAT', '1', '0102030405', 'ANA PEREZ'), (300, " + TS + ", 'NAT', '1', '0300', 'EVA SOL'),"
            + " (400, " + TS + ", 'NAT', '1', '0400', 'JUAN RIOS'), (500, " + TS + ", 'NAT', '1', '0500', 'LUZ PAZ');"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 0, DATE '2026-07-15');"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CGRUPOPRODUCTO, CPERSONA_COMPANIA, CPRODUCTO, CSUBSISTEMA, FHASTA, CBASECALCULO,"
            + " CORDENCATEGORIACUOTA, MANTIENENUMERO) VALUES ('01', 1, '901', '05', " + TS + ", '360', 'PF', '0');"
            + "INSERT INTO TQUOTACATEGORYORDER (CATEGORIA, CGRUPOBALANCE, CORDENCATEGORIACUOTA, CPERSONA_COMPANIA, CSUBSISTEMA,"
            + " FHASTA, ORDEN) VALUES ('PLAEFE', '1', 'PF', 1, '05', " + TS + ", 1), ('IDEPP', '2', 'PF', 1, '05', " + TS + ", 2);"
            + "INSERT INTO TSUBSYSTEMCATEGORYGROUP (CPERSONA_COMPANIA, CSUBSISTEMA, CATEGORIA, CGRUPOBALANCE, TIPOCATEGORIA,"
            + " ORIGENMONTOCALCULO) VALUES (1, '05', 'IDEPP', '2', 'ACC', 'CUO');"
            // the product's rate: TBP (4.50) + 1.00 on IDEPP, for any amount and term, interest paid at maturity
            + "INSERT INTO TPRODUCTRATETARIFF (CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CSUBSISTEMA, CMONEDA, CATEGORIA,"
            + " CGRUPOBALANCE, MONTOMINIMO, PLAZOMINIMO, MONTOMAXIMO, PLAZOMAXIMO, CFRECUENCIA_INTERES, CTASAREFERENCIAL, MARGEN,"
            + " RELACIONMATEMATICA) VALUES (1, '01', '901', '05', 'USD', 'IDEPP', '2', 0, 0, 999999999, 9999, 0, 'TBP', 1.00, '+');"
            + "INSERT INTO TPROVISIONTRANSACTION (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('DEPPLA', '2', 1, '05', '7001', '01');"
            + "INSERT INTO TREFERENTIALRATES (CPERSONA_COMPANIA, CTASAREFERENCIAL, CMONEDA, TASA) VALUES (1, 'TBP', 'USD', 4.50);"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES " + events("PAYMENT 3040 1", "PAYMENTAX 3020 1",
                "PAYMENT_CREDIT 3050 1", "CONFIRM_LOCAL_TERM 3070 4", "CONFIRM_REMIT_TERM 3080 1", "BLOCK_REMIT_CHECK 3081 1",
                "CLOSE_PROVISION 7010 1", "RELATED_PERSONS 3100 1", "RELATED_PERSONS_REVERSE 3101 1",
                "RELEASE_PAWN_TERMS 3110 1", "RENEWAL 3120 1", "UNIONCATEGORIES 3030 1", "LOCKED 3090 1", "PAWNED 3091 1",
                "REVERSE_PROVISION 7020 1", "CONSOLIDATION_CAPITAL_TERM 3092 1") + ", ('DEBIT_SIAF', '04', 1, " + TS
            + ", '04', '2100', '01', 1);"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, RUBRO_PAR) VALUES " + items("3040 1 PLAEFE 1 D 2", "3040 2 TRAVP 2 C", "3040 3 IDEPP 2 D 4",
                "3040 4 TRAVP 2 C", "3020 1 TRAVP 2 D 2", "3020 2 IMPRET 2 C", "3050 1 TRAVP 2 D 2", "3050 2 DEPVIS 2 C",
                "3060 1 PLAEFE 1 C", "3060 2 PLAEFE 1 D", "7001 1 IDEPP 2 C 2", "7001 2 GASINT 1 D", "3070 4 PLACHL 1 D",
                "3080 1 PLACHR 1 D", "3081 1 PLABLQ 1 C", "7010 1 IDEPP 2 C", "3100 1 OPAEVP 74 D 2", "3100 2 OPAEVC 74 C",
                "3101 1 OPAEVP 74 C 2", "3101 2 OPAEVC 74 D", "3110 1 PLAPIG 1 D", "3110 2 PLAEFE 1 C", "3120 1 TRAVP 2 D 2",
                "3120 2 PLAEFE 1 C", "3030 1 TRAVPC 1 D 2", "3030 2 TRAVP 2 C", "7020 1 IDEPP 2 D") + ";");
    }

    /**
     * Each spec "EVENT TRANSACTION ITEM" becomes a TSUBSISTEMAEVENTOSID tuple for subsystem 05,
     * company 1 and version 01. The empty-builder check keeps a comma off the front. "PAYMENT 3040
     * 1" gives ('PAYMENT', '05', 1, TS, '05', '3040', '01', 1).
     */
    private static String events(String... specs) {
        StringBuilder s = new StringBuilder();
        for (String spec : specs) {
            String[] w = spec.split(" ");
            s.append(s.length() == 0 ? "" : ", ").append("('" + w[0] + "', '05', 1, " + TS + ", '05', '" + w[1] + "', '01', "
                + w[2] + ")");
        }
        return s.toString();
    }

    /**
     * Each spec "TRANSACTION ITEM CATEGORY GROUP SIDE [PAIR]" becomes a TITEMDEFINITION tuple; a
     * missing sixth word leaves RUBRO_PAR NULL. "3040 1 PLAEFE 1 D 2" ends in 2, and "3040 2 TRAVP
     * 2 C" ends in NULL.
     */
    private static String items(String... specs) {
        StringBuilder s = new StringBuilder();
        for (String spec : specs) {
            String[] w = spec.split(" ");
            s.append(s.length() == 0 ? "" : ", ").append("('05', '" + w[0] + "', '01', " + w[1] + ", '" + w[2] + "', '"
                + w[3] + "', '" + w[4] + "', " + (w.length > 5 ? w[5] : "NULL") + ")");
        }
        return s.toString();
    }

    /** A current active term account (product 01-901, condition NOR) of the holder, maturing on the date. */
    private static String account(String id, int holder, String matures) {
        // Writes TCUENTA with status '002' and condition 'NRL'. Writes TCUENTAPLAZO with amount
        // 10000, a 180-day term, one capital and one interest quota, frequencies 0, automatic
        // renewal off and interest renewal on. Writes TCUENTASPERSONA with the holder as 'PRI' at
        // 100. Tests that need other terms change these rows with UPDATE afterwards.
        return "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CCONDICIONOPERATIVA, FAPERTURA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA, CTIPOBANCA) VALUES ('"
            + id + "', 1, " + TS + ", '05', '01', '901', 'USD', '002', 'NRL', DATE '2026-01-15', " + holder + ", 1, 1, '1');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, MONTO, PLAZO, FVENCIMIENTO, RENOVACIONAUTOMATICA,"
            + " RENOVAINTERESES, CBASECALCULO, NUMEROCUOTASCAPITAL, NUMEROCUOASINTERES, CFRECUENCIA_CAPITAL, CFRECUENCIA_INTERES)"
            + " VALUES ('" + id + "', 1, " + TS + ", 10000, 180, DATE '" + matures + "', '0', '1', '360', 1, 1, 0, 0);"
            + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO, PARTICIPACION) VALUES ('"
            + id + "', " + holder + ", 1, " + TS + ", 'PRI', 100);";
    }

    /** A current balance row, principal '1' when a principal. */
    private static String balance(String id, String category, int sub, String group, String from, String to,
            String type, String value, String daily, String principal) {
        // from fills both FDESDE and FINICIO, and to fills FVENCIMIENTO. type is 'SAL' or 'ACC'
        // here. value and daily go in unquoted, so they must be numeric literals.
        return "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL,"
            + " COFICINA, CMONEDA_CUENTA, CPERSONA_COMPANIA, CSUBSISTEMA, FDESDE, FINICIO, FVENCIMIENTO, CTIPOSALDOCATEGORIA,"
            + " SALDOMONEDACUENTA, PROVISIONDIA, PRINCIPAL, CESTATUSCUENTA) VALUES ('" + id + "', DATE '2999-12-31', '299912', '"
            + category + "', " + sub + ", 0, '" + group + "', 1, 1, 'USD', 1, '05', DATE '" + from + "', DATE '" + from
            + "', DATE '" + to + "', '" + type + "', " + value + ", " + daily + ", '" + principal + "', '002');";
    }

    /** Runs the batch transaction with the lines given (queue, step and account lines); gives what the start printed. */
    private static String batch(String transaction, String lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header lines fix company 1, user BATCH, the three dates, subsystem 05 and version 01,
        // and the caller's lines follow. Every "queue " gains PACKAGE plus "auxiliar." and every
        // "step " gains PACKAGE plus "process.acco.". Any other line, such as an extra
        // accountingDate, passes through after the defaults.
        Start.batch(new StringReader("company = 1\nuser = BATCH\naccountingDate = 2026-07-15\nnextAccountingDate = 2026-07-16\n"
            + "previousAccountingDate = 2026-07-14\nsubsystem = 05\ntransaction = " + transaction + "\nversion = 01\n"
            + "originBranch = 1\noriginOffice = 1\n" + lines.replace("queue ", "queue " + PACKAGE + "auxiliar.")
                .replace("step ", "step " + PACKAGE + "process.acco.")), new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }

    /** The items posted on the account: item, category, side and amount, in order. */
    private static String posted(String account) {
        // Each movement reads "ITEM CATEGORY SIDE AMOUNT", with the amount cast to a whole number,
        // in _ROWID_ order. With no movements the aggregate is null, and String.valueOf turns it
        // into the "null" that the tests assert for untouched accounts.
        return String.valueOf(value("select listagg(RUBRO || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || "
            + "cast(cast(VALOR as int) as varchar), ', ') within group (order by _ROWID_) from TMOVIMIENTOS where CCUENTA = '"
            + account + "'"));
    }

    /**
     * The tests compare the result with compareTo, so 5.5 and 5.50 count as equal; a null value
     * fails parsing.
     */
    private static BigDecimal number(String query) {
        return new BigDecimal(String.valueOf(value(query)));
    }

    @Test
    public void paymentPaysTheMaturedCapitalAndInterestAndDisbursesTheNet() throws Exception {
        // 3101 matured on the previous date with 8000 of capital, a 1.00 daily accrual and an 8000
        // quota, and pays out in full by 'CRE' to 9101. 3102 is not yet due.
        sql(account("3101", 100, "2026-07-14") + account("3102", 100, "2027-01-10")
            + balance("3101", "PLAEFE", 1, "1", "2026-01-15", "2026-07-14", "SAL", "8000", "0", "1")
            + balance("3101", "IDEPP", 1, "2", "2026-01-15", "2026-07-14", "ACC", "0", "1.00", "1")
            + balance("3102", "PLAEFE", 1, "1", "2026-01-15", "2027-01-10", "SAL", "10000", "0", "1")
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL)"
            + " VALUES ('3101', 1, 0, '299912', " + TS + ", 1, 8000);"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO,"
            + " CCUENTA_CREDITO, CMONEDA, EVENTOCANCELACION, PORCENTAJE) VALUES ('3101', 1, " + TS + ", 1, 'CRE', '9101', 'USD',"
            + " 'N', 100);");
        batch("9001", "queue PaymentCommand\nstep PaymentCommand PAYMENT\n");
        // 180 days of interest at 1.00 from 2026-01-15
        assertEquals("1 PLAEFE D 8000, 2 TRAVP C 8000, 3 IDEPP D 180, 4 TRAVP C 180, 1 TRAVP D 8180", posted("3101"));
        // Capital 8000 plus interest 180 makes 8180. Item 1 of transaction 3050 debits that from
        // TRAVP, and item 2 credits it as DEPVIS on 9101, the payout's credit account.
        assertEquals("2 DEPVIS C 8180", posted("9101"));
        // Status '004' replaces the seeded '002' once the account is paid.
        assertEquals("004", value("select CESTATUSCUENTA from TCUENTA where CCUENTA = '3101' and FHASTA = FNCFHASTA"));
        assertEquals("null", posted("3102"));
    }

    @Test
    public void renewalPaysTheMaturityIntoANewAccountAtTheProductRate() throws Exception {
        // 3201 matures on the next accounting date with automatic renewal on, and the
        // TPRODUCTRATECATEGORY row ties IDEPP interest to PLAEFE capital; 3202 matures later.
        sql(account("3201", 100, "2026-07-16") + account("3202", 100, "2027-01-10")
            + "UPDATE TCUENTAPLAZO SET RENOVACIONAUTOMATICA = '1', NUMERORENOVACION = 0 WHERE CCUENTA = '3201';"
            + balance("3201", "PLAEFE", 1, "1", "2026-01-15", "2026-07-16", "SAL", "8000", "0", "1")
            + balance("3201", "IDEPP", 1, "2", "2026-01-15", "2026-07-16", "ACC", "0", "1.00", "1")
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL)"
            + " VALUES ('3201', 1, 0, '299912', " + TS + ", 1, 8000);"
            + "INSERT INTO TPRODUCTRATECATEGORY (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CMONEDA,"
            + " CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL, CGRUPOBALANCE_CAPITAL) VALUES (1, '05', '01', '901', '1', 'USD',"
            + " 'IDEPP', '2', 'PLAEFE', '1');");
        // Here the accounts are named one by one on account lines under the RENEWAL step.
        batch("9002", "step RenewalCommand RENEWAL\naccount 3201 RENEWAL\naccount 3202 RENEWAL\n");
        // The new account is found by CUENTAANTERIOR; if none was created this gives "null" and
        // the assertions below fail.
        String renewed = String.valueOf(value("select CCUENTA from TCUENTA where CUENTAANTERIOR = '3201'"));
        // 182 days of interest to 2026-07-16 renew with the capital: 8182 at 4.50 + 1.00
        assertEquals(0, new BigDecimal("8182").compareTo(number("select MONTO from TCUENTAPLAZO where CCUENTA = '" + renewed
            + "'")));
        assertEquals(0, new BigDecimal("5.5").compareTo(number("select TASA from TCUENTACATEGORIASTASAS where CCUENTA = '"
            + renewed + "'")));
        // Item 2 of transaction 3120 credits the 8182 as PLAEFE of the new account; that amount is
        // two days more interest than the payment test's 180, since this account matures two days
        // later.
        assertEquals("2 PLAEFE C 8182", posted(renewed));
        // 3202 is not due, so the run leaves it without movements.
        assertEquals("null", posted("3202"));
    }

    @Test
    public void maturationMovesABalanceWhoseTermCodeNoLongerFitsItsDaysToMaturity() throws Exception {
        // Both balances are 'DPF' with state 'NOR'. The ranges are P1 0 to 30 days, P2 31 to 90,
        // and P3 from 91. TCATEGORYMATURATION moves PLAEFE through transaction 3060, with item 1
        // on the credit side and item 2 on the debit side.
        sql(account("3301", 100, "2026-08-10") + account("3302", 100, "2026-11-07")
            + balance("3301", "PLAEFE", 1, "1", "2026-01-15", "2026-08-10", "SAL", "10000", "0", "1")
            + balance("3302", "PLAEFE", 1, "1", "2026-01-15", "2026-11-07", "SAL", "8000", "0", "1")
            + "UPDATE TSALDOS SET CCLASIFICACIONCONTABLE = 'DPF', CESTADOOPERACION = 'NOR', CODIGOPLAZO = 'P2' WHERE CCUENTA = '3301';"
            + "UPDATE TSALDOS SET CCLASIFICACIONCONTABLE = 'DPF', CESTADOOPERACION = 'NOR', CODIGOPLAZO = 'P3' WHERE CCUENTA = '3302';"
            + "INSERT INTO TRANGOSCLASIFICACION (CSUBSISTEMA, CCLASIFICACIONCONTABLE, CESTATUSCUENTA, CESTADOOPERACION, CODIGOPLAZO,"
            + " PLAZOMINIMO, PLAZOMAXIMO) VALUES ('05', 'DPF', '002', 'NOR', 'P1', 0, 30), ('05', 'DPF', '002', 'NOR', 'P2', 31, 90),"
            + " ('05', 'DPF', '002', 'NOR', 'P3', 91, 99999);"
            + "INSERT INTO TCATEGORYMATURATION (CATEGORIA, CGRUPOBALANCE, CESTATUSCUENTA, CSUBSISTEMA, CTRANSACCION,"
            + " VERSIONTRANSACCION, RUBRO_CREDITO, RUBRO_DEBITO) VALUES ('PLAEFE', '1', '002', '05', '3060', '01', 1, 2);");
        batch("9003", "queue MaturationCommand\nstep MaturationCommand MATURATION\n");
        // 26 days left, still coded P2 (31 to 90 days); 3302's 115 days fit its P3
        assertEquals("1 PLAEFE C 10000, 2 PLAEFE D 10000", posted("3301"));
        assertEquals("null", posted("3302"));
    }

    @Test
    public void provisionValuesTheDailyInterestOfAQuotaStartingNextFromItsInstallment() throws Exception {
        // 3401's DEPPLA balance on subaccount 2 starts on the next accounting date, with a 5.00
        // rate and an IDEPP quota value of 125.00; 3402 has neither a rate row nor a quota
        // category row.
        sql(account("3401", 100, "2026-10-14") + account("3402", 100, "2026-11-07")
            + balance("3401", "DEPPLA", 2, "2", "2026-07-16", "2026-10-14", "SAL", "10000", "0", "1")
            + balance("3402", "DEPPLA", 2, "2", "2026-02-10", "2026-11-07", "SAL", "8000", "0", "1")
            + "INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASA) VALUES ('3401', 1, " + TS + ", 'IDEPP', '2', 'DEPPLA',"
            + " '2', 'USD', 'TBP', 5.00);"
            + "INSERT INTO TQUOTASCATEGORIESACCOUNT (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, CATEGORIA, CGRUPOBALANCE, FHASTA,"
            + " CPERSONA_COMPANIA, VALORCATEGORIA) VALUES ('3401', 2, 0, '299912', 'IDEPP', '2', " + TS + ", 1, 125.00);");
        // The expected 1.42 is 125.00 / 88 = 1.4205 at two decimals. 88 is the count between the
        // quota's dates with 30-day months: 3 × 30 − 2.
        batch("9004", "queue ProvisionCommand\nstep ProvisionCommand PROVISION\n");
        // 125.00 over the quota's 88 days (30/365)
        assertEquals(0, new BigDecimal("1.42").compareTo(number("select PROVISIONDIA from TSALDOS where CCUENTA = '3401' "
            + "and CATEGORIA = 'IDEPP'")));
        // Without a rate or quota category, no IDEPP balance is created for 3402.
        assertEquals(0L, ((Number) value("select count(*) from TSALDOS where CCUENTA = '3402' and CATEGORIA = 'IDEPP'"))
            .longValue());
    }

    @Test
    public void holdProvisionValuesTheInterestAgainOnceACheckIsReleased() throws Exception {
        // 3501 accrues 1.23 a day on 10000 at 5.00, while a local check of 1000, neither confirmed
        // nor returned, is due for release on the accounting date; 3502 has no check and no rate
        // row.
        sql(account("3501", 100, "2027-01-10") + account("3502", 100, "2026-11-07")
            + balance("3501", "DEPPLA", 1, "2", "2026-01-15", "2027-01-10", "SAL", "10000", "0", "1")
            + balance("3501", "IDEPP", 1, "2", "2026-01-15", "2027-01-10", "ACC", "0", "1.23", "0")
            + balance("3502", "DEPPLA", 1, "2", "2026-02-10", "2026-11-07", "SAL", "8000", "0", "1")
            + balance("3502", "IDEPP", 1, "2", "2026-02-10", "2026-11-07", "ACC", "0", "0.99", "0")
            + "INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASA) VALUES ('3501', 1, " + TS + ", 'IDEPP', '2', 'DEPPLA',"
            + " '2', 'USD', 'TBP', 5.00);"
            + "INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, CONFIRMADO, DEVUELTO,"
            + " FALIBERAR, VALORCHEQUE) VALUES (3501, '1', '3501', 1, '0', '0', DATE '2026-07-15', 1000);");
        // 1.23 is 9000 × 5% / 365 = 1.2329, the capital less the held check; after the release,
        // 10000 gives 1.3699, asserted as 1.37.
        batch("9005", "queue HoldProvisionCommand\nstep HoldProvisionCommand HOLDPROVISION\n");
        // 1.23 while 1000 was held; now 10000 * 5% / 365
        assertEquals(0, new BigDecimal("1.37").compareTo(number("select PROVISIONDIA from TSALDOS where CCUENTA = '3501' "
            + "and CATEGORIA = 'IDEPP'")));
        assertEquals(0, new BigDecimal("0.99").compareTo(number("select PROVISIONDIA from TSALDOS where CCUENTA = '3502' "
            + "and CATEGORIA = 'IDEPP'")));
    }

    @Test
    public void expirePrecancelationAnnulsAnUnapprovedRequestAndRestoresTheRenewal() throws Exception {
        // 3601 is in condition 'SOP' with its request still at '001'. It has a current term row
        // under M3601 at version 2, an earlier row from the opening (M-OPEN, renewal on, version
        // 1) and a pending payout row. 3602's request is already at '002', with condition 'PRE'.
        sql(account("3601", 100, "2027-01-10") + account("3602", 100, "2026-11-07")
            + "UPDATE TCUENTA SET NUMEROMENSAJE = 'M3601', CCONDICIONOPERATIVA = 'SOP' WHERE CCUENTA = '3601';"
            + "UPDATE TCUENTA SET NUMEROMENSAJE = 'M3602', CCONDICIONOPERATIVA = 'PRE' WHERE CCUENTA = '3602';"
            + "UPDATE TCUENTAPLAZO SET NUMEROMENSAJE = 'M3601', VERSIONCONTROL = 2 WHERE CCUENTA = '3601';"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, MONTO, FVENCIMIENTO, RENOVACIONAUTOMATICA,"
            + " RENOVAINTERESES, NUMEROMENSAJE, VERSIONCONTROL) VALUES ('3601', 1, TIMESTAMP '2026-07-14 09:00:00', 10000,"
            + " DATE '2027-01-10', '1', '1', 'M-OPEN', 1);"
            + "INSERT INTO TCUENTAAPROBACIONTRANSACCION (CCUENTA, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, FHASTA,"
            + " FINGRESO, VERSIONTRANSACCION, CESTATUSSOLICITUD) VALUES ('3601', 1, '05', '3011', " + TS + ", TIMESTAMP"
            + " '2026-07-14 09:00:00', '01', '001'), ('3602', 1, '05', '3011', " + TS + ", TIMESTAMP '2026-07-14 09:00:00', '01', '002');"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO,"
            + " EVENTOCANCELACION) VALUES ('3601', 1, " + TS + ", 1, 'CRE', 'P');");
        // 3602 is also named on an account line and must still come out unchanged.
        batch("9006", "queue PrecancelationCommand\nstep PrecancelationCommand EXPIRE_PRECANCELATION\n"
            + "account 3602 EXPIRE_PRECANCELATION\n");
        // The unapproved request moves from '001' to '005', and the account condition returns to
        // 'NRL'.
        assertEquals("005", value("select CESTATUSSOLICITUD from TCUENTAAPROBACIONTRANSACCION where CCUENTA = '3601'"));
        assertEquals("NRL", value("select CCONDICIONOPERATIVA from TCUENTA where CCUENTA = '3601' and FHASTA = FNCFHASTA"));
        // The current term row now carries the opening row's renewal flag and message instead of
        // the '0' and M3601 it held.
        assertEquals("1 M-OPEN", value("select RENOVACIONAUTOMATICA || ' ' || NUMEROMENSAJE from TCUENTAPLAZO where "
            + "CCUENTA = '3601' and FHASTA = " + TS));
        // The expired request's payout row is no longer current.
        assertEquals(0L, ((Number) value("select count(*) from TCUENTAPARADESEMBOLSO where CCUENTA = '3601' and FHASTA = "
            + TS)).longValue());
        // approved, with no disbursement pending
        assertEquals("002 PRE", value("select a.CESTATUSSOLICITUD || ' ' || c.CCONDICIONOPERATIVA from "
            + "TCUENTAAPROBACIONTRANSACCION a join TCUENTA c on c.CCUENTA = a.CCUENTA where a.CCUENTA = '3602'"));
    }

    @Test
    public void accountsCloseToMaturityAreWarnedByTextOrMailAndOneWithNeitherFailsAlone() throws Exception {
        // With DIASPLAZOVENCIMIENTO at 10, 3701 to 3703 mature within 5 to 7 days and 3704 in 77.
        // Holder 300 has a 'CEL' phone, 400 has a 'CE' address with padding and capitals, and 500
        // has neither.
        sql(account("3701", 300, "2026-07-20") + account("3702", 400, "2026-07-22") + account("3703", 500, "2026-07-21")
            + account("3704", 300, "2026-09-30")
            + "UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'NRL' WHERE CCUENTA like '370_';"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
            + " (1, 'DIASPLAZOVENCIMIENTO', " + TS + ", 10);"
            + "INSERT INTO TTELEPHONEPERSON (CPERSONA, FHASTA, STELEFONO, CTIPOTELEFONO, NUMEROTELEFONO) VALUES"
            + " (300, " + TS + ", 1, 'CEL', '0991234567');"
            + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, FHASTA, NUMERODIRECCION, CTIPODIRECCION, DIRECCION) VALUES"
            + " (400, " + TS + ", 1, 'CE', ' Juan.Rios@Example.com ');");
        String out = batch("9007", "queue MailNotificationTermCloseToBeExpired\n"
            + "step MailNotificationTermCloseToBeExpired TERM_NEXT_TO_BE_EXPIRED\n");
        // One SMS goes to the 'CEL' number of 3701's holder.
        assertEquals(1L, ((Number) value("select count(*) from TNOTIFICACIONES where CANAL = 'SMS' and DESTINO = '0991234567'"))
            .longValue());
        // The destination is expected trimmed and lower-cased, and the text gives both dates in
        // day-month-year form.
        assertEquals("Estimado cliente: al 15-07-2026 le recordamos que su deposito a plazo 3702 vence el 22-07-2026.",
            value("select TEXTO from TNOTIFICACIONES where CANAL = 'MAIL' and DESTINO = 'juan.rios@example.com'"));
        // 3703's error is printed while the other accounts still finish.
        assertTrue(out, out.contains("error GEN666 LA CUENTA 3703"));
        // Results for transaction 9007: 0 for the two warned accounts and 1 for the failed one.
        assertEquals("3701 0, 3702 0, 3703 1", value("select listagg(CCUENTA || ' ' || CRESULTADO, ', ') within group "
            + "(order by CCUENTA) from TCUENTAFECHACONTABLE where CTRANSACCION = '9007'"));
        // a run again takes only the account that failed
        assertTrue(batch("9007", "queue MailNotificationTermCloseToBeExpired\n").startsWith("accounts to process: 1\n"));
        // 3704, beyond the 10 days, is never queued.
        assertEquals(0L, ((Number) value("select count(*) from TCUENTASBATCHPROCESAR where CCUENTA = '3704'")).longValue());
    }

    @Test
    public void automaticUnlockAnnulsTheDocumentAndRunsTheNotification() throws Exception {
        // Both accounts are 'BLQ' since an earlier date and have a 'CDS' document; 3801 is named
        // for AUTOMATICUNLOCK and 3802 for READJUSTMENT_RATE.
        sql(account("3801", 100, "2027-01-10") + account("3802", 100, "2027-01-10")
            + "UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'BLQ', FDESDE = TIMESTAMP '2026-03-01 10:00:00' WHERE CCUENTA like '380_';"
            + "INSERT INTO TCUENTADOCUMENTOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, CTIPODOCUMENTOPRODUCTO) VALUES"
            + " ('3801', " + TS + ", 1, 'CDS-1', 'CDS'), ('3802', " + TS + ", 1, 'CDS-2', 'CDS');");
        batch("9008", "step AutomaticUnlock AUTOMATICUNLOCK\naccount 3801 AUTOMATICUNLOCK\naccount 3802 READJUSTMENT_RATE\n");
        // 3801 ends in 'ANU', with its document annulled on the accounting date by user BATCH.
        assertEquals("ANU 2026-07-15 00:00:00 BATCH", value("select c.CCONDICIONOPERATIVA || ' ' || d.FANULACION || ' ' || "
            + "d.CUSUARIO_ANULACION from TCUENTA c join TCUENTADOCUMENTOS d on d.CCUENTA = c.CCUENTA where c.CCUENTA = '3801' and c.FHASTA = FNCFHASTA"));
        // Two notifications on that channel refer to 3801, by destination or by NUMEROCUENTA in
        // the text.
        assertEquals(2L, ((Number) value("select count(*) from TNOTIFICACIONES where CANAL = 'TRX 04-7430-01' and (DESTINO = "
            + "'3801' or TEXTO like '%NUMEROCUENTA=3801%')")).longValue());
        // queued for another process: left alone
        assertEquals("BLQ", value("select CCONDICIONOPERATIVA from TCUENTA where CCUENTA = '3802'"));
    }

    @Test
    public void changeAccountingDateMovesTheRestOfTheAccountsWorkToTheNextDate() throws Exception {
        // 3901 matured on the previous date with 5000 of capital and one quota, and has no payout
        // row.
        sql(account("3901", 100, "2026-07-14")
            + balance("3901", "PLAEFE", 1, "1", "2026-01-15", "2026-07-14", "SAL", "5000", "0", "1")
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL)"
            + " VALUES ('3901', 1, 0, '299912', " + TS + ", 1, 5000);");
        // The date change runs first, with no process word, and then the PAYMENT step for 3901.
        batch("9009", "step ChangeAccountAccountingDateCommand\nstep PaymentCommand PAYMENT\naccount 3901 PAYMENT\n");
        // The quota's payment date is the next accounting date, not the date the run started with.
        assertEquals("2026-07-16 00:00:00.0", String.valueOf(value("select FPAGO from TCUENTACUOTAS where CCUENTA = '3901' and FHASTA = FNCFHASTA")));
        // every item of the run, the payment's own among them, carries the next date
        assertEquals("2026-07-16 00:00:00 2026-07-16 00:00:00", value("select min(FCONTABLE) || ' ' || max(FCONTABLE) from TMOVIMIENTOS where CCUENTA = '3901'"));
    }

    @Test
    public void closeProvisionClosesTheAccrualOfAQuotaMaturingOnTheNextDate() throws Exception {
        // 4001's IDEPP accrual, at 1.37 a day on a zero balance, ends on the accounting date;
        // 4002's runs on for weeks.
        sql(account("4001", 100, "2027-01-10") + account("4002", 100, "2026-08-30")
            + balance("4001", "IDEPP", 1, "2", "2026-04-16", "2026-07-15", "ACC", "0", "1.37", "1")
            + balance("4002", "IDEPP", 1, "2", "2026-06-01", "2026-08-30", "ACC", "0", "0.62", "1"));
        batch("9010", "step CloseProvisionCommand CLOSE_PROVISION\naccount 4001 CLOSE_PROVISION\naccount 4002 CLOSE_PROVISION\n");
        // Item 1 of transaction 7010 credits IDEPP; the amount reads 0 after posted's cast to a
        // whole number.
        assertEquals("1 IDEPP C 0", posted("4001"));
        assertEquals("null", posted("4002"));
    }

    @Test
    public void localChecksDueAreConfirmedAndTheirRetentionReleased() throws Exception {
        // 4101's local check of 1000 is due on the accounting date, and 4102's check of 500 is due
        // later; both are unconfirmed and not returned.
        sql(account("4101", 100, "2027-01-10") + account("4102", 100, "2026-11-28")
            + balance("4101", "PLACHL", 1, "1", "2026-07-10", "2027-01-10", "SAL", "1000", "0", "0")
            + balance("4102", "PLACHL", 1, "1", "2026-07-14", "2026-11-28", "SAL", "500", "0", "0")
            + "INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, CONFIRMADO, DEVUELTO,"
            + " FALIBERAR, VALORCHEQUE, CTIPOCUENTACAMARA) VALUES (4101, '1', '4101', 1, '0', '0', DATE '2026-07-15', 1000, 20),"
            + " (4102, '1', '4102', 1, '0', '0', DATE '2026-07-20', 500, 20);");
        batch("9011", "step ConfirmLocalChecksCommand CONFIRM_LOCAL_TERM\naccount 4101 CONFIRM_LOCAL_TERM\n"
            + "account 4102 CONFIRM_LOCAL_TERM\n");
        // Item 4 of transaction 3070 debits PLACHL by the check's 1000.
        assertEquals("4 PLACHL D 1000", posted("4101"));
        // The due check is flagged confirmed, with the accounting date as its confirmation date;
        // 4102's check stays unconfirmed.
        assertEquals("1 2026-07-15 00:00:00", value("select CONFIRMADO || ' ' || FCONFIRMACION from TCUENTACHEQUESLOCALES "
            + "where CCUENTA = '4101'"));
        assertEquals("0", value("select CONFIRMADO from TCUENTACHEQUESLOCALES where CCUENTA = '4102'"));
    }

    @Test
    public void remittanceChecksDueAreReleasedAndConfirmedOnesOfGroup91Blocked() throws Exception {
        // Route R1 lies in zone Z1 with retention 'RL'. 4201's check of 700 is due on the
        // accounting date and 4202's check of 400 later. 4203, in product group '91', holds a
        // check of 300 that was confirmed and due the day before.
        sql(account("4201", 100, "2027-01-10") + account("4202", 100, "2026-11-28") + account("4203", 100, "2026-11-07")
            + "UPDATE TCUENTA SET CGRUPOPRODUCTO = '91' WHERE CCUENTA = '4203';"
            + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, ZONARUTATRANSITO) VALUES ('R1', 'Z1');"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, CTIPORETENCION) VALUES ('Z1', 'RL');"
            + "INSERT INTO TCUENTACHEQUESREMESAS (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, CONFIRMADO, DEVUELTO,"
            + " FALIBERAR, VALORCHEQUE, RUTATRANSITO, NUMEROMENSAJE) VALUES (4201, '1', '4201', 1, '0', '0', DATE '2026-07-15',"
            + " 700, 'R1', 'D1'), (4202, '1', '4202', 1, '0', '0', DATE '2026-07-20', 400, 'R1', 'D2'),"
            + " (4203, '1', '4203', 1, '1', '0', DATE '2026-07-14', 300, 'R1', 'D3');");
        batch("9012", "step ConfirmRemitChecksCommand CONFIRM_REMIT_TERM\naccount 4201 CONFIRM_REMIT_TERM\n"
            + "account 4202 CONFIRM_REMIT_TERM\naccount 4203 CONFIRM_REMIT_TERM\n");
        // Item 1 of transaction 3080 debits PLACHR by 700 for the released check.
        assertEquals("1 PLACHR D 700", posted("4201"));
        // The movement's concept is the zone's 'RL', and the check row moves from partition '1' to
        // '0', confirmed on the accounting date.
        assertEquals("RL 0 1 2026-07-15 00:00:00", value("select m.CONCEPTO || ' ' || r.PARTICION || ' ' || r.CONFIRMADO || ' ' "
            + "|| r.FCONFIRMACION from TCUENTACHEQUESREMESAS r, TMOVIMIENTOS m where r.CCUENTA = '4201' and m.CCUENTA = '4201'"));
        // Item 1 of transaction 3081 credits PLABLQ by the confirmed 300.
        assertEquals("1 PLABLQ C 300", posted("4203"));
        assertEquals("null", posted("4202"));
    }

    @Test
    public void debitToSiafDebitsTheCreditAccountOfEachCreditPayoutOfTheDay() throws Exception {
        // Payouts to subsystem 04 accounts: 'CRE' to 4301 on the run's date; 'EFE' to 4302 that
        // day and 'CRE' three days earlier; from 4313, 'EFE' to 4312 earlier and 'CRE' to 4311 on
        // the run's date.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CMONEDA, CESTATUSCUENTA) VALUES"
            + " ('4301', 1, " + TS + ", '04', 'USD', '002'), ('4302', 1, " + TS + ", '04', 'USD', '002'),"
            + " ('4311', 1, " + TS + ", '04', 'USD', '002'), ('4312', 1, " + TS + ", '04', 'USD', '002');"
            + "INSERT INTO TCUENTADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FEVENTO, FHASTA, SCUENTADESEMBOLSO, CCUENTA_CREDITO,"
            + " CFORMADESEMBOLSO, MONTO) VALUES ('4303', 1, DATE '2026-07-13', " + TS + ", 1, '4301', 'CRE', 500),"
            + " ('4304', 1, DATE '2026-07-13', " + TS + ", 1, '4302', 'EFE', 300),"
            + " ('4305', 1, DATE '2026-07-10', " + TS + ", 1, '4302', 'CRE', 200),"
            + " ('4313', 1, DATE '2026-07-01', " + TS + ", 1, '4312', 'EFE', 300),"
            + " ('4313', 1, DATE '2026-07-13', " + TS + ", 2, '4311', 'CRE', 500);");
        // The extra accountingDate line follows batch's default, and the expected results match
        // payouts dated on this later date.
        batch("9013", "accountingDate = 2026-07-13\nstep DebitToSiafCommand\naccount 1001 DEBIT_SIAF\n");
        // Item 1 of transaction 2100 debits the credit account; its category and side come out
        // empty in posted's text.
        assertEquals("1   500", posted("4301"));
        // Neither an 'EFE' payout of the day nor a 'CRE' payout of an earlier day posts anything.
        assertEquals("null", posted("4302"));
        // The rule works per payout, not per paying account: 4313's second subaccount posts to
        // 4311, while its first does not post to 4312.
        assertEquals("1   500", posted("4311"));
        assertEquals("null", posted("4312"));
    }

    @Test
    public void readjustmentTakesTheTariffsRateKeepingTheSpreadAndMovesTheNextReadjustment() throws Exception {
        // Both accounts are due for readjustment with frequency 1, which is 30 days. 4401 has base
        // 4.00, margin 1.00 and rate 5.25; 4402 already has the seeded TBP of 4.50 as its base, at
        // 5.50.
        sql(account("4401", 100, "2027-01-10") + account("4402", 100, "2027-01-10")
            + "UPDATE TCUENTAPLAZO SET FPROXIMOREAJUSTE = DATE '2026-07-15', TASAREAJUSTABLE = '1', CFRECUENCIA_REAJUSTE = 1"
            + " WHERE CCUENTA like '440_';"
            + "INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (0, 0), (1, 30);"
            + "INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASABASE, MARGEN, RELACIONMATEMATICA, TASA) VALUES ('4401', 1, "
            + TS + ", 'IDEPP', '2', 'PLAEFE', '1', 'USD', 'TBP', 4.00, 1.00, '+', 5.25), ('4402', 1, " + TS + ", 'IDEPP', '2',"
            + " 'PLAEFE', '1', 'USD', 'TBP', 4.50, 1.00, '+', 5.50);"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL, INTERES,"
            + " FDESDE, FVENCIMIENTO, NUMERODIASPROVISION) VALUES ('4401', 1, 0, '299912', " + TS + ", 1, 10000, 250,"
            + " DATE '2026-01-15', DATE '2027-01-10', 360);"
            + balance("4401", "PLAEFE", 1, "1", "2026-01-15", "2027-01-10", "SAL", "10000", "0", "1"));
        batch("9014", "step ReadjustmentRateCommand READJUSTMENT_RATE\naccount 4401 READJUSTMENT_RATE\n"
            + "account 4402 READJUSTMENT_RATE\n");
        // 4.50 + 1.00, plus the 0.25 the account had over 4.00 + 1.00
        assertEquals("4.50 5.75", value("select TASABASE || ' ' || TASA from TCUENTACATEGORIASTASAS where CCUENTA = '4401'"));
        // 4402's base already equals TBP, so its rate stays 5.50.
        assertEquals("5.50", value("select cast(TASA as varchar) from TCUENTACATEGORIASTASAS where CCUENTA = '4402'"));
        // Both next-readjustment dates move forward, whether or not the rate changed.
        assertEquals(2L, ((Number) value("select count(*) from TCUENTAPLAZO where CCUENTA like '440_' and FHASTA = " + TS
            + " and FPROXIMOREAJUSTE = DATE '2026-08-15'")).longValue());
    }

    @Test
    public void readjustmentWithoutATariffForTheInterestFrequencyKeepsTheRate() throws Exception {
        // 4411 pays interest with frequency 1, while the only seeded tariff row is for frequency
        // 0.
        sql(account("4411", 100, "2027-01-10")
            + "UPDATE TCUENTAPLAZO SET FPROXIMOREAJUSTE = DATE '2026-07-15', TASAREAJUSTABLE = '1', CFRECUENCIA_REAJUSTE = 1,"
            + " CFRECUENCIA_INTERES = 1 WHERE CCUENTA = '4411';"
            + "INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASABASE, MARGEN, RELACIONMATEMATICA, TASA) VALUES ('4411', 1, "
            + TS + ", 'IDEPP', '2', 'PLAEFE', '1', 'USD', 'TBP', 4.00, 1.00, '+', 5.25);");
        batch("9018", "step ReadjustmentRateCommand READJUSTMENT_RATE\naccount 4411 READJUSTMENT_RATE\n");
        // With no tariff found, the base and rate stay 4.00 and 5.25.
        assertEquals("4.00 5.25", value("select TASABASE || ' ' || TASA from TCUENTACATEGORIASTASAS where CCUENTA = '4411'"));
        // The next-readjustment date still moves forward.
        assertEquals(1L, ((Number) value("select count(*) from TCUENTAPLAZO where CCUENTA = '4411' and FHASTA = " + TS
            + " and FPROXIMOREAJUSTE = DATE '2026-08-15'")).longValue());
    }

    @Test
    public void relatedPersonsBalanceFollowsTheEffectivePawnedAndLockedBalances() throws Exception {
        // Each account has PLAEFE and an OPAEVP balance in group 74; 4501 also has 200 in PLAPIG.
        sql(account("4501", 100, "2027-01-10") + account("4502", 100, "2026-11-28") + account("4503", 100, "2026-11-07")
            + balance("4501", "PLAEFE", 1, "1", "2026-01-15", "2027-01-10", "SAL", "10000", "0", "1")
            + balance("4501", "PLAPIG", 0, "1", "2026-03-01", "2027-01-10", "SAL", "200", "0", "0")
            + balance("4501", "OPAEVP", 0, "74", "2026-01-15", "2027-01-10", "SAL", "9000", "0", "0")
            + balance("4502", "PLAEFE", 1, "1", "2026-06-01", "2026-11-28", "SAL", "5000", "0", "1")
            + balance("4502", "OPAEVP", 0, "74", "2026-06-01", "2026-11-28", "SAL", "5500", "0", "0")
            + balance("4503", "PLAEFE", 1, "1", "2026-02-10", "2026-11-07", "SAL", "8000", "0", "1")
            + balance("4503", "OPAEVP", 0, "74", "2026-02-10", "2026-11-07", "SAL", "8000", "0", "0"));
        batch("9015", "step RelatedPersonsCommand RELATED_PERSONS\naccount 4501 RELATED_PERSONS\naccount 4502 RELATED_PERSONS\n"
            + "account 4503 RELATED_PERSONS\n");
        // 4501 has 10000 + 200 = 10200 against 9000, so transaction 3100 debits OPAEVP and credits
        // OPAEVC by 1200.
        assertEquals("1 OPAEVP D 1200, 2 OPAEVC C 1200", posted("4501"));
        // 4502 has 5000 against 5500, so transaction 3101 credits OPAEVP and debits OPAEVC by 500.
        assertEquals("1 OPAEVP C 500, 2 OPAEVC D 500", posted("4502"));
        // 4503's 8000 already equals its OPAEVP, so nothing is posted.
        assertEquals("null", posted("4503"));
    }

    @Test
    public void releasePawnTermsReleasesEachPledgeOfAPawnedAccount() throws Exception {
        // 4601 has 4800 on subaccount 2 and 200 in PLAPIG, pledged by L-900, with a funds row at
        // 'ING' and 200 pending, all under M-PIG; 4602 has no pledge.
        sql(account("4601", 100, "2027-01-10") + account("4602", 100, "2026-11-07")
            + balance("4601", "PLAEFE", 2, "1", "2026-07-15", "2027-01-10", "SAL", "4800", "0", "1")
            + balance("4601", "PLAPIG", 0, "1", "2026-03-01", "2027-01-10", "SAL", "200", "0", "0")
            + balance("4602", "PLAEFE", 1, "1", "2026-02-10", "2026-11-07", "SAL", "8000", "0", "1")
            + "INSERT INTO TACCOUNTPLEDGE (CCUENTA, FHASTA, CCUENTA_PIGNORADA, NUMEROMENSAJE, VALORPIGNORADO) VALUES"
            + " ('L-900', " + TS + ", '4601', 'M-PIG', 200);"
            + "INSERT INTO TACCOUNTPIGNORATIONFUNDS (CCUENTA, CPERSONA_COMPANIA, FHASTA, SPIGNORACIONFONDOS, ESTATUSPIGNORACION,"
            + " VALORPIGNORACION, MONTOPENDIENTE, NUMEROMENSAJE) VALUES ('4601', 1, " + TS + ", 1, 'ING', 200, 200, 'M-PIG');"
            // the release event is at version 02 of its transaction, the batch request at 01
            + "UPDATE TSUBSISTEMAEVENTOSID SET VERSIONTRANSACCION = '02' WHERE CEVENTO = 'RELEASE_PAWN_TERMS';"
            + "UPDATE TITEMDEFINITION SET VERSIONTRANSACCION = '02' WHERE CTRANSACCION = '3110';");
        batch("9016", "step ReleasePawnTerms RELEASE_PAWN_TERMS\naccount 4601 RELEASE_PAWN_TERMS\naccount 4602 RELEASE_PAWN_TERMS\n");
        // The 200 leaves PLAPIG and returns to PLAEFE through transaction 3110's version 02 items.
        assertEquals("1 PLAPIG D 200, 2 PLAEFE C 200", posted("4601"));
        // The funds row turns to 'LEV', with 200 released and 0 pending.
        assertEquals("LEV 200 0", value("select ESTATUSPIGNORACION || ' ' || MONTOLIBERADO || ' ' || MONTOPENDIENTE from "
            + "TACCOUNTPIGNORATIONFUNDS where CCUENTA = '4601' and FHASTA = FNCFHASTA"));
        assertEquals("null", posted("4602"));
    }

    @Test
    public void renewalRunOnAPledgedAccountWithNothingDuePostsTheReleaseOnce() throws Exception {
        // 4701 renews automatically but is not due; it holds 200 in PLAPIG and an 'ING' funds row,
        // and gets the UNPAWNED event (transaction 3112, PLAPIG debit, PLAEFE credit).
        sql(account("4701", 100, "2027-01-10")
            + "UPDATE TCUENTAPLAZO SET RENOVACIONAUTOMATICA = '1' WHERE CCUENTA = '4701';"
            + balance("4701", "PLAEFE", 1, "1", "2026-01-15", "2027-01-10", "SAL", "10000", "0", "1")
            + balance("4701", "PLAPIG", 0, "1", "2026-03-01", "2027-01-10", "SAL", "200", "0", "0")
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES " + events("UNPAWNED 3112 1") + ";"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, RUBRO_PAR) VALUES " + items("3112 1 PLAPIG 1 D 2", "3112 2 PLAEFE 1 C") + ";"
            + "INSERT INTO TACCOUNTPIGNORATIONFUNDS (CCUENTA, CPERSONA_COMPANIA, FHASTA, SPIGNORACIONFONDOS, ESTATUSPIGNORACION,"
            + " VALORPIGNORACION, MONTOPENDIENTE, NUMEROMENSAJE) VALUES ('4701', 1, " + TS + ", 1, 'ING', 200, 200, 'M-PIG');");
        batch("9019", "step RenewalCommand RENEWAL\naccount 4701 RENEWAL\n");
        // Exactly one debit and one credit of 200: the release is posted once, not repeated by the
        // renewal run.
        assertEquals("1 PLAPIG D 200, 2 PLAEFE C 200", posted("4701"));
    }
}
