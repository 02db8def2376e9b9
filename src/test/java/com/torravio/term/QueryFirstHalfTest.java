/*
 * Runs each query class through run with a text request of a company, accounting date and channel
 * header followed by field, table, criterion, page and record lines, then checks the answer. A
 * @BeforeClass script seeds the persons, account conditions, a held cheque, documents, payment
 * forms, solicitudes, balances and company parameters that the expected values are worked from.
 * Results come back as comma-joined column strings through col, or single fields through fld.
 * Failing requests go through error and are compared with a code. Some tests insert more rows with
 * sql before a second run.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.term.query.*;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queries AccumulatedBalanceToDate to ObtainAmountPayClient on the seed's accounts: 1001 and 1002
 * (holder 100, certificates to print), 1003 (canceled), 2001 (holder 200); solicitudes 9001 and 9002.
 */
public class QueryFirstHalfTest extends JobTestBase {

    /**
     * Far-future timestamp put into every FHASTA of the seed; the script writes it as #T and data
     * replaces each #T with it at the end.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Header that most requests start with; the cheque test replaces its date text to run on
     * another accounting day.
     */
    private static final String H = "company = 1\naccountingDate = 2026-07-15\nchannel = OFI\n";

    /**
     * Runs once for the class, so each test's expected values rest on these rows.
     */
    @BeforeClass
    public static void data() throws Exception {
        // Values the tests work from: 1001 and 1002 get condition DOC, and 1003 gets status 004
        // and condition CAN. Cheque 77 on 1001 is held until 2026-07-20, after the header date
        // 2026-07-15. Of the term rows, 1001 renews interest and 2001 does not, and 1002's amount
        // is 21101.05. The payment forms are 1001 CHE, 1002 DEB, and 2001 DEB and EFE. Solicitude
        // 9001 runs 180 days, with a tariff of 15, no discount and one person; 9002 runs 400 days,
        // with discount '1' and no persons. The ANIOSPLAZO parameter is 2.
        sql(("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, EXONERADOIMPUESTO) VALUES"
            + " (100, #T, '0912345678', 'ANA PEREZ', 'NAT', '0'), (200, #T, '0923456789', 'LUIS MORA', 'NAT', '1');"
            + "UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'DOC' WHERE CCUENTA IN ('1001', '1002');"
            + "UPDATE TCUENTA SET CESTATUSCUENTA = '004', CCONDICIONOPERATIVA = 'CAN' WHERE CCUENTA = '1003';"
            + "INSERT INTO TESTATUSCUENTA VALUES ('05', '004', #T, 'CANCELADA');"
            + "UPDATE TCUENTASPERSONA SET CRELACIONPRODUCTO = 'TIT'; UPDATE TCUENTACATEGORIASTASAS SET MARGEN = 1.00;"
            + "UPDATE TCUENTAPLAZO SET NUMEROCUOASINTERES = 1, RENOVAINTERESES = '1' WHERE CCUENTA = '1001';"
            + "UPDATE TCUENTAPLAZO SET RENOVAINTERESES = '0' WHERE CCUENTA = '2001';"
            + "UPDATE TCUENTAPLAZO SET MONTO = 21101.05 WHERE CCUENTA = '1002';"
            + "INSERT INTO TOFICINAS (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, FHASTA, NOMBRE) VALUES (1, 1, 1, #T, 'MATRIZ');"
            + "INSERT INTO TCUENTACHEQUESLOCALES (NUMEROCHEQUE, PARTICION, CCUENTA, CPERSONA_COMPANIA, FALIBERAR, VALORCHEQUE)"
            + " VALUES (77, '1', '1001', 1, DATE '2026-07-20', 1000);"
            + "INSERT INTO TCUENTADOCUMENTOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, CTIPODOCUMENTOPRODUCTO)"
            + " VALUES ('1002', #T, 1, 'D-2', 'CER');"
            + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CFORMAPAGO) VALUES"
            + " ('1001', #T, 1, 1, 'CHE'), ('1002', #T, 1, 1, 'DEB'), ('2001', #T, 1, 1, 'DEB'), ('2001', #T, 1, 2, 'EFE');"
            + "INSERT INTO VCUENTASPERSONAPRINCIPAL (CCUENTA, CSUBSISTEMA, CPERSONA, CPERSONA_COMPANIA, CMONEDA,"
            + " CESTATUSCUENTA, CGRUPOPRODUCTO, DESCRIPCIONPRODUCTO) VALUES ('1001', '05', 100, 1, 'USD', '002', '01', 'PLAZO'),"
            + " ('1002', '05', 100, 1, 'USD', '002', '01', 'PLAZO'), ('2001', '05', 200, 1, 'USD', '002', '01', 'PLAZO'),"
            + " ('0401', '04', 100, 1, 'USD', '002', 'AH', 'AHORROS'), ('0402', '04', 100, 1, 'USD', '002', 'CC', 'CORRIENTE'),"
            + " ('0403', '04', 200, 1, 'USD', '002', 'AH', 'AHORROS');"
            + "INSERT INTO TSOLICITUD (CSOLICITUD, SECUENCIA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CSUBSISTEMA,"
            + " CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES (9001, 1, #T, 1, 100, '05', '01', '001', 'USD'),"
            + " (9002, 1, #T, 1, 200, '05', '01', '001', 'USD');"
            + "INSERT INTO TSOLICITUDPLAZO (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, MONTO, MONTOINICIAL, PLAZO)"
            + " VALUES (9001, 1, 1, #T, 10000, 9800, 180), (9002, 1, 1, #T, 5000, 5000, 400);"
            + "INSERT INTO TSOLICITUDLIQUIDACION (CSOLICITUD, SECUENCIA, SLIQUIDACION, CPERSONA_COMPANIA, FHASTA,"
            + " VALORTARIFARIO, DESCUENTO) VALUES (9001, 1, 1, 1, #T, 15, '0'), (9002, 1, 1, 1, #T, 20, '1');"
            + "INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, SECUENCIA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO)"
            + " VALUES (9001, 1, 100, 1, #T, 'TIT');"
            + "INSERT INTO TSOLICITUDRENOVACION (CSOLICITUD, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA, MONTODISMINUCION)"
            + " VALUES (9001, '1001', 1, #T, 500);"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO,"
            + " EVENTOCANCELACION, MONTO) VALUES ('1003', #T, 1, 1, 'CRE', 'R', 2000.5);"
            + "INSERT INTO TSIGNATORYACCOUNT (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, NUMEROFIRMA) VALUES ('1001', 100, 1, #T, 1);"
            + "INSERT INTO TOBSERVATIONACCOUNT (CCUENTA, CPERSONA_COMPANIA, SOBSERVACION, FHASTA, OBSERVACIONESOPERATIVAS)"
            + " VALUES ('1001', 1, 1, #T, 'FIRMA CONJUNTA');"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, INTERES, FPAGO)"
            + " VALUES ('1001', 1, 0, '299912', #T, 1, 100, DATE '2026-04-15'), ('1001', 2, 0, '299912', #T, 1, 350, NULL);"
            + "INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 0, DATE '2026-07-15');"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
            + " CORDENCATEGORIACUOTA) VALUES (1, '05', '01', '001', #T, 'OC1');"
            + "INSERT INTO TQUOTACATEGORYORDER (CPERSONA_COMPANIA, CSUBSISTEMA, CORDENCATEGORIACUOTA, CATEGORIA, CGRUPOBALANCE,"
            + " FHASTA, ORDEN) VALUES (1, '05', 'OC1', 'PLAEFE', '1', #T, 1), (1, '05', 'OC1', 'IDEPP', '2', #T, 2);"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
            + " (1, 'ANIOSPLAZO', #T, 2), (1, 'VALIDATEPERSON', #T, 1), (1, 'VALIDATETERM', #T, 1), (1, 'VALIDATEDAYSTERM', #T, 365);"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('PAYMENTAX', '05', 1, #T, '05', '3020', '01', 1);"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE,"
            + " VALORFIJO) VALUES (1, '05', '3020', '01', 1, 2.00, 0);"
            // 1001: capital 10000 and interest accruing 1.25 a day from 2026-01-15 to 2027-01-10
            + "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL,"
            + " COFICINA, CMONEDA_CUENTA, CPERSONA_COMPANIA, FDESDE, FINICIO, FVENCIMIENTO, CTIPOSALDOCATEGORIA,"
            + " SALDOMONEDACUENTA, PROVISIONDIA, PRINCIPAL) VALUES " + row("1001", "PLAEFE", 1, "SAL", "10000", "0", "1") + ","
            + row("1001", "IDEPP", 1, "ACC", "0", "1.25", "1") + "," + row("1001", "PLABLQ", 1, "SAL", "1000", "0", "0") + ","
            + row("1001", "VPPANU", 0, "SAL", "300", "0", "0") + "," + row("1001", "TRAVP", 0, "SAL", "150", "0", "0") + ","
            + row("2001", "VPPANU", 0, "SAL", "-50", "0", "0") + "," + row("2001", "TRAVP", 0, "SAL", "-20", "0", "0") + ";")
            .replace("#T", TS));
    }

    /**
     * Builds one TSALDOS value tuple in the column order of the INSERT. Every row shares branch,
     * office, currency, partition and the dates 2026-01-15 to 2027-01-10, so daily accruals span
     * the same 360-day term. For example, row("1001","IDEPP",1,"ACC","0","1.25","1") gives an
     * accruing row with balance 0, provision 1.25 and balance group '2'.
     */
    private static String row(String account, String category, int sub, String type, String balance, String daily,
            String principal) {
        // IDEPP takes balance group '2' and every other category '1', matching the two
        // TQUOTACATEGORYORDER rows. balance and daily are spliced in unquoted, so they must be
        // numeric literals.
        return " ('" + account + "', DATE '2999-12-31', '299912', '" + category + "', " + sub + ", 0, '" + ("IDEPP".equals(category) ? 2 : 1) + "', 1, 1, 'USD', 1,"
            + " DATE '2026-01-15', DATE '2026-01-15', DATE '2027-01-10', '" + type + "', " + balance + ", " + daily + ", '"
            + principal + "')";
    }

    private static String text(Object v) {
        // A BigDecimal such as 4.7500 becomes "4.75" and 10000.00 becomes "10000", and
        // toPlainString keeps the latter from turning into 1E+4. Other types go through
        // String.valueOf, so a value that arrives as text keeps its zeros, as "2000.50" does.
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }

    /** The field's values over the table's records, joined with commas. */
    private static String col(Detail d, String alias, String field) {
        List<String> values = new ArrayList<String>();
        // Records are taken in the table's order, so expected strings such as "1002,1001" also
        // check ordering; a table with no records yields "".
        for (Record r : d.findTableByAlias(alias).getRecords()) {
            values.add(text(r.findFieldByName(field).getValue()));
        }
        return String.join(",", values);
    }

    private static String fld(Detail d, String name) {
        Field f = d.findFieldByName(name);
        // A missing field gives "absent", so a test can assert that a query left a field out.
        return f == null ? "absent" : text(f.getValue());
    }


    @Test
    public void accumulatedBalanceGivesBalanceRatesAndInterestToPay() throws Exception {
        // 450 is the sum of 1001's two TCUENTACUOTAS interests, 100 and 350.
        Detail d = run(AccumulatedBalanceToDate.class, H + "field CCUENTA = 1001\nfield COMPANIA = 1\nfield FECHA = 2026-07-15\n"
            + "table CAPITAL_INTERES\n");
        // 10000 + 181 days at 1.25; rate 5 less margin 1; quota interest 450 less the provision 226.25
        assertEquals("10226.25,5,1,4,223.75", col(d, "CAPITAL_INTERES", "PARAMETRO1") + "," + col(d, "CAPITAL_INTERES",
            "PARAMETRO4") + "," + col(d, "CAPITAL_INTERES", "PARAMETRO10") + "," + col(d, "CAPITAL_INTERES", "PARAMETRO11")
            + "," + col(d, "CAPITAL_INTERES", "PARAMETRO12"));
    }

    @Test
    public void expirationIsAddedInYearsAndMovedOffTheWeekend() throws Exception {
        // ANIOSPLAZO is seeded with value 2. The finally block clears the property, because system
        // properties are JVM-wide and would leak into later tests.
        System.setProperty("command.parameter", "ANIOSPLAZO");
        try {
            // Starting from 2026-07-15, two years is 731 real days including 2028-02-29. The move
            // to Monday 17-07-2028 makes 733.
            Detail d = run(CalculateExpirationTermByParam.class, H + "table EXPIRATION\n");
            // 2028-07-15 is a Saturday
            assertEquals("17-07-2028,731,733", col(d, "EXPIRATION", "FVENCIMIENTO") + ","
                + col(d, "EXPIRATION", "DIASPLAZOREAL") + "," + col(d, "EXPIRATION", "DIASPLAZO"));
        } finally {
            System.clearProperty("command.parameter");
        }
    }

    @Test
    public void taxPercentIsGivenForAShortTermAndNotForAnExemptLongOne() throws Exception {
        // 9001 runs 180 days, within the 365 of VALIDATEDAYSTERM, and gets the seeded tariff of
        // 2.00 percent, reported as 0.02.
        assertEquals("0.02", fld(run(CalculateTaxSolicitude.class, H + "field CSOLICITUD = 9001\n"), "PORCENTAJE"));
        // 9002 runs 400 days, and its holder 200 is seeded as tax exempt, so no PORCENTAJE field
        // is set.
        assertEquals("absent", fld(run(CalculateTaxSolicitude.class, H + "field CSOLICITUD = 9002\n"), "PORCENTAJE"));
    }

    @Test
    public void cancelationsListTheCreditPayoutsOfTheSolicitudePersons() throws Exception {
        // Person 100 of solicitude 9001 leads to 1003's credit disbursement of 2000.5, returned as
        // two-decimal text.
        Detail d = run(CancelationsAmountQuery.class, H + "table TCONSULTAREPORTEPARAMETROS\ncriterion PARAMETRO1 = 9001\npage 1 10\n");
        assertEquals("1003 2000.50", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO4") + " "
            + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO6"));
    }

    @Test
    public void cancelationsOfASolicitudeWithoutPersonsAreNone() throws Exception {
        // 9002 has no TSOLICITUDPERSONAS row.
        Detail d = run(CancelationsAmountQuery.class, H + "table TCONSULTAREPORTEPARAMETROS\ncriterion PARAMETRO1 = 9002\npage 1 10\n");
        assertEquals("", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO4"));
    }

    @Test
    public void certificatesAreProvisionalWhileAChequeIsHeld() throws Exception {
        // The branch and office match the one seeded TOFICINAS row.
        String req = H + "field CSUCURSAL = 1\nfield COFICINA = 1\ntable TCUENTASPERSONA\npage 1 10\n";
        Detail d = run(CheckProvisionalCertificate.class, req);
        // 1002 prints (IMP), while 1001 is provisional (PRV) because its cheque is released only
        // after the accounting date.
        assertEquals("1002,1001 IMP,PRV", col(d, "TCUENTASPERSONA", "CCUENTA") + " " + col(d, "TCUENTASPERSONA", "ESTATUS"));
        // With TIPOCERTIFICADO set to PRV, only the provisional account remains.
        d = run(CheckProvisionalCertificate.class, "field TIPOCERTIFICADO = PRV\n" + req);
        assertEquals("1001", col(d, "TCUENTASPERSONA", "CCUENTA"));
    }

    @Test
    public void documentsForPrintingPageWithTheirNumbers() throws Exception {
        // The page size of 1 leaves further records, so the has-more-pages value is expected to be
        // 1. 1002 is the only account with a CER document, D-2.
        Detail d = run(GetDocumentsForPrinting.class, H + "table TCUENTASPERSONA\npage 1 1\n");
        assertEquals("1002 D-2 1", col(d, "TCUENTASPERSONA", "CCUENTA") + " " + col(d, "TCUENTASPERSONA", "NUMERODOCUMENTO")
            + " " + d.findTableByAlias("TCUENTASPERSONA").getHasMorePages());
    }

    @Test
    public void consolidatedInformationListsTheClientsAccountsAndNeedsAClient() throws Exception {
        Detail d = run(ConsolidatedInformationClient.class, H + "field CPERSONA = 200\ntable E-PLAZO\npage 1 10\n");
        assertEquals("2001 4.75 LUIS MORA", col(d, "E-PLAZO", "CUENTAP") + " " + col(d, "E-PLAZO", "TASAP") + " "
            + col(d, "E-PLAZO", "NOMBRELEGALP"));
        // A request without CPERSONA fails with HB006.
        assertEquals("HB006", error(ConsolidatedInformationClient.class, H + "table E-PLAZO\npage 1 10\n"));
        // GS0: the accounts of the persons linked to client 301 (the holder of 2001) that name 301
        sql("INSERT INTO TPERSONAVINCULACIONES VALUES (301, 200, '090', TIMESTAMP '2999-12-31 00:00:00');"
            + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO) VALUES"
            + " ('2001', 301, 1, TIMESTAMP '2999-12-31 00:00:00', 'SEC');");
        // Names client 301 with institution type GS0 after the link and SEC relation above are
        // inserted.
        d = run(ConsolidatedInformationClient.class, H + "field CPERSONA = 301\nfield CTIPOINSTITUCION = GS0\ntable E-PLAZO\npage 1 10\n");
        assertEquals("2001", col(d, "E-PLAZO", "CUENTAP"));
    }

    @Test
    public void groupConsolidationGivesEachActiveAccountsBalance() throws Exception {
        Detail d = run(ConsolidationGroupProduct.class, H + "field CPERSONA = 100\ntable PLAZO\n");
        // 1003 is canceled, so only 1001 and 1002 appear. 1001 gets the same 10226.25 as the
        // accumulated balance, and 1002, which has no TSALDOS rows, gets 0.
        assertEquals("PLAZO FIJO,PLAZO FIJO 10226.25,0", col(d, "PLAZO", "PARAMETRO1") + " " + col(d, "PLAZO", "PARAMETRO4"));
    }

    @Test
    public void observationsFollowTheSignatories() throws Exception {
        // The request carries one empty record that the query is expected to fill with 1001's
        // single observation.
        Detail d = run(FillObservations.class, H + "field CCUENTA = 1001\ntable TCUENTAOBSERVACIONES\nrecord\n"
            + "OBSERVACIONESOPERATIVAS =\n");
        assertEquals("FIRMA CONJUNTA", col(d, "TCUENTAOBSERVACIONES", "OBSERVACIONESOPERATIVAS"));
        // signatures 1 and 2 of persons 300 and 90: the records follow the signature numbers
        sql("INSERT INTO TSIGNATORYACCOUNT (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, NUMEROFIRMA) VALUES ('1009', 300, 1, " + TS
            + ", 1), ('1009', 90, 1, " + TS + ", 2);"
            + "INSERT INTO TOBSERVATIONACCOUNT (CCUENTA, CPERSONA_COMPANIA, SOBSERVACION, FHASTA, OBSERVACIONESOPERATIVAS) VALUES"
            + " ('1009', 1, 1, " + TS + ", 'PRIMERA'), ('1009', 1, 2, " + TS + ", 'SEGUNDA');");
        // Two empty records, one for each signature of 1009.
        d = run(FillObservations.class, H + "field CCUENTA = 1009\ntable TCUENTAOBSERVACIONES\nrecord\nOBSERVACIONESOPERATIVAS =\n"
            + "record\nOBSERVACIONESOPERATIVAS =\n");
        assertEquals("PRIMERA,SEGUNDA", col(d, "TCUENTAOBSERVACIONES", "OBSERVACIONESOPERATIVAS"));
    }

    @Test
    public void platformTakesDebitOnlyAccountsAndTellerChequeOrCash() throws Exception {
        // 1001, 1002 and 2001 match subsystem 05 and status 002.
        String req = H + "table VCUENTASPERSONAPRINCIPAL\ncriterion CSUBSISTEMA = 05\ncriterion CESTATUSCUENTA = 002\n";
        // Only 1002 has nothing but a DEB payment form; 2001 also has EFE.
        assertEquals("1002", col(run(ForPaymentPlatform.class, req), "VCUENTASPERSONAPRINCIPAL", "CCUENTA"));
        // 1001 pays by cheque and 2001 has a cash form.
        assertEquals("1001,2001", col(run(ForPaymentTeller.class, req), "VCUENTASPERSONAPRINCIPAL", "CCUENTA"));
    }

    @Test
    public void accountInterestSplitsPaidAndPendingQuotas() throws Exception {
        Detail d = run(GetAccountInterest.class, H + "field CCUENTA = 1001\ntable INTERESES\n");
        // Quota 1 (100) has a payment date and counts as paid; quota 2 (350) has none and is
        // pending.
        assertEquals("100 350", col(d, "INTERESES", "PARAMETRO10") + " " + col(d, "INTERESES", "PARAMETRO11"));
        // Without CCUENTA the query fails with DPL012.
        assertEquals("DPL012", error(GetAccountInterest.class, H + "table INTERESES\n"));
    }

    @Test
    public void lockedAmountIsReadOnTheInterestQuotaAndNeedsAnAccount() throws Exception {
        Detail d = run(GetAmountLocked.class, H + "field CCUENTA = 1001\ntable TCONSULTAREPORTEPARAMETROS\n");
        // 1000 is 1001's PLABLQ balance row.
        assertEquals("1000", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        // An unknown account fails with DPL025.
        assertEquals("DPL025", error(GetAmountLocked.class, H + "field CCUENTA = 9999\ntable TCONSULTAREPORTEPARAMETROS\n"));
    }

    @Test
    public void debitAccountsOfTheSolicitudePersonsFilterAndPage() throws Exception {
        // The TSOLICITUD+ criteria tie the search to solicitude 9001, whose client is 100, so 0401
        // and 0402 qualify and 200's 0403 does not.
        String req = H + "table VCUENTASPERSONAPRINCIPAL\ncriterion TSOLICITUD+CSOLICITUD = 9001\ncriterion TSOLICITUD+CMONEDA"
            + " = USD\ncriterion TSOLICITUD+SECUENCIA = 1\ncriterion CSUBSISTEMA = 04\n";
        // One record template naming the fields to be returned.
        String rec = "record\nCCUENTA =\nDESCRIPCIONPRODUCTO =\nCMONEDA =\nIDENTIFICACION =\nNOMBRELEGAL =\n";
        Detail d = run(GetDebitAccounts.class, req + "page 1 1\n" + rec);
        // With a page size of 1, 0401 comes first and more pages remain.
        assertEquals("0401 1", col(d, "VCUENTASPERSONAPRINCIPAL", "CCUENTA") + " "
            + d.findTableByAlias("VCUENTASPERSONAPRINCIPAL").getHasMorePages());
        d = run(GetDebitAccounts.class, req + "criterion DESCRIPCIONPRODUCTO = CORR%\npage 1 10\n" + rec);
        // The CORR% pattern matches only the CORRIENTE product.
        assertEquals("0402", col(d, "VCUENTASPERSONAPRINCIPAL", "CCUENTA"));
        // Group AH keeps the savings account 0401.
        d = run(GetDebitAccounts.class, req + "criterion CGRUPOPRODUCTO = AH\npage 1 10\n" + rec);
        assertEquals("0401", col(d, "VCUENTASPERSONAPRINCIPAL", "CCUENTA"));
    }

    @Test
    public void debitTermAccountsAnswersNothing() throws Exception {
        Detail d = run(GetDebitTermAccounts.class, H + "table TCONSULTAREPORTEPARAMETROS\ncriterion PARAMETRO10 = 9001\n"
            + "criterion PARAMETRO11 = USD\ncriterion PARAMETRO13 = 04\n");
        // Even for the seeded solicitude 9001, no rows are expected.
        assertEquals("", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
    }

    @Test
    public void deduceItfFollowsTheFirstLiquidationsDiscount() throws Exception {
        String req = H + "table TCONSULTAREPORTEPARAMETROS\nfield CSOLICITUD = ";
        // 9001's first liquidation has DESCUENTO '0', and 9002's has '1'.
        assertEquals("0", col(run(GetDeduceITF.class, req + "9001\n"), "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        assertEquals("1", col(run(GetDeduceITF.class, req + "9002\n"), "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        // An unknown solicitude fails with DPL029.
        assertEquals("DPL029", error(GetDeduceITF.class, req + "9999\n"));
    }

    @Test
    public void pendingChequesListDebitAccountsOpenedOnTheDay() throws Exception {
        String c = "";
        // Adds a blank criterion line for each listed field.
        for (String n : "CPERSONA IDENTIFICACION NOMBRELEGAL CCUENTA NOMBRECUENTA CCONDICIONOPERATIVA CESTATUSCUENTA CMONEDA".split(" ")) {
            c += "criterion " + n + " =\n";
        }
        // The accounting date moves to 2026-06-01. Of 1002 and 2001, both with a DEB form, only
        // 1002 is expected.
        Detail d = run(LovPendingOutstandingChecks.class, H.replace("2026-07-15", "2026-06-01")
            + "table TCUENTACHEQUESPENDIENTES\n" + c + "criterion CSUBSISTEMA = 05\ncriterion CFORMAPAGO = DEB\npage 1 10\n");
        assertEquals("1002", col(d, "TCUENTACHEQUESPENDIENTES", "CCUENTA"));
    }

    @Test
    public void numberToLettersSpellsTheAmountOut() throws Exception {
        // 1002's seeded amount 21101.05 is spelled as words for the whole part and 05/100 for the
        // cents.
        assertEquals("VEINTIUN MIL CIENTO UNO Y 05/100", fld(run(NumberToLetters.class, H + "field CCUENTA = 1002\n"), "LETRAS"));
    }

    @Test
    public void accountsChecksGiveAnnulledAtLeastZeroAndExpiredValues() throws Exception {
        Detail d = run(ObtainAccountsChecks.class, H + "field CUENTA = 1001\n");
        // 1001's VPPANU balance is 300 and its TRAVP balance is 150.
        assertEquals("300 150", fld(d, "VALORENTREGAR") + " " + fld(d, "VENCIDOS"));
        d = run(ObtainAccountsChecks.class, H + "field CUENTA = 2001\n");
        // 2001's VPPANU balance of -50 is raised to 0, while its TRAVP balance of -20 stays
        // negative.
        assertEquals("0 -20", fld(d, "VALORENTREGAR") + " " + fld(d, "VENCIDOS"));
        // An empty CUENTA fails with DPL012.
        assertEquals("DPL012", error(ObtainAccountsChecks.class, H + "field CUENTA =\n"));
    }

    @Test
    public void accountsDataPagesTheNotApprovedNorAnnulledAccounts() throws Exception {
        // Page 2 with a size of 3 holds only 2001, and no further pages remain.
        Detail d = run(ObtainAccountsData.class, H + "table VCUENTASPLAZOFIJO\npage 2 3\n");
        assertEquals("2001 0", col(d, "VCUENTASPLAZOFIJO", "CCUENTA") + " " + d.findTableByAlias("VCUENTASPLAZOFIJO").getHasMorePages());
        d = run(ObtainAccountsData.class, H + "table VCUENTASPLAZOFIJO\ncriterion NOMBRECUENTA = LUIS%\npage 1 10\n");
        assertEquals("2001", col(d, "VCUENTASPLAZOFIJO", "CCUENTA"));
    }

    @Test
    public void amountCancelIsTheBalanceWithInterestToMaturity() throws Exception {
        // 360 days is the term from 2026-01-15 to maturity on 2027-01-10.
        Detail d = run(ObtainAmountCancel.class, H + "field CCUENTA = 1001\ntable TCONSULTAREPORTEPARAMETROS\n");
        // 10000 + 360 days at 1.25
        assertEquals("10450", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        // An unknown account fails with DPL022.
        assertEquals("DPL022", error(ObtainAmountCancel.class, H + "field CCUENTA = 9999\ntable TCONSULTAREPORTEPARAMETROS\n"));
    }

    @Test
    public void amountCancelFit3AddsInterestOnlyWhenRenewedAndFlagsTheRenewal() throws Exception {
        String req = H + "table TCONSULTAREPORTEPARAMETROS\nfield CCUENTA = ";
        // 1001 renews interest, so it matches ObtainAmountCancel's 10450.
        assertEquals("10450", col(run(ObtainAmountCancelFit3.class, req + "1001\n"), "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        // 2001 does not renew interest, so no interest is added.
        assertEquals("8000", col(run(ObtainAmountCancelFit3.class, req + "2001\n"), "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"));
        // The second run changes 2001's renewal flag to 1.
        assertEquals("1", value("SELECT RENOVAINTERESES FROM TCUENTAPLAZO WHERE CCUENTA = '2001' AND FHASTA = FNCFHASTA"));
    }

    @Test
    public void amountPayClientAddsTheTariffAndGivesTheRenewalDecrease() throws Exception {
        Detail d = run(ObtainAmountPayClient.class, H + "field CSOLICITUD = 9001\nfield CCUENTA = 1001\n"
            + "table TCONSULTAREPORTEPARAMETROS\n");
        // 10015 is 9001's amount of 10000 plus its tariff of 15, and 500 is its renewal decrease.
        // Both are parsed and re-rendered, so trailing zeros in the text don't matter.
        assertEquals("10015 500", text(new BigDecimal(col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO1"))) + " "
            + text(new BigDecimal(fld(d, "VALOR_DECRE_INCRE"))));
        // An unknown solicitude fails with DPL029.
        assertEquals("DPL029", error(ObtainAmountPayClient.class, H + "field CSOLICITUD = 9999\ntable TCONSULTAREPORTEPARAMETROS\n"));
    }
}
