/*
 * Exercises the term-deposit maintenance commands end to end against the in-memory database,
 * checking the rows each command leaves and the accounting movements it posts. data() seeds the
 * reference rows once for the whole class: accounting date, event-to-transaction map, item
 * definitions with their debit and credit pairs, tax tariff, holder and credit account 3001. Each
 * test builds its own account with open(), adjusts rows with sql(), runs a command through run()
 * or reverse() with a request from request(), and reads the result back with text(), amount() or
 * movements(). The database lives for the whole class, so no two tests may use the same account
 * code, and a test that changes a shared parameter must put it back.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.term.maintenance.AddCategoriesTerm;
import com.torravio.term.maintenance.AddSolicitudeForPaymentRegisters;
import com.torravio.term.maintenance.ApplyPenaltyRate;
import com.torravio.term.maintenance.CancelApproval;
import com.torravio.term.maintenance.CancelSolicitude;
import com.torravio.term.maintenance.ChangeRate;
import com.torravio.term.maintenance.CreatePreCancellationRegisters;
import com.torravio.term.maintenance.DebitFoundsExpiredTerm;
import com.torravio.term.maintenance.DisbursementAccountTerm;
import com.torravio.term.maintenance.ItfDebitTermOpening;
import com.torravio.term.maintenance.LiquidationDisburmentTerm;
import com.torravio.term.maintenance.NoBlockAmount;
import com.torravio.term.maintenance.NoPignorateAmount;
import com.torravio.term.maintenance.OpeningWithChecks;
import com.torravio.term.maintenance.PartialPayment;
import com.torravio.term.maintenance.PrecancelationApproval;
import com.torravio.term.maintenance.PrecancelationSolicitud;
import com.torravio.term.maintenance.ProcessNoTermBlockedAccount;
import com.torravio.term.maintenance.ProcessNoTermFundsRetention;
import com.torravio.term.maintenance.ProcessTermBlockedAccount;
import com.torravio.term.maintenance.ProcessTermFundsRetention;
import com.torravio.term.maintenance.RegenerationTable;
import com.torravio.term.maintenance.UpdateBalanceForCesion;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maintenance that moves money: cancellations, rate changes, partial payments, blocks, retentions
 * and the garnishment, providence and approval hooks. Each test works on its own term account made
 * by open(): 10000 USD at 5% for 360 days (360/360) from 2026-01-15, interest and capital in quota 1
 * (due 2027-01-10), paid out by credit to account 3001; the accounting date is 2026-07-01.
 */
public class MoneyMaintenanceTest extends JobTestBase {

    /**
     * End date of every current row. History rows carry an earlier FHASTA, and several assertions
     * pick the current version by comparing against this literal.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Column list for item definitions. RUBRO_PAR names the item of the same transaction that
     * balances this one: in 7100, item 1 (PLAEFE debit) pairs with item 2 (PLABLQ credit). Callers
     * append value tuples and a semicolon.
     */
    private static final String ITEMS = "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO,"
        + " CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, RUBRO_PAR, CCONCEPTO) VALUES ";
    /**
     * Column list for balance rows, shared by open(), matured() and the tests that add
     * subaccounts. The tuples must follow this order exactly, ending with the balance, the daily
     * provision and the interest adjustment.
     */
    private static final String BALANCE = "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA,"
        + " CGRUPOBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, CPERSONA_COMPANIA, FDESDE, CSUBSISTEMA, FVENCIMIENTO, FINICIO,"
        + " CTIPOBANCA, PRINCIPAL, CESTATUSCUENTA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOSALDOCATEGORIA, SALDOMONEDACUENTA,"
        + " PROVISIONDIA, AJUSTEINTERES) VALUES ";

    /**
     * JUnit runs the base class's openDatabase() before this method, so these rows go into the
     * fresh database opened for this class and every test in it sees them.
     */
    @BeforeClass
    public static void data() throws Exception {
        // Collects the tuples that map each event name to the transaction that posts it under
        // subsystem 05.
        StringBuilder events = new StringBuilder();
        // Each entry is EVENT:TRANSACTION. The two approval events map to 6013 and 3011, the same
        // codes the approval tests send as their transaction.
        String[] pairs = { "FUNDSTERMRETENTION:7100", "NOTERMRETENTIONFUNDS:7101", "GARNISHMENTORDERTERMD:7102",
            "CONSOLIDATION_CAPITAL_TERM:7110", "REVERSE_PROVISION:7111", "REAJUSTEMENT_RATE:7130", "SOLICITUDE_CREDIT:7131",
            "UNIONCATEGORIES:7140", "UNIFYOUTSANDINGVALUES:7150", "CONFIRM_LOCAL_TERM:7160", "CONFIRM_REMIT_TERM:7161",
            "UPDATE_CESION:7170", "CANCELATION_APPROVED:6013", "PRECANCELATION_APPROVED:3011", "PAYMENTAX:7190",
            "PAYMENT_CREDIT:7180", "PAYMENT_CREDIT_NOSTRO:7181", "REDUCE_ACCOUNT_PAYABLE:7182", "CLOSE_PROVISION:7184" };
        // The separator goes only before the second and later tuples, which gives one valid
        // multi-row VALUES list. The first pair, for example, yields ('05', 'FUNDSTERMRETENTION',
        // 1, TS, '05', '7100', '01', 1).
        for (String p : pairs) {
            events.append(events.length() == 0 ? "" : ", ").append("('05', '").append(p.split(":")[0]).append("', 1, ").append(TS)
                .append(", '05', '").append(p.split(":")[1]).append("', '01', 1)");
        }
        // One script seeds the shared rows. They are: the accounting date 2026-07-01 for branches
        // 1 and 0, USD with two decimals, and frequency 0 of zero days for the single-quota terms.
        // Next come the quota order that puts interest IDEPP before capital PLAEFE, the 2 percent
        // tariff on item 1 of 7190, and the holder's demand account 3001. Last are provision
        // transaction 7120 for IDEPP, the event map and the item definitions. The company-2
        // parameters CODIGOBANCO and CONCEPTOCASTIGO are the values the penalty test works with.
        sql("INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 1, DATE '2026-07-01'),"
            + " (1, 0, DATE '2026-07-01');"
            + "INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (0, 0);"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CORDENCATEGORIACUOTA)"
            + " VALUES (1, '05', '01', '001', " + TS + ", 'PLA');"
            + "INSERT INTO TQUOTACATEGORYORDER (CPERSONA_COMPANIA, CSUBSISTEMA, CORDENCATEGORIACUOTA, CATEGORIA, CGRUPOBALANCE,"
            + " FHASTA, ORDEN) VALUES (1, '05', 'PLA', 'IDEPP', '2', " + TS + ", 1), (1, '05', 'PLA', 'PLAEFE', '2', " + TS + ", 2);"
            // Holder 100 pays 2% tax on the interest of terms under 400 days.
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA) VALUES (100, " + TS + ", 'NAT');"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
            + " (1, 'VALIDATETERM', " + TS + ", 1), (1, 'VALIDATEDAYSTERM', " + TS + ", 400), (2, 'CODIGOBANCO', " + TS + ", 1),"
            + " (2, 'CONCEPTOCASTIGO', " + TS + ", 15);"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO)"
            + " VALUES (1, '05', '7190', '01', 1, 2, 0);"
            + "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CMONEDA, CESTATUSCUENTA, CPERSONA_CLIENTE,"
            + " CSUCURSAL, COFICINA) VALUES ('3001', 1, " + TS + ", '04', 'USD', '002', 100, 1, 1);"
            + "INSERT INTO TPROVISIONTRANSACTION (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('IDEPP', '2', 1, '05', '7120', '01');"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CSUBSISTEMA, CEVENTO, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, RUBRO) VALUES " + events + ";"
            + ITEMS + "('05', '7100', '01', 1, 1, 'PLAEFE', '2', 'D', 2, '10'), ('05', '7100', '01', 2, 1, 'PLABLQ', '2', 'C', NULL, '10'),"
            + " ('05', '7101', '01', 1, 1, 'PLABLQ', '2', 'D', 2, '10'), ('05', '7101', '01', 2, 1, 'PLAEFE', '2', 'C', NULL, '10'),"
            + " ('05', '7102', '01', 1, 1, 'PLAEFE', '2', 'D', NULL, NULL), ('05', '7110', '01', 1, 1, 'PLAEFE', '2', 'D', NULL, NULL),"
            + " ('05', '7111', '01', 1, 1, 'IDEPP', '2', 'D', NULL, NULL), ('05', '7120', '01', 1, 1, 'IDEPP', '2', 'C', 2, NULL),"
            + " ('05', '7120', '01', 2, 1, 'GIDEPP', '2', 'D', NULL, NULL), ('05', '7130', '01', 1, 1, 'PLAEFE', '2', 'D', 3, NULL),"
            + " ('05', '7130', '01', 3, 1, 'TRAVP', '2', 'C', NULL, NULL), ('05', '7131', '01', 1, 1, 'PLAEFE', '2', 'D', NULL, NULL),"
            + " ('05', '7131', '01', 2, 1, 'EFEVIS', '2', 'C', NULL, NULL), ('05', '7140', '01', 1, 1, 'TRAVPC', '2', 'D', 3, NULL),"
            + " ('05', '7140', '01', 2, 1, 'TRAVPI', '2', 'D', 3, NULL), ('05', '7140', '01', 3, 1, 'TRAVP', '2', 'C', NULL, NULL),"
            + " ('05', '7150', '01', 1, 1, 'TRAVP', '2', 'D', 2, NULL), ('05', '7150', '01', 2, 1, 'TRAVP', '2', 'C', NULL, NULL),"
            + " ('05', '7160', '01', 2, 1, 'PLACHL', '2', 'C', NULL, NULL), ('05', '7161', '01', 2, 1, 'PLACHR', '2', 'C', NULL, NULL),"
            + " ('05', '7160', '01', 1, 1, 'PLAEFE', '2', 'D', 2, NULL), ('05', '7161', '01', 1, 1, 'PLAEFE', '2', 'D', 2, NULL),"
            + " ('05', '7170', '01', 1, 1, 'PLAEFE', '2', 'D', NULL, NULL), ('05', '6013', '01', 1, 1, 'PLAEFE', '2', 'D', 3, NULL),"
            + " ('05', '6013', '01', 2, 1, 'IDEPP', '2', 'D', 4, NULL), ('05', '6013', '01', 3, 1, 'TRAVPC', '2', 'C', NULL, NULL),"
            + " ('05', '6013', '01', 4, 1, 'TRAVPI', '2', 'C', NULL, NULL), ('05', '3011', '01', 1, 1, 'PLAEFE', '2', 'D', 3, NULL),"
            + " ('05', '3011', '01', 2, 1, 'IDEPP', '2', 'D', 4, NULL), ('05', '3011', '01', 3, 1, 'TRAVPC', '2', 'C', NULL, NULL),"
            + " ('05', '3011', '01', 4, 1, 'TRAVPI', '2', 'C', NULL, NULL), ('05', '3011', '01', 5, 1, 'MULTA', '2', 'D', 6, NULL),"
            + " ('05', '3011', '01', 6, 1, 'INGMUL', '2', 'C', NULL, NULL), ('05', '3011', '01', 7, 1, 'CARGO', '2', 'D', 8, NULL),"
            + " ('05', '3011', '01', 8, 1, 'INGCAR', '2', 'C', NULL, NULL), ('05', '3011', '01', 9, 1, 'VALBIE', '2', 'D', 10, NULL),"
            + " ('05', '3011', '01', 10, 1, 'INGVAL', '2', 'C', NULL, NULL), ('05', '7190', '01', 1, 1, 'TRAVPI', '2', 'D', 2, NULL),"
            + " ('05', '7190', '01', 2, 1, 'IMPRET', '2', 'C', NULL, NULL), ('05', '7180', '01', 1, 1, 'TRAVP', '2', 'D', 2, NULL),"
            + " ('05', '7180', '01', 2, 1, 'EFEVIS', '2', 'C', NULL, NULL), ('05', '7181', '01', 1, 1, 'TRAVP', '2', 'D', NULL, NULL), ('05', '7182', '01', 1, 1, 'TRAVP', '2', 'D', 2, NULL),"
            + " ('05', '7182', '01', 2, 1, 'IDEPP', '2', 'C', NULL, NULL), ('05', '6501', '01', 1, 1, 'TRAVP', '2', 'D', NULL, NULL),"
            + " ('05', '7200', '01', 1, 1, 'PLAEFE', '2', 'C', NULL, NULL);");
    }

    /** The term account of a test (see the class comment), with its quota, balances and payout instructions. */
    private static void open(String a) throws Exception {
        // Leading columns of each balance tuple: the account, the far-future FHASTA as a date and
        // its partition '299912'. The caller appends the category and the subaccount.
        String key = "('" + a + "', DATE '2999-12-31', '299912', ";
        // Columns shared by the three balance rows, from SSUBCUENTA 0 through CTIPOBANCA '1', with
        // the term running from 2026-01-15 to 2027-01-10. The caller appends PRINCIPAL, status,
        // product, balance type and the amounts.
        String rest = ", 0, '2', 1, 1, 'USD', 1, DATE '2026-01-15', '05', DATE '2027-01-10', DATE '2026-01-15', '1', ";
        // Builds the term in one script. It holds the account in condition NRL; a term of 10000
        // for 360 days on the 360/360 base with one capital and one interest quota at frequency 0;
        // holder 100 as PRI; rate 5 on IDEPP with PLAEFE as its capital. Quota 1 has 355 provision
        // days, so its interest is 10000 × 5% × 355 / 360 = 493.06. The accrual balances carry a
        // daily provision of 10000 × 5% / 360 = 1.3888888889, and two payouts credit capital and
        // interest to 3001.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CCONDICIONOPERATIVA, FAPERTURA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA, CTIPOBANCA) VALUES ('" + a
            + "', 1, " + TS + ", '05', '01', '001', 'USD', '002', 'NRL', DATE '2026-01-15', 100, 1, 1, '1');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, MONTO, PLAZO, FVENCIMIENTO, RENOVACIONAUTOMATICA,"
            + " RENOVAINTERESES, CBASECALCULO, NUMEROCUOTASCAPITAL, NUMEROCUOASINTERES, CFRECUENCIA_CAPITAL, CFRECUENCIA_INTERES,"
            + " CTIPOCUOTA) VALUES ('" + a + "', 1, " + TS + ", 10000, 360, DATE '2027-01-10', '0', '1', '360/360', 1, 1, 0, 0, 'INT');"
            + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO) VALUES ('" + a
            + "', 100, 1, " + TS + ", 'PRI');"
            + "INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASA, TASAEFECTIVA) VALUES ('" + a + "', 1, " + TS + ", 'IDEPP', '2',"
            + " 'PLAEFE', '2', 'USD', 'TBP', 5, 5);"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, NUMERODIASPROVISION,"
            + " NUMERODIASCALENDARIO, FVENCIMIENTO, CMONEDA, CAPITAL, INTERES) VALUES ('" + a + "', 1, 0, '299912', " + TS
            + ", 1, 355, 360, DATE '2027-01-10', 'USD', 10000, 493.06);"
            + "INSERT INTO TQUOTASCATEGORIESACCOUNT (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, CATEGORIA, CGRUPOBALANCE, FHASTA,"
            + " CPERSONA_COMPANIA, VALORCATEGORIA) VALUES ('" + a + "', 1, 0, '299912', 'PLAEFE', '2', " + TS + ", 1, 10000),"
            + " ('" + a + "', 1, 0, '299912', 'IDEPP', '2', " + TS + ", 1, 493.06);"
            + BALANCE + key + "'PLAEFE', 1" + rest + "'1', '002', '01', '001', 'SAL', 10000, 0, 0), " + key + "'IDEPP', 1" + rest
            + "'1', '002', '01', '001', 'ACC', 0, 1.3888888889, 0), " + key + "'GIDEPP', 1" + rest
            + "'0', '002', '01', '001', 'ACC', 0, 1.3888888889, 0);"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CATEGORIA, CGRUPOBALANCE,"
            + " MONTO, PORCENTAJE, CFORMADESEMBOLSO, CCUENTA_CREDITO, CMONEDA, EVENTOCANCELACION) VALUES ('" + a + "', 1, " + TS
            + ", 1, 'PLAEFE', '2', 10000, 100, 'CRE', '3001', 'USD', 'N'), ('" + a + "', 1, " + TS
            + ", 2, 'IDEPP', '2', 493.06, 100, 'CRE', '3001', 'USD', 'N');");
    }

    /**
     * Builds the request text that the start reader parses: header lines as key = value, then the
     * caller's field and table lines, which must end in a newline. The message id is what
     * movements() and reversal requests look up.
     */
    private static String request(String transaction, String message, String fields) {
        return "company = 1\nuser = U1\naccountingDate = 2026-07-01\nsubsystem = 05\ntransaction = " + transaction
            + "\nversion = 01\noriginBranch = 1\noriginOffice = 1\nmessageId = " + message + "\n" + fields;
    }

    /**
     * Compares by value, so scale does not matter and 10000 matches a stored 10000.00. The query
     * must return a decimal; the failure message includes the query to show which read did not
     * match.
     */
    private static void amount(String expected, String query) {
        assertEquals(expected + " <- " + query, 0, new BigDecimal(expected).compareTo((BigDecimal) value(query)));
    }

    /**
     * String.valueOf turns a missing value into the text null, which the cancel-approval reverse
     * test relies on to check an empty payment date.
     */
    private static String text(String query) {
        return String.valueOf(value(query));
    }

    /** The movements the message posted: account subaccount category side amount, in order. */
    private static String movements(String message) {
        StringBuilder text = new StringBuilder();
        try {
            // Native query over the message's postings, ordered by sequence so the text follows
            // the order of posting.
            for (Object row : Helper.getSession().createSQLQuery("select ccuenta, subcuenta, categoria, debitocredito, valor"
                + " from tmovimientos where numeromensaje = :m order by secuencia").setParameter("m", message).list()) {
                Object[] r = (Object[]) row;
                // Each entry is account, subaccount, category, side and amount rounded half up to
                // two places, so a stored 10000 reads 10000.00. A message with no postings gives
                // an empty string.
                text.append(text.length() == 0 ? "" : ", ").append(r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " ")
                    .append(((BigDecimal) r[4]).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        } finally {
            // Closed whether or not the loop finishes, as value() also does after its read.
            Helper.closeSession();
        }
        return text.toString();
    }


    /**
     * Header and first record of the product table for the block and retention commands, with
     * APLICAR = 1. Callers append the account code, then any per-record fields or further records.
     */
    private static final String PRODUCTS = "table TPRODUCTOSCLIENTE\nrecord\nAPLICAR = 1\nCSUBSISTEMA = 05\nCCUENTA = ";

    @Test
    public void blockingSetsTheRetentionAndConditionOfAppliedTermAccountsOnly() throws Exception {
        open("B1");
        open("B2");
        // B1 is sent with APLICAR = 1 and B2 with APLICAR = 0. Only B1 should get a retention row
        // and the BLQ condition; B2 keeps the NRL that open() gave it.
        run(ProcessTermBlockedAccount.class, request("7001", "M-B1", "field ACCION = BLQ\nfield DOCUMENTO = P-1\n"
            + "field NUMOFICIO = OF-1\nfield CODIGOPERSONA = 100\n" + PRODUCTS + "B1\nrecord\nAPLICAR = 0\nCSUBSISTEMA = 05\nCCUENTA = B2\n"));
        assertEquals("BLQ BLQ", text("select f.estatusretencion || ' ' || c.ccondicionoperativa from taccountfundsretention f"
            + " join tcuenta c on c.ccuenta = f.ccuenta and c.fhasta = fncfhasta where f.ccuenta = 'B1'"));
        assertEquals("NRL", text("select ccondicionoperativa from tcuenta where ccuenta = 'B2'"));
    }

    @Test
    public void retentionThenPartialAndTotalReleaseThroughTheProvidenceHook() throws Exception {
        open("R1");
        // Retains 250 on R1 under concept 10. The retention is entered with status ING and 250
        // pending.
        run(ProcessTermFundsRetention.class, request("7100", "M-R1", "field ACCION = RET\nfield DOCUMENTO = P-2\n"
            + "field NUMOFICIO = OF-2\nfield CCONCEPTO = 10\n" + PRODUCTS + "R1\nVALORRETENCION = 250\n"));
        assertEquals("ING 250", text("select estatusretencion || ' ' || montopendiente from taccountfundsretention where ccuenta = 'R1'"));
        // Reads back the highest message number posted under 7100. The two 7100 items pair a
        // PLAEFE debit on subaccount 1 with a PLABLQ credit on subaccount 0.
        assertEquals("R1 1 PLAEFE D 250.00, R1 0 PLABLQ C 250.00", movements(text("select max(numeromensaje) from tmovimientos"
            + " where ctransaccion = '7100'")));
        // A block with the same order number is refused while the retention is entered.
        try {
            // Uses the same order numbers, P-2 and OF-2, as the retention above.
            run(ProcessTermBlockedAccount.class, request("7001", "M-R2", "field ACCION = BLQ\nfield DOCUMENTO = P-2\n"
                + "field NUMOFICIO = OF-2\n" + PRODUCTS + "R1\n"));
            fail("a second order on the same letter");
        } catch (Exception e) {
            assertEquals("YA EXISTE UNA RETENCION CON EL MISMO NUMERO DE OFICIO PARA LA CUENTA R1", e.getMessage());
        }
        // Person-level record for the same order, with 250 retained and nothing pending. The
        // release command updates it together with the account's retention row.
        sql("INSERT INTO TPERSONFUNDSRETENTION (CPERSONA, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, MONTORETENIDO, MONTOPENDIENTE)"
            + " VALUES (100, 'P-2', 'OF-2', " + TS + ", 250, 0);");
        // Fields shared by every release below. Only MONTO changes from call to call.
        String release = "field CODIGOPERSONA = 100\nfield NUMEROPROVIDENCIA = P-2\nfield NUMEROOFICIO = OF-2\nfield CCUENTA = R1\n";
        // Releasing 100 of the 250 leaves 150 pending and 100 released, with status PAR. The
        // person row becomes 150 and 100.
        run(ProcessNoTermFundsRetention.class, request("7101", "M-R3", release + "field MONTO = 100\n"));
        assertEquals("PAR 150 100", text("select estatusretencion || ' ' || montopendiente || ' ' || montoliberado"
            + " from taccountfundsretention where ccuenta = 'R1'"));
        assertEquals("150 100", text("select montoretenido || ' ' || montopendiente from tpersonfundsretention"));
        try {
            // 200 is more than the 150 still pending, so the release is refused.
            run(ProcessNoTermFundsRetention.class, request("7101", "M-R6", release + "field MONTO = 200\n"));
            fail("more than is pending");
        } catch (Exception e) {
            assertEquals("MONTO A LIBERAR EXCEDE EL MONTO PENDIENTE", e.getMessage());
        }
        // Releasing the last 150 brings the pending amount to zero and the status to LEV.
        run(ProcessNoTermFundsRetention.class, request("7101", "M-R4", release + "field MONTO = 150\n"));
        assertEquals("LEV", text("select estatusretencion from taccountfundsretention where ccuenta = 'R1'"));
        try {
            // A zero amount is refused, even once the retention is lifted.
            run(ProcessNoTermFundsRetention.class, request("7101", "M-R5", release + "field MONTO = 0\n"));
            fail("nothing to release");
        } catch (Exception e) {
            assertEquals("MONTO A LIBERAR NO PUEDE ESTAR VACIO", e.getMessage());
        }
    }

    @Test
    public void providenceHookLiftsABlockCompletely() throws Exception {
        open("L1");
        // Sets up a block by hand: condition BLQ and a BLQ retention row for order P-3/OF-3.
        sql("UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'BLQ' WHERE CCUENTA = 'L1';"
            + "INSERT INTO TACCOUNTFUNDSRETENTION (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, SRETENCION, FHASTA,"
            + " ESTATUSRETENCION) VALUES ('L1', 1, 'P-3', 'OF-3', 1, " + TS + ", 'BLQ');");
        // Lifting by order numbers and account should set the retention to LEV and bring the
        // condition back to NRL.
        run(ProcessNoTermBlockedAccount.class, request("7001", "M-L1", "field NUMEROPROVIDENCIA = P-3\nfield NUMEROOFICIO = OF-3\n"
            + "field CCUENTA = L1\n"));
        assertEquals("LEV NRL", text("select f.estatusretencion || ' ' || c.ccondicionoperativa from taccountfundsretention f"
            + " join tcuenta c on c.ccuenta = f.ccuenta and c.fhasta = fncfhasta where f.ccuenta = 'L1'"));
    }

    @Test
    public void garnishmentHookDebitsTheAmountUnderItsConcept() throws Exception {
        open("G1");
        // Garnishment of 400 under concept 20. The 7102 item has no pair, so a single PLAEFE debit
        // on subaccount 0 is expected, carrying the request's concept.
        run(LiquidationDisburmentTerm.class, request("7001", "M-G1", "field MONTO = 400\nfield NUMEROPROVIDENCIA = P-4\n"
            + "field NUMEROOFICIO = OF-4\nfield CCUENTA = G1\nfield CCONCEPTO = 20\n"));
        assertEquals("G1 0 PLAEFE D 400 20", text("select ccuenta || ' ' || subcuenta || ' ' || categoria || ' ' || debitocredito"
            + " || ' ' || valor || ' ' || concepto from tmovimientos where ctransaccion = '7102'"));
    }

    @Test
    public void paymentSolicitudeTakesTheGapBetweenCapitalAndDisbursements() throws Exception {
        open("S1");
        // Two new payout records of 3000 and 1500 against capital 10000, so the solicitude takes
        // 10000 − 3000 − 1500 = 5500.
        run(AddSolicitudeForPaymentRegisters.class, request("7001", "M-S1", "field CCUENTA = S1\nfield CSOLICITUD = 501\n"
            + "table TCUENTAPARADESEMBOLSO\nrecord\nMONTO = 3000\nrecord\nMONTO = 1500\n"));
        amount("5500", "select monto from tsolicitudparapagos where csolicitud = 501");
    }

    @Test
    public void rateChangeRebuildsTheQuotaAndPayoutsAtTheNewRate() throws Exception {
        open("C1");
        // QUO rebuilds the quota from the opening: 10000 × 6% × 360 / 360 = 600.00 interest, while
        // the quota keeps its 355 provision days.
        run(ChangeRate.class, request("7001", "M-C1", "field CCUENTA = C1\nfield NUEVATASA = 6\nfield TIPOCAMBIO = QUO\n"));
        // 10000 at 6% over the 360 days of the term from the opening.
        assertEquals("6 600.00 355", text("select r.tasa || ' ' || q.interes || ' ' || q.numerodiasprovision from"
            + " tcuentacategoriastasas r join tcuentacuotas q on q.ccuenta = r.ccuenta and q.fhasta = r.fhasta where r.ccuenta = 'C1'"));
        // The interest payout follows the new quota interest of 600.
        amount("600", "select monto from tcuentaparadesembolso where ccuenta = 'C1' and categoria = 'IDEPP' and fhasta = fncfhasta");
        // The capital is consolidated, and the interest accrued to the accounting date (167 days at 1.39) reversed.
        assertEquals("C1 1 PLAEFE D 10000.00, C1 1 IDEPP D 232.13", movements("M-C1"));
    }

    @Test
    public void rateChangeKeepsPaidQuotasAndRebuildsThePendingOneFromThePreviousDueDate() throws Exception {
        open("C4");
        // Splits the term into two quotas at frequency 6 of 180 days. Quota 1 was already paid on
        // 2026-06-10, with no capital and interest 10000 × 5% × 145 / 360 = 201.39. Quota 2 holds
        // the capital, and the balances move to subaccount 2.
        sql("INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (6, 180);"
            + "UPDATE TCUENTAPLAZO SET NUMEROCUOASINTERES = 2, NUMEROCUOTASCAPITAL = 2, CFRECUENCIA_CAPITAL = 6,"
            + " CFRECUENCIA_INTERES = 6 WHERE CCUENTA = 'C4';"
            + "UPDATE TCUENTACUOTAS SET FVENCIMIENTO = DATE '2026-06-10', FPAGO = DATE '2026-06-10', CAPITAL = 0, INTERES = 201.39,"
            + " NUMERODIASPROVISION = 145 WHERE CCUENTA = 'C4';"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, NUMERODIASPROVISION,"
            + " NUMERODIASCALENDARIO, FVENCIMIENTO, CMONEDA, CAPITAL, INTERES) VALUES ('C4', 2, 0, '299912', " + TS
            + ", 1, 210, 214, DATE '2027-01-10', 'USD', 10000, 291.67);"
            + "UPDATE TSALDOS SET SUBCUENTA = 2 WHERE CCUENTA = 'C4';");
        // OPE keeps quota 1 as it is and recomputes quota 2: 10000 × 6% × 210 / 360 = 350.00.
        run(ChangeRate.class, request("7001", "M-C4", "field CCUENTA = C4\nfield NUEVATASA = 6\nfield TIPOCAMBIO = OPE\n"));
        // Quota 1 stays; quota 2 is 10000 at 6% for its 210 days from 2026-06-10; the payouts take both quotas' interest.
        assertEquals("1 201.39 2026-06-10 00:00:00, 2 350.00 2027-01-10 00:00:00", text("select listagg(subcuenta || ' ' || interes"
            + " || ' ' || fvencimiento, ', ') within group (order by subcuenta) from tcuentacuotas where ccuenta = 'C4' and fhasta = "
            + TS));
        // The interest payout is the sum of both quotas: 201.39 + 350.00 = 551.39.
        amount("551.39", "select monto from tcuentaparadesembolso where ccuenta = 'C4' and categoria = 'IDEPP' and fhasta = fncfhasta");
        // Only the capital of the pending quota is consolidated, on subaccount 2.
        assertEquals("C4 2 PLAEFE D 10000.00", movements("M-C4"));
    }

    @Test
    public void rateChangeConsolidatesTheCapitalOfEachPendingQuotaOnce() throws Exception {
        open("C5");
        // Two quotas of 5000 capital each. Their interest is 5000 × 5% × 175 / 360 = 121.53 and
        // 5000 × 5% × 180 / 360 = 125.00, with a 5000 capital balance on each subaccount.
        sql("UPDATE TCUENTAPLAZO SET NUMEROCUOASINTERES = 2, NUMEROCUOTASCAPITAL = 2 WHERE CCUENTA = 'C5';"
            + "UPDATE TCUENTACUOTAS SET FVENCIMIENTO = DATE '2026-07-10', CAPITAL = 5000, INTERES = 121.53, NUMERODIASPROVISION = 175"
            + " WHERE CCUENTA = 'C5';"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, NUMERODIASPROVISION,"
            + " NUMERODIASCALENDARIO, FVENCIMIENTO, CMONEDA, CAPITAL, INTERES) VALUES ('C5', 2, 0, '299912', " + TS
            + ", 1, 180, 184, DATE '2027-01-10', 'USD', 5000, 125);"
            + "UPDATE TSALDOS SET SALDOMONEDACUENTA = 5000 WHERE CCUENTA = 'C5' AND CATEGORIA = 'PLAEFE';"
            + BALANCE + "('C5', DATE '2999-12-31', '299912', 'PLAEFE', 2, 0, '2', 1, 1, 'USD', 1, DATE '2026-01-15', '05',"
            + " DATE '2027-01-10', DATE '2026-01-15', '1', '1', '002', '01', '001', 'SAL', 5000, 0, 0);");
        run(ChangeRate.class, request("7001", "M-C5", "field CCUENTA = C5\nfield NUEVATASA = 6\nfield TIPOCAMBIO = OPE\n"));
        // Exactly one 5000 consolidation per pending quota, on subaccounts 1 and 2.
        assertEquals("C5 1 PLAEFE D 5000.00, C5 2 PLAEFE D 5000.00", movements("M-C5"));
    }

    @Test
    public void penaltyRateRunsTheRateChangeOnlyForThePenaltyConcept() throws Exception {
        open("C2");
        // Changes a parameter that every test in the class shares, so the finally block sets it
        // back to 1.
        sql("UPDATE TSYSTEMPARAMETERCOMPANY SET VALORNUMERICO = 2 WHERE CPARAMETROSISTEMA = 'CODIGOBANCO';");
        try {
            String fields = "field CCUENTA = C2\nfield NUEVATASA = 3\nfield TIPOCAMBIO = OPE\nfield PIGNORAR = 1\nfield CONCEPTOITEM = ";
            // Concept 16 is not the penalty concept: PIGNORAR comes back 0 and the rate stays at
            // 5.
            Detail d = run(ApplyPenaltyRate.class, request("7001", "M-C2", fields + "16\n"));
            assertEquals("0", d.findFieldByName("PIGNORAR").getValue());
            amount("5", "select tasa from tcuentacategoriastasas where ccuenta = 'C2'");
            // Concept 15 applies rate 3, so the interest becomes 10000 × 3% × 360 / 360 = 300.
            run(ApplyPenaltyRate.class, request("7001", "M-C3", fields + "15\n"));
            amount("300", "select interes from tcuentacuotas where ccuenta = 'C2' and fhasta = " + TS);
        } finally {
            // Runs even when an assertion fails, because the database outlives this test.
            sql("UPDATE TSYSTEMPARAMETERCOMPANY SET VALORNUMERICO = 1 WHERE CPARAMETROSISTEMA = 'CODIGOBANCO';");
        }
    }

    @Test
    public void partialPaymentRebuildsTheQuotaOnTheRemainingCapitalAndTransfersThePayment() throws Exception {
        open("P1");
        // Pays 2000 of P1's capital to account 3001.
        run(PartialPayment.class, request("7001", "M-P1", "field ABONOCAPITAL:N = 2000\nfield CTA_BACK = P1\nfield CTA_CALL = 3001\n"));
        // 8000 at 5% for the 189 days from the accounting date to the maturity.
        assertEquals("8000 210.00 2027-01-10 00:00:00", text("select capital || ' ' || interes || ' ' || fvencimiento from tcuentacuotas"
            + " where ccuenta = 'P1' and fhasta = " + TS));
        // The capital payout drops to the remaining 10000 − 2000 = 8000.
        amount("8000", "select monto from tcuentaparadesembolso where ccuenta = 'P1' and categoria = 'PLAEFE' and fhasta = fncfhasta");
        // The 10000 capital is consolidated into TRAVP on subaccount 1. Then the 2000 paid goes
        // from P1 subaccount 0 to EFEVIS on 3001.
        assertEquals("P1 1 PLAEFE D 10000.00, P1 1 TRAVP C 10000.00, P1 0 PLAEFE D 2000.00, 3001 0 EFEVIS C 2000.00",
            movements("M-P1"));
    }

    @Test
    public void cancelSolicitudeMarksTheAccountAndAddsTheApprovalId() throws Exception {
        open("X1");
        // Cancellation solicitude with one approval record dated at the accounting date.
        Detail d = run(CancelSolicitude.class, request("6012", "M-X1", "field CCUENTA = X1\n"
            + "table TCUENTAAPROBACIONTRANSACCION\nrecord\nFINGRESO = 2026-07-01\n"));
        // The returned approval-id table carries the solicitude's own transaction code, 6012.
        assertEquals("6012", cell(d, "tcuentaaprobaciontransaccionid1", 0, "CTRANSACCION"));
        assertEquals("SOP", text("select ccondicionoperativa from tcuenta where ccuenta = 'X1' and fhasta = fncfhasta"));
    }

    @Test
    public void precancelationSolicitudeNumbersNewPayoutsAndRefusesOnMaturity() throws Exception {
        open("X2");
        // Two payout records with blank sequence and account. The account already has payouts 1
        // and 2, so the new ones get 3 and 4.
        Detail d = run(PrecancelationSolicitud.class, request("3010", "M-X2", "field CCUENTA = X2\n"
            + "table TCUENTAAPROBACIONTRANSACCION\nrecord\nFINGRESO = 2026-07-01\n"
            + "table TCUENTAPARADESEMBOLSO\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA =\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA =\n"));
        // Record index 1 is the second new payout, numbered 4.
        assertEquals(4, cell(d, "TCUENTAPARADESEMBOLSO", 1, "SCUENTADESEMBOLSO"));
        assertEquals("SOP M-X2", text("select ccondicionoperativa || ' ' || numeromensaje from tcuenta where ccuenta = 'X2'"
            + " and fhasta = " + TS));
        assertEquals("3010", text("select ctransaccion from taccountapprovaltransactionid where ccuenta = 'X2'"));
        // Once the maturity is moved to the accounting date, the solicitude is refused with
        // DPL058.
        sql("UPDATE TCUENTAPLAZO SET FVENCIMIENTO = DATE '2026-07-01' WHERE CCUENTA = 'X2';");
        fails("DPL058", PrecancelationSolicitud.class, request("3010", "M-X3", "field CCUENTA = X2\n"));
    }

    @Test
    public void preCancellationRegistersGoToRenewedAccountsThatDecreaseOrRenewAll() throws Exception {
        // Three renewal lines of solicitude 601. Y1 renews all of its capital. Y2 renews 4000 of
        // 5000 with no decrease recorded. Y3 renews 7000 of 8000 with a decrease of 1000.
        sql("INSERT INTO TSOLICITUDRENOVACION (CSOLICITUD, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA, MONTOARENOVAR, MONTOCAPITAL,"
            + " MONTODISMINUCION) VALUES (601, 'Y1', 1, " + TS + ", 10000, 10000, NULL), (601, 'Y2', 1, " + TS + ", 4000, 5000, NULL),"
            + " (601, 'Y3', 1, " + TS + ", 7000, 8000, 1000);");
        Detail d = run(CreatePreCancellationRegisters.class, request("3010", "M-Y1", "field CSOLICITUD = 601\n"));
        // Only Y1 and Y3 qualify, and they are listed in that order.
        assertEquals("[Y1, Y3]", String.valueOf(d.findFieldByName("CUENTAS_RENOVACION").getValue()));
        // Y3 gets an approval row in status 001 with a CANCELACION detail.
        assertEquals("001 CANCELACION", text("select t.cestatussolicitud || ' ' || d.campobase from tcuentaaprobaciontransaccion t"
            + " join taprobaciontransacciondetalle d on d.ccuenta = t.ccuenta where t.ccuenta = 'Y3'"));
    }

    /** The platform's versions of account and term row before a change of the message: the current ones become version 2. */
    private static String approvalRequest(String a, String transaction) {
        // Key columns shared by both inserts: the account, an entry timestamp at the accounting
        // date, company 1, subsystem 05, the given transaction and version 01.
        String k = "('" + a + "', TIMESTAMP '2026-07-01 00:00:00', 1, '05', '" + transaction + "', '01'";
        // Leaves the account with a pending approval in status 001 and in condition SOP, the state
        // the solicitude tests show a solicitude leaving.
        return "INSERT INTO TACCOUNTAPPROVALTRANSACTIONID (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION) VALUES " + k + ");"
            + "INSERT INTO TCUENTAAPROBACIONTRANSACCION (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, FHASTA, CESTATUSSOLICITUD) VALUES " + k + ", " + TS + ", '001');"
            + "UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'SOP' WHERE CCUENTA = '" + a + "';";
    }

    /**
     * One approved field change of the request: the field name with its value before and after,
     * under the same entry key that approvalRequest() writes.
     */
    private static String detail(String a, String transaction, String field, String before, String after) {
        return "INSERT INTO TAPROBACIONTRANSACCIONDETALLE (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, CAMPOBASE, VERSIONTRANSACCION, FHASTA, VALORANTERIOR, NUEVOVALOR) VALUES ('" + a
            + "', TIMESTAMP '2026-07-01 00:00:00', 1, '05', '" + transaction + "', '" + field + "', '01', " + TS + ", '" + before
            + "', '" + after + "');";
    }

    @Test
    public void cancelApprovalPaysToMaturityCreditsThePayoutsAndItsReverseRestores() throws Exception {
        open("K1");
        // Tags both payouts for cancellation event C and clears their percentage.
        sql(approvalRequest("K1", "6012") + detail("K1", "6012", "CANCELACION", "0", "0")
            + "UPDATE TCUENTAPARADESEMBOLSO SET EVENTOCANCELACION = 'C', PORCENTAJE = NULL WHERE CCUENTA = 'K1';");
        // After approval the account is 004 CAN with interest renewal off, and the approval row
        // moves to 6013 with status 002.
        run(CancelApproval.class, request("6013", "M-K1", "field CCUENTA = K1\n"));
        assertEquals("004 CAN 0", text("select c.cestatuscuenta || ' ' || c.ccondicionoperativa || ' ' || t.renovaintereses"
            + " from tcuenta c join tcuentaplazo t on t.ccuenta = c.ccuenta and t.fhasta = c.fhasta where c.ccuenta = 'K1' and c.fhasta = fncfhasta"));
        assertEquals("6013 002", text("select ctransaccion || ' ' || cestatussolicitud from tcuentaaprobaciontransaccion"
            + " where ccuenta = 'K1' and fhasta = " + TS));
        // Interest to maturity 500.40 (360 days at the 1.39 a day kept) less its 2% tax; the payouts go to 3001.
        assertEquals("K1 1 IMPRET C 10.01, K1 1 IDEPP D 490.39, K1 1 TRAVPI C 490.39, K1 1 PLAEFE D 10000.00, K1 1 TRAVPC C 10000.00,"
            + " K1 0 TRAVP D 10000.00, 3001 0 EFEVIS C 10000.00, K1 0 TRAVP D 493.06, 3001 0 EFEVIS C 493.06", movements("M-K1"));
        // Reverses M-K1 by naming it in messageidreverse; the request carries the account again.
        reverse(CancelApproval.class, request("6013", "M-K2", "messageidreverse = M-K1\nfield CCUENTA = K1\n"));
        // the history rows kept at the approval give back the account, its message and the term flags as they were
        assertEquals("002 SOP 1 -", text("select c.cestatuscuenta || ' ' || c.ccondicionoperativa || ' ' || t.renovaintereses"
            + " || ' ' || nvl(c.numeromensaje, '-')"
            + " from tcuenta c join tcuentaplazo t on t.ccuenta = c.ccuenta and t.fhasta = c.fhasta where c.ccuenta = 'K1'"
            + " and c.fhasta = " + TS));
        // The payment date the cancellation set is gone again, and text() reports the null as the
        // string null.
        assertEquals("null", text("select fpago from tcuentacuotas where ccuenta = 'K1' and fhasta = " + TS));
    }

    @Test
    public void cancellationKeepsCapitalAndInterestInTheirCategories() throws Exception {
        open("K2");
        // Unlike K1, the payouts keep event N here.
        sql(approvalRequest("K2", "6012") + detail("K2", "6012", "CANCELACION", "0", "0"));
        run(CancelApproval.class, request("6013", "M-K3", "field CCUENTA = K2\n"));
        // Capital 10000 and interest 493.06 keep their own categories, and the quota is marked
        // paid on the accounting date.
        assertEquals("IDEPP 493.06, PLAEFE 10000", text("select listagg(categoria || ' ' || valorcategoria, ', ') within group"
            + " (order by categoria) from tquotascategoriesaccount where ccuenta = 'K2' and fhasta = " + TS));
        assertEquals("10000 493.06 2026-07-01 00:00:00", text("select capital || ' ' || interes || ' ' || fpago from tcuentacuotas"
            + " where ccuenta = 'K2' and fhasta = " + TS));
    }

    @Test
    public void precancelationApprovalPaysTheApprovedInterestChargesAndPayouts() throws Exception {
        open("Q1");
        // Approved changes are: rate 5 to 3, interest 232.13 to 120.50, charge 0 to 15 and penalty
        // 0 to 25. The IDEPP payout is set to the approved 120.50, and every payout gets event P
        // with no percentage.
        sql(approvalRequest("Q1", "3010") + detail("Q1", "3010", "TASA", "5", "3") + detail("Q1", "3010", "VALORINTERES", "232.13", "120.50")
            + detail("Q1", "3010", "CARGO", "0", "15") + detail("Q1", "3010", "MULTA", "0", "25")
            + "UPDATE TCUENTAPARADESEMBOLSO SET EVENTOCANCELACION = 'P', MONTO = 120.50 WHERE CCUENTA = 'Q1' AND CATEGORIA = 'IDEPP';"
            + "UPDATE TCUENTAPARADESEMBOLSO SET EVENTOCANCELACION = 'P', PORCENTAJE = NULL WHERE CCUENTA = 'Q1';");
        String fields = "field CCUENTA = Q1\nfield OBSERVACION = OK\nfield CAMPOBASE = TASA\nfield ESTATUS = ";
        // Status 009 is refused with DPL024. Status 002 then approves the same request.
        fails("DPL024", PrecancelationApproval.class, request("3011", "M-Q0", fields + "009\n"));
        // The tax uses the approved rate: 10000 × 3% × 167 / 360 = 139.17, and 2% of that is 2.78.
        // So 232.13 − 2.78 = 229.35 of interest moves to TRAVPI.
        Detail d = run(PrecancelationApproval.class, request("3011", "M-Q1", fields + "002\n"));
        assertEquals("004 PRE", text("select cestatuscuenta || ' ' || ccondicionoperativa from tcuenta where ccuenta = 'Q1' and fhasta = fncfhasta"));
        assertEquals("120.50", text("select interes from tcuentacuotas where ccuenta = 'Q1' and fhasta = " + TS));
        // 13 is the count of movements listed below: the tax, then the interest, capital, penalty
        // and charge pairs, and the two payout pairs.
        assertEquals(13, d.findFieldByName("SECUENCIA").getValue());
        // The accrued 232.13 (167 days at 1.39) is paid less the tax on its part at the approved rate 3.
        assertEquals("Q1 1 IMPRET C 2.78, Q1 1 IDEPP D 229.35, Q1 0 TRAVPI C 229.35, Q1 1 PLAEFE D 10000.00, Q1 0 TRAVPC C 10000.00,"
            + " Q1 0 MULTA D 25.00, Q1 0 INGMUL C 25.00, Q1 0 CARGO D 15.00, Q1 0 INGCAR C 15.00, Q1 0 TRAVP D 10000.00,"
            + " 3001 0 EFEVIS C 10000.00, Q1 0 TRAVP D 120.50, 3001 0 EFEVIS C 120.50", movements("M-Q1"));
        // The reverse brings the account back to status 002 and condition SOP.
        reverse(PrecancelationApproval.class, request("3011", "M-Q2", "messageidreverse = M-Q1\nfield CCUENTA = Q1\n"));
        assertEquals("002 SOP", text("select cestatuscuenta || ' ' || ccondicionoperativa from tcuenta where ccuenta = 'Q1'"
            + " and fhasta = " + TS));
    }

    @Test
    public void precancelationApprovalSkipsAPayoutLeftAtZero() throws Exception {
        open("Q5");
        // Here both payouts keep PORCENTAJE 100; only their event changes to P.
        sql(approvalRequest("Q5", "3010") + detail("Q5", "3010", "TASA", "5", "3")
            + detail("Q5", "3010", "VALORINTERES", "232.13", "120.50")
            + "UPDATE TCUENTAPARADESEMBOLSO SET EVENTOCANCELACION = 'P' WHERE CCUENTA = 'Q5';");
        // The approval must still finish with the account at 004 PRE.
        run(PrecancelationApproval.class, request("3011", "M-Q5", "field CCUENTA = Q5\nfield OBSERVACION = OK\n"
            + "field CAMPOBASE = TASA\nfield ESTATUS = 002\n"));
        // the IDEPP payout is left at zero once the PLAEFE one takes the whole amount
        assertEquals("004 PRE", text("select cestatuscuenta || ' ' || ccondicionoperativa from tcuenta where ccuenta = 'Q5'"
            + " and fhasta = fncfhasta"));
    }

    @Test
    public void precancelationNegationExpiresTheRequestAndItsPayouts() throws Exception {
        open("Q3");
        sql(approvalRequest("Q3", "3010") + detail("Q3", "3010", "TASA", "5", "3")
            + "UPDATE TCUENTAPARADESEMBOLSO SET EVENTOCANCELACION = 'P' WHERE CCUENTA = 'Q3';");
        // Status 003 denies the request, and an empty OBSERVACION is accepted.
        run(PrecancelationApproval.class, request("3011", "M-Q3", "field CCUENTA = Q3\nfield ESTATUS = 003\nfield OBSERVACION =\n"
            + "field CAMPOBASE = TASA\n"));
        // The account returns to NRL, and no current approval, detail or payout row is left.
        assertEquals("NRL 0 0 0", text("select ccondicionoperativa || ' ' || (select count(*) from tcuentaaprobaciontransaccion"
            + " where ccuenta = 'Q3' and fhasta = " + TS + ") || ' ' || (select count(*) from taprobaciontransacciondetalle where"
            + " ccuenta = 'Q3' and fhasta = " + TS + ") || ' ' || (select count(*) from tcuentaparadesembolso where ccuenta = 'Q3'"
            + " and fhasta = " + TS + ") from tcuenta where ccuenta = 'Q3' and fhasta = fncfhasta"));
    }

    /** Capital and interest of the account matured into TRAVPC and TRAVPI, and their sum in TRAVP on subaccount 0. */
    private static void matured(String a) throws Exception {
        // Leading columns of each matured balance: the account, the far-future date and partition
        // '299912'.
        String key = "('" + a + "', DATE '2999-12-31', '299912', ";
        // The balances start at the 2027-01-10 due date and have PRINCIPAL '0'; the caller appends
        // the amount, provision and adjustment.
        String rest = ", 0, '2', 1, 1, 'USD', 1, DATE '2027-01-10', '05', DATE '2027-01-10', DATE '2026-01-15', '1', '0', '002',"
            + " '01', '001', 'SAL', ";
        // TRAVPC 10000 and TRAVPI 493.06 go on subaccount 1, and TRAVP 10000 + 493.06 = 10493.06
        // goes on subaccount 0.
        sql(BALANCE + key + "'TRAVPC', 1" + rest + "10000, 0, 0), " + key + "'TRAVPI', 1" + rest + "493.06, 0, 0), " + key
            + "'TRAVP', 0" + rest + "10493.06, 0, 0);");
    }

    @Test
    public void addCategoriesJoinsTheMaturedValuesForCreditPayouts() throws Exception {
        open("A1");
        matured("A1");
        open("A2");
        matured("A2");
        // A2 pays 4000 of its capital by credit: only that part moves, whatever A1 moved before it.
        sql("UPDATE TCUENTAPARADESEMBOLSO SET MONTO = 4000 WHERE CCUENTA = 'A2' AND CATEGORIA = 'PLAEFE';");
        // CCUENTA is blank and the accounts come in the list field CUENTAS_RENOVACION, the same
        // field that CreatePreCancellationRegisters returns.
        run(AddCategoriesTerm.class, request("6501", "M-A1", "field CCUENTA =\nfield CUENTAS_RENOVACION:L = A1,A2\n"));
        // A1 moves its full 10000 capital and A2 only its 4000 payout. Both move their 493.06
        // interest into TRAVP.
        assertEquals("A1 1 TRAVPC D 10000.00, A1 0 TRAVP C 10000.00, A1 1 TRAVPI D 493.06, A1 0 TRAVP C 493.06,"
            + " A2 1 TRAVPC D 4000.00, A2 0 TRAVP C 4000.00, A2 1 TRAVPI D 493.06, A2 0 TRAVP C 493.06", movements("M-A1"));
    }

    @Test
    public void expiredFundsOfARenewalIncreaseGoToTheRescheduledAccount() throws Exception {
        open("E1");
        open("E2");
        matured("E1");
        // E3 is the new account of solicitude 701 and renews E1 with an increase of 500. The
        // solicitude lists E2 with a rescheduled value of 500, and E1 with none.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CMONEDA, CSOLICITUD) VALUES ('E3', 1, " + TS
            + ", '05', 'USD', 701);"
            + "INSERT INTO TRENEWACCOUNT (CCUENTA, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA, MONTOINCREMENTO) VALUES ('E3', 'E1', 1, "
            + TS + ", 500);"
            + "INSERT INTO TSOLICITUDCUENTASARENOVAR (CSOLICITUD, SECUENCIA, SSOLICITUDREPROGRAMADO, FHASTA, CCUENTA,"
            + " VALORREPROGRAMADO) VALUES (701, 1, 1, " + TS + ", 'E2', 500), (701, 1, 2, " + TS + ", 'E1', NULL);");
        // Run on the new account E3, the command should move the whole TRAVP of E1 to E2 and close
        // E1 as 004 CAN.
        run(DebitFoundsExpiredTerm.class, request("2001", "M-E1", "field CCUENTA = E3\n"));
        assertEquals("E1 0 TRAVP D 10493.06, E2 0 TRAVP C 10493.06", text("select listagg(ccuenta || ' ' || subcuenta || ' '"
            + " || categoria || ' ' || debitocredito || ' ' || valor, ', ') within group (order by secuencia) from tmovimientos"
            + " where numeromensaje = 'M-E1' and ctransaccion = '7150'"));
        assertEquals("004 CAN", text("select cestatuscuenta || ' ' || ccondicionoperativa from tcuenta where ccuenta = 'E1' and fhasta = fncfhasta"));
    }

    @Test
    public void expiredFundsOfEachRenewedAccountGoToTheRescheduledAccount() throws Exception {
        open("F1");
        open("F2");
        matured("F1");
        matured("F2");
        // F4, from solicitude 702, renews F1. F3 has no solicitude and is listed between F1 and F2
        // with a rescheduled value of 500.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CMONEDA, CSOLICITUD) VALUES ('F3', 1, " + TS
            + ", '05', 'USD', NULL), ('F4', 1, " + TS + ", '05', 'USD', 702);"
            + "INSERT INTO TRENEWACCOUNT (CCUENTA, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA, MONTOINCREMENTO) VALUES ('F4', 'F1', 1, "
            + TS + ", 500);"
            + "INSERT INTO TSOLICITUDCUENTASARENOVAR (CSOLICITUD, SECUENCIA, SSOLICITUDREPROGRAMADO, FHASTA, CCUENTA,"
            + " VALORREPROGRAMADO) VALUES (702, 1, 1, " + TS + ", 'F1', NULL), (702, 1, 2, " + TS + ", 'F3', 500), (702, 1, 3, " + TS
            + ", 'F2', NULL);");
        // Both renewed accounts should move their 10493.06 to F3, following the order of the
        // solicitude lines.
        run(DebitFoundsExpiredTerm.class, request("2001", "M-F1", "field CCUENTA = F4\n"));
        assertEquals("F1 0 TRAVP D 10493.06, F3 0 TRAVP C 10493.06, F2 0 TRAVP D 10493.06, F3 0 TRAVP C 10493.06", text("select"
            + " listagg(ccuenta || ' ' || subcuenta || ' ' || categoria || ' ' || debitocredito || ' ' || valor, ', ') within group"
            + " (order by secuencia) from tmovimientos where numeromensaje = 'M-F1' and ctransaccion = '7150'"));
    }

    @Test
    public void disbursementPostsAndExpiresTheRecordsAndItsReverseRestoresThem() throws Exception {
        open("D1");
        // A current disbursement row and its history version ending 2026-06-30, both of 10000.
        sql("INSERT INTO TCUENTADESEMBOLSO (CCUENTA, FEVENTO, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, SUBCUENTA,"
            + " CFORMADESEMBOLSO, CMONEDA, MONTO, VERSIONCONTROL) VALUES ('D1', DATE '2026-07-01', " + TS + ", 1, 1, 1, 'EFE',"
            + " 'USD', 10000, 1), ('D1', DATE '2026-07-01', TIMESTAMP '2026-06-30 10:00:00', 1, 1, 1, 'EFE', 'USD', 10000, 0);");
        // Posting should expire the current row, leaving a count of 0 at the far-future end date.
        run(DisbursementAccountTerm.class, request("6501", "M-D1", "field CUENTA = D1\ntable TCUENTADESEMBOLSO\nrecord\n"
            + "CCUENTA = D1\nCPERSONA_COMPANIA = 1\nSCUENTADESEMBOLSO = 1\nSUBCUENTA = 1\n"));
        // The first movement of the message is a TRAVP debit on D1 subaccount 0.
        assertEquals("0 D1 0 TRAVP D", text("select (select count(*) from tcuentadesembolso where ccuenta = 'D1' and fhasta = "
            + TS + ") || ' ' || ccuenta || ' ' || subcuenta || ' ' || categoria || ' ' || debitocredito from tmovimientos"
            + " where numeromensaje = 'M-D1' and secuencia = 1"));
        // The reverse brings back a current row of 10000.
        reverse(DisbursementAccountTerm.class, request("6501", "M-D2", "messageidreverse = M-D1\nfield CCUENTA = D1\n"));
        amount("10000", "select monto from tcuentadesembolso where ccuenta = 'D1' and fhasta = " + TS);
    }

    @Test
    public void itfPostsTheFundingLessTheHoldersOwnDebitsWhenTheTransactionIsFinancial() throws Exception {
        open("I1");
        // I1's holder 100 now relates as TIT, I1X belongs to the same person 100, and I2X to
        // person 200. Funding is cash 6000, cheque 1500, 900 debited from I2X and 250 debited from
        // I1X.
        sql("UPDATE TCUENTASPERSONA SET CRELACIONPRODUCTO = 'TIT' WHERE CCUENTA = 'I1';"
            + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO) VALUES ('I1X', 100, 1, "
            + TS + ", 'PRI'), ('I2X', 200, 1, " + TS + ", 'PRI');"
            + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTAPAGO, CFORMAPAGO, MONTO, CCUENTA_DEBITO) VALUES"
            + " ('I1', 1, " + TS + ", 1, 'EFE', 6000, NULL), ('I1', 1, " + TS + ", 2, 'CHE', 1500, NULL), ('I1', 1, " + TS
            + ", 3, 'DEB', 900, 'I2X'), ('I1', 1, " + TS + ", 4, 'DEB', 250, 'I1X');");
        // Without the FINANCIERO table, nothing is posted.
        run(ItfDebitTermOpening.class, request("2005", "M-I0", "field CCUENTA = I1\n"));
        assertEquals("", movements("M-I0"));
        // With it, 6000 + 1500 + 900 = 8400 is posted. The 250 debited from the holder's own
        // account I1X is left out.
        run(ItfDebitTermOpening.class, request("2005", "M-I1", "field CCUENTA = I1\n" + FINANCIAL));
        assertEquals("I1 0 null null 8400.00", movements("M-I1"));
    }

    /**
     * A single financial record with code 2 and value 100, its subaccount and due date blank; the
     * release commands fill it in or add to it.
     */
    private static final String FINANCIAL = "table FINANCIERO\nrecord\nCODIGO = 2\nSUBCUENTA =\nVALOR = 100\nFECHAVENCIMIENTO =\n";

    @Test
    public void blockReleaseAddsThePairedCreditOnTheCapitalQuotaAndRefusesAmortizationTables() throws Exception {
        open("N1");
        // The result gains a second record, code 1 on capital quota 1 due 2027-01-10, and the
        // first record is set to subaccount 0.
        Detail d = run(NoBlockAmount.class, request("7101", "M-N1", "field CUENTA = N1\n" + FINANCIAL));
        assertEquals("1 1 2027-01-10", cell(d, "FINANCIERO", 1, "CODIGO") + " " + cell(d, "FINANCIERO", 1, "SUBCUENTA") + " "
            + cell(d, "FINANCIERO", 1, "FECHAVENCIMIENTO"));
        assertEquals(0, cell(d, "FINANCIERO", 0, "SUBCUENTA"));
        // Turning the term into an AMP table with interest frequency 3 makes both release commands
        // refuse it, with DPL044 and DPL065.
        sql("UPDATE TCUENTAPLAZO SET CTIPOCUOTA = 'AMP', CFRECUENCIA_INTERES = 3 WHERE CCUENTA = 'N1';");
        fails("DPL044", NoBlockAmount.class, request("7101", "M-N2", "field CUENTA = N1\n" + FINANCIAL));
        fails("DPL065", NoPignorateAmount.class, request("7101", "M-N3", "field CUENTA = N1\n" + FINANCIAL));
    }

    @Test
    public void pledgeReleaseTakesTheRateOfTheLastClosedPeriod() throws Exception {
        open("N4");
        // Adds two closed rate periods, ending 2026-03-01 at 5.25 and 2026-02-01 at 4, beside the
        // current rate of 5.
        sql("INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASA) VALUES ('N4', 1, TIMESTAMP '2026-03-01 00:00:00', 'IDEPP', '2',"
            + " 'PLAEFE', '2', 'USD', 'TBP', 5.25), ('N4', 1, TIMESTAMP '2026-02-01 00:00:00', 'IDEPP', '2', 'PLAEFE', '2', 'USD', 'TBP', 4);");
        // The later closed period, 5.25, comes back as NUEVATASA with change type PRO, and
        // FINANCIERO holds two records.
        Detail d = run(NoPignorateAmount.class, request("7101", "M-N4", "field CUENTA = N4\nfield DESPIGNORAR = 1\n" + FINANCIAL));
        assertEquals("N4 PRO 5.25", d.findFieldByName("CCUENTA").getValue() + " " + d.findFieldByName("TIPOCAMBIO").getValue()
            + " " + d.findFieldByName("NUEVATASA").getValue());
        assertEquals(2, d.findTableByName("FINANCIERO").getRecords().size());
    }

    @Test
    public void pledgeReleaseWithoutAClosedRatePeriodSetsNoNewRate() throws Exception {
        open("N5");
        // With only the current rate row there is no closed period, so the field is missing from
        // the result.
        Detail d = run(NoPignorateAmount.class, request("7101", "M-N5", "field CUENTA = N5\nfield DESPIGNORAR = 1\n" + FINANCIAL));
        assertEquals(null, d.findFieldByName("NUEVATASA"));
    }

    @Test
    public void openingWithChecksConfirmsTheHeldLocalAndRemittanceCheques() throws Exception {
        open("O1");
        // Local cheques 11 (1200) and 12 (800) are unconfirmed and 13 (500) is already confirmed.
        // Remittance cheque 21 is 3000.
        sql("INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, VALORCHEQUE, FALIBERAR,"
            + " CONFIRMADO) VALUES (11, '202607', 'O1', 1, 1200, DATE '2026-07-03', '0'), (12, '202607', 'O1', 1, 800,"
            + " DATE '2026-07-02', '0'), (13, '202607', 'O1', 1, 500, DATE '2026-07-02', '1');"
            + "INSERT INTO TCUENTACHEQUESREMESAS (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, VALORCHEQUE, FALIBERAR)"
            + " VALUES (21, '202607', 'O1', 1, 3000, DATE '2026-07-08');");
        run(OpeningWithChecks.class, request("2005", "M-O1", "field CCUENTA = O1\n"));
        // 1200 + 800 = 2000 is confirmed locally and 3000 by remittance; cheque 13 is left out.
        assertEquals("O1 1 PLACHL C 2000.00, O1 1 PLACHR C 3000.00", movements("M-O1"));
    }

    @Test
    public void openingWithChecksPostsEachBalanceItsOwnConfirmation() throws Exception {
        open("O2");
        // Adds subaccount 2 with 700, subaccount 3 at zero, and one unconfirmed local cheque of
        // 800.
        sql(BALANCE + "('O2', DATE '2999-12-31', '299912', 'PLAEFE', 2, 0, '2', 1, 1, 'USD', 1, DATE '2026-01-15', '05',"
            + " DATE '2027-01-10', DATE '2026-01-15', '1', '1', '002', '01', '001', 'SAL', 700, 0, 0), ('O2', DATE '2999-12-31',"
            // a balance at zero posts nothing
            + " '299912', 'PLAEFE', 3, 0, '2', 1, 1, 'USD', 1, DATE '2026-01-15', '05', DATE '2027-01-10', DATE '2026-01-15', '1',"
            + " '1', '002', '01', '001', 'SAL', 0.00, 0, 0);"
            + "INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, VALORCHEQUE, FALIBERAR,"
            + " CONFIRMADO) VALUES (31, '202607', 'O2', 1, 800, DATE '2026-07-02', '0');");
        run(OpeningWithChecks.class, request("2005", "M-O2", "field CCUENTA = O2\n"));
        // Two confirmations of 800 are expected, one for each nonzero balance, and none for the
        // zero one.
        assertEquals("O2 1 PLACHL C 800.00, O2 1 PLACHL C 800.00", movements("M-O2"));
    }

    @Test
    public void cessionPostsEachBalanceOfTheTransactionCategoriesOnce() throws Exception {
        open("U1");
        // Adds a second PLAEFE balance of 700 on subaccount 2, and a 7170 item for PLAEFE in
        // balance group 1.
        sql(BALANCE + "('U1', DATE '2999-12-31', '299912', 'PLAEFE', 2, 0, '2', 1, 1, 'USD', 1, DATE '2026-01-15', '05',"
            + " DATE '2027-01-10', DATE '2026-01-15', '1', '1', '002', '01', '001', 'SAL', 700, 0, 0);"
            // the transaction lists PLAEFE under a second balance group too
            + ITEMS + "('05', '7170', '01', 2, 1, 'PLAEFE', '1', 'D', NULL, NULL);");
        run(UpdateBalanceForCesion.class, request("7170", "M-U1", "field CCUENTA = U1\nfield CPERSONA_CESION = 200\n"));
        // Each balance is debited once despite the two items: 10000 on subaccount 1 and 700 on
        // subaccount 2.
        assertEquals("U1 1 PLAEFE D 10000.00, U1 2 PLAEFE D 700.00", movements("M-U1"));
    }

    @Test
    public void regenerationHookRebuildsTheTableFromTheOpeningAndSendsItOncePerMessage() throws Exception {
        open("T1");
        // The same request, with the same message id, runs twice.
        String req = request("7200", "M-T1", "field CCUENTA = T1\nfield FAPERTURA = 2026-02-01\n");
        run(RegenerationTable.class, req);
        run(RegenerationTable.class, req);
        // Rebuilt from the new opening date 2026-02-01: due 2027-02-01, interest 10000 × 5% × 360
        // / 360 = 500.00, and 360 provision days.
        assertEquals("2027-02-01 00:00:00 500.00 360", text("select fvencimiento || ' ' || interes || ' ' || numerodiasprovision from"
            + " tcuentacuotas where ccuenta = 'T1' and fhasta = " + TS));
        // M-T1 posts a single capital credit, even though the command ran twice.
        assertEquals("T1 1 PLAEFE C 10000.00", movements("M-T1"));
    }
}
