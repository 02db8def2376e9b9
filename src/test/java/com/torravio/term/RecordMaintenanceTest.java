/*
 * Runs the term-deposit maintenance commands against a database loaded once in data(), then checks
 * their effect. Each test builds a plain-text request from a header (H1 or H2) followed by field,
 * table and record lines, and runs one command through the base class helpers. It then checks
 * either the returned Detail or the tables, read back through text(). All tests share the data
 * rows, and several of them change those rows. withParameter sets the command parameter only for
 * the length of one run.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.dto.management.Detail;
import com.torravio.term.maintenance.AccountUnlockNotification;
import com.torravio.term.maintenance.AddRetention;
import com.torravio.term.maintenance.CheckDocumentNumber;
import com.torravio.term.maintenance.CompleteTableTcategoryratesolicitude;
import com.torravio.term.maintenance.ContinueInstrumentationTerm;
import com.torravio.term.maintenance.ControlAmountSolicitude;
import com.torravio.term.maintenance.CreateBalancesView;
import com.torravio.term.maintenance.CreateSolicitudeLotTerm;
import com.torravio.term.maintenance.CreateTproductcurrency;
import com.torravio.term.maintenance.DeleteTableByRenewalcond;
import com.torravio.term.maintenance.DeleteTvaluedatebalance;
import com.torravio.term.maintenance.DeliveryDepositQuery;
import com.torravio.term.maintenance.ExoneratePerson;
import com.torravio.term.maintenance.GenerateTableSolicitude;
import com.torravio.term.maintenance.ImpressionAnuled;
import com.torravio.term.maintenance.ImpressionCertificate;
import com.torravio.term.maintenance.ImpressionCertificateFit3;
import com.torravio.term.maintenance.ImpressionDelibery;
import com.torravio.term.maintenance.RenovationConditions;
import com.torravio.term.maintenance.UpdateAccountForDisbursement;
import com.torravio.term.maintenance.UpdateDataPrint;
import com.torravio.term.maintenance.UpdateTquotasRobot;
import com.torravio.term.maintenance.ValidatePaymentsPercentage;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maintenance of records and documents: certificates (print, reprint, delivery, annulment and
 * document numbers), payout forms, solicitude tables, renewal conditions and person flags.
 */
public class RecordMaintenanceTest extends JobTestBase {

    /**
     * SQL literal for the open-ended validity timestamp. The queries below treat FHASTA = TS as
     * the current row and FHASTA < TS as history.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Request header for company 1, user U1 and accounting date 2026-03-02. The annulment and
     * delivery stamps checked later take their user and date from it.
     */
    private static final String H1 = "company = 1\nuser = U1\naccountingDate = 2026-03-02\nlanguage = ES\noriginBranch = 1\noriginOffice = 1\n";
    /**
     * replace changes only the company line, so user and date stay as in H1. It is used for the
     * company-2 accounts N1, E1 and E2.
     */
    private static final String H2 = H1.replace("company = 1", "company = 2");

    /** A current account with its term row: company, subsystem, status, officer, amount. */
    private static String account(String number, int company, String subsystem, String status, String officer, int amount) {
        // Builds two INSERTs in one string, the current TCUENTA row and its TCUENTAPLAZO row.
        // Product 01/001, USD, branch and office 1, condition DOC, maturity 2026-09-01, the four
        // flags set to '1' and base 360 are fixed, and the amount goes to TCUENTAPLAZO.MONTO.
        // Arguments are spliced in as text, so they must not contain quotes.
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA,"
            + " CSUCURSAL, COFICINA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CUSUARIO_OFICIALCUENTA, NOMBRECUENTA) VALUES ('" + number
            + "', " + TS + ", " + company + ", '" + subsystem + "', '01', '001', 'USD', '1', 1, 1, '" + status + "', 'DOC', '"
            + officer + "', 'CTA " + number + "');INSERT INTO TCUENTAPLAZO (CCUENTA, FHASTA, CPERSONA_COMPANIA, MONTO, FVENCIMIENTO,"
            + " DOCUMENTONEGOCIABLE, RENOVACIONAUTOMATICA, RENOVAINTERESES, PERMITEFUSION, CBASECALCULO) VALUES ('" + number + "', "
            + TS + ", " + company + ", " + amount + ", DATE '2026-09-01', '1', '1', '1', '1', '360');";
    }

    /** A current certificate of the account: number, annulment user (or NULL). */
    private static String document(String account, String number, String annulled) {
        // annulled is spliced in as an SQL literal: NULL or a quoted user such as 'U9'. FANULACION
        // gets 2026-03-01 only when a user is given, so an annulled certificate always has both
        // columns. Company 1, type CDP and amount 100 are fixed.
        return "INSERT INTO TCUENTADOCUMENTOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, CTIPODOCUMENTOPRODUCTO, MONTO,"
            + " FEMISION, CUSUARIO_ANULACION, FANULACION) VALUES ('" + account + "', " + TS + ", 1, '" + number + "', 'CDP', 100,"
            + " DATE '2026-03-01', " + annulled + ", " + ("NULL".equals(annulled) ? "NULL" : "DATE '2026-03-01'") + ");";
    }

    /**
     * Loaded once for the class and never reset. Tests update D1's number and payouts, the S1 and
     * S2 balances and D6's condition, so a new test that reuses an account must not rely on its
     * starting values.
     */
    @BeforeClass
    public static void data() throws Exception {
        // D4 is the only account with status 001, and S1, S2 and E2 use subsystem 04. Certificates
        // are D1 120, D2 130 (annulled by U9), D5 140 and D7 110, while D3 and D6 use the account
        // number. U1 received CDP numbers 100 to 150 with status REC, and U2 received 200 to 250
        // with status ENV. Solicitude 71 on D1 debits 600 from S1 and 400 from S2. Solicitude 72
        // on D2 mixes a debit and a cash payment, and 73 on D3 has no payments.
        sql(account("D1", 1, "05", "002", "OFI1", 1000) + account("D2", 1, "05", "002", "OFI1", 2000)
            + account("D3", 1, "05", "002", "OFI1", 3000) + account("D4", 1, "05", "001", "OFI1", 4000)
            + account("D5", 1, "05", "002", "OFI1", 5000) + account("D6", 1, "05", "002", "OFI1", 6000)
            + account("D7", 1, "05", "002", "OFI1", 7000) + account("P1", 1, "05", "002", "OFI1", 10000)
            + account("P2", 1, "05", "002", "OFI1", 2000) + account("N1", 2, "05", "002", "OFI1", 1000)
            + account("E1", 2, "05", "002", "OFI1", 1000) + account("E2", 2, "04", "002", "OFI1", 0)
            + account("S1", 1, "04", "002", "OFI1", 0) + account("S2", 1, "04", "002", "OFI1", 0)
            + document("D1", "120", "NULL") + document("D2", "130", "'U9'") + document("D3", "D3", "NULL")
            + document("D5", "140", "NULL") + document("D6", "D6", "NULL") + document("D7", "110", "NULL")
            + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OFI1', " + TS + ", 900);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CACTIVIDAD) VALUES (900, " + TS
            + ", '0900', 'OFICIAL UNO', 'X'), (300, " + TS + ", '1700000001', 'ROSA VEGA', 'COM'), (301, " + TS + ", '1700000002', 'LUZ', NULL);"
            + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES"
            + " (900, 1, " + TS + ", 'CE', 'oficial@banco.test'), (300, 1, " + TS + ", 'DO', 'AV 1');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (301, 'E1', " + TS + ", 2), (301, 'E2', " + TS + ", 2);"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 0, DATE '2026-03-02');"
            + "INSERT INTO TUSERHANDEDDOCUMENT (CPERSONA_COMPANIA, CTIPODOCUMENTOPRODUCTO, CUSUARIO, FHASTA, CSUCURSAL, COFICINA,"
            + " ESTATUSENTREGA, NUMERODOCUMENTOINICIAL, NUMERODOCUMENTOFINAL) VALUES (1, 'CDP', 'U1', " + TS + ", 1, 1, 'REC', 100, 150),"
            + " (1, 'CDP', 'U2', " + TS + ", 1, 1, 'ENV', 200, 250);"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO, CMONEDA,"
            + " EVENTOCANCELACION, CGRUPOBALANCE, CATEGORIA, MONTO, VERSIONCONTROL) VALUES ('D1', " + TS + ", 1, 1, 'CRE', 'USD', 'C', '1', 'PLAEFE', 600, 0),"
            + " ('D1', " + TS + ", 1, 2, 'EFE', 'USD', 'C', '1', 'PLAEFE', 400, 0), ('D1', " + TS + ", 1, 3, 'CHE', 'USD', 'I', '2', 'IDEPP', 50, 0),"
            + " ('D2', " + TS + ", 1, 1, 'EFE', 'USD', 'C', '1', 'PLAEFE', 2000, 0);"
            + "INSERT INTO TSOLICITUD (CSOLICITUD, SECUENCIA, FHASTA, CPERSONA_COMPANIA, CCUENTA) VALUES (71, 1, " + TS + ", 1, 'D1'),"
            + " (72, 1, " + TS + ", 1, 'D2'), (73, 1, " + TS + ", 1, 'D3');"
            + "INSERT INTO TSOLICITUDPARAPAGOS (CSOLICITUD, SECUENCIA, SSOLICITUDPAGO, FHASTA, CPERSONA_COMPANIA, CFORMAPAGO, MONTO,"
            + " CCUENTA_DEBITO) VALUES (71, 1, 1, " + TS + ", 1, 'DEB', 600, 'S1'), (71, 1, 2, " + TS + ", 1, 'DEB', 400, 'S2'),"
            + " (72, 1, 1, " + TS + ", 1, 'DEB', 1500, 'S1'), (72, 1, 2, " + TS + ", 1, 'EFE', 500, NULL);"
            + "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, CPERSONA_COMPANIA, SALDOMONEDACUENTA, SALDOMONEDAOFICIAL) VALUES"
            + " ('S1', DATE '2999-12-31', '299912', 'DEPVEF', 0, 0, '2', 1, 1, 'USD', 1, 9000, 9000),"
            + " ('S2', DATE '2999-12-31', '299912', 'DEPVEF', 0, 0, '2', 1, 1, 'USD', 1, 50, 50);");
    }

    private static String text(String query) {
        Object v = value(query);
        // BigDecimal loses trailing zeros and is printed without an exponent. So 600.00 gives 600,
        // and 1000, which stripTrailingZeros turns into 1E+3, still gives 1000. Anything else goes
        // through String.valueOf, so an SQL NULL compares as the text null.
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }


    /** Runs the command with its configured parameter. */
    private static Detail withParameter(String parameter, Class<?> command, String request) throws Exception {
        // CheckDocumentNumber and ImpressionCertificateFit3 below fail with CON010 when neither
        // the request nor this property supplies CDP.
        System.setProperty("command.parameter", parameter);
        try {
            return run(command, request);
        } finally {
            // Cleared in finally so a failing run does not leave the parameter set for later
            // tests. A value set before the call is removed, not restored.
            System.clearProperty("command.parameter");
        }
    }

    private static Object field(Detail d, String name) {
        // Reads the value of a top-level response field by name.
        return d.findFieldByName(name).getValue();
    }

    @Test
    public void unlockNotificationAddsTheOfficersMail() throws Exception {
        // H2 is used because N1 belongs to company 2. N1's officer is OFI1, so both response
        // fields carry that user in their names. The mail is the CE-type address of person 900,
        // the person behind OFI1.
        Detail d = run(AccountUnlockNotification.class, H2 + "field CCUENTA = N1\n");
        assertEquals("OFI1", field(d, "_USER_NOTIFYOFI1"));
        assertEquals("oficial@banco.test", field(d, "MAIL_USER_NOTIFYOFI1"));
    }

    @Test
    public void addRetentionMasksTheIdentificationAndExpiresThePerson() throws Exception {
        // The response must hold the masked identification. No current TPERSONA row for 300
        // remains (count 0 at TS), and its legal name reads back as null.
        Detail d = run(AddRetention.class, H1 + "table TPERSONA\nrecord\nCPERSONA = 300\nIDENTIFICACION = 1700000001\n");
        assertEquals("1234", cell(d, "TPERSONA", 0, "IDENTIFICACION"));
        assertEquals("0", text("SELECT COUNT(*) FROM TPERSONA WHERE CPERSONA = 300 AND FHASTA = " + TS));
        assertEquals("null", text("SELECT NOMBRELEGAL FROM TPERSONA WHERE CPERSONA = 300"));
    }

    @Test
    public void documentNumberMustBeReceivedByTheOfficeAndFree() throws Exception {
        // Each call appends the number to check.
        String doc = H1 + "field TIPODOCPROD = CDP\nfield NUMERODOCUMENTO = ";
        // 150 is the top of U1's range and no certificate uses it, so the range bound is
        // inclusive.
        assertEquals("true", field(run(CheckDocumentNumber.class, doc + "150\n"), "DISPONIBLE"));
        // 110 lies inside U1's range but is already D7's certificate.
        fails("DPL121", CheckDocumentNumber.class, doc + "110\n");
        // 151 is one past the end of U1's range.
        fails("DPL121", CheckDocumentNumber.class, doc + "151\n");
        // 210 lies in U2's range, whose status is ENV, and not in that of the header user U1.
        fails("DPL121", CheckDocumentNumber.class, doc + "210\n");
        // With USUARIOCRI = U2, the number 149 is refused although it is free in U1's range,
        // because it falls outside U2's range of 200 to 250.
        fails("DPL121", CheckDocumentNumber.class, doc + "149\nfield USUARIOCRI = U2\n");
        // Given NUEVONUMERO but no TIPODOCPROD, the command fails with CON010. The next line sends
        // the same request with parameter CDP and gets DISPONIBLE true.
        fails("CON010", CheckDocumentNumber.class, H1 + "field NUEVONUMERO = 149\n");
        assertEquals("true", field(withParameter("CDP", CheckDocumentNumber.class, H1 + "field NUEVONUMERO = 149\n"), "DISPONIBLE"));
    }

    @Test
    public void reprintMayReuseTheAnnulledNumberOfTheSameAccount() throws Exception {
        // With REIMPRESION = 1 and CUENTA, a number may be reused if it is the annulled
        // certificate of that account.
        String doc = H1 + "field TIPODOCPROD = CDP\nfield REIMPRESION = 1\nfield NUMERODOCUMENTO = ";
        // 130 is D2's certificate and is annulled, so reprinting D2 may take it again.
        assertEquals("true", field(run(CheckDocumentNumber.class, doc + "130\nfield CUENTA = D2\n"), "DISPONIBLE"));
        // 110 belongs to D7, whose certificate has no annulment user, so it stays taken.
        fails("DPL121", CheckDocumentNumber.class, doc + "110\nfield CUENTA = D7\n");
        // Without CUENTA, the reprint request fails with CON010 instead of DPL121.
        fails("CON010", CheckDocumentNumber.class, doc + "110\n");
    }

    @Test
    public void storedRateCategoriesGetTheirExpiry() throws Exception {
        // Solicitude 80 has stored rows for categories A and C but none for B.
        sql("INSERT INTO TSOLICITUDCATEGORIASTASAS (CSOLICITUD, SECUENCIA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CPERSONA_COMPANIA) VALUES (80, 1, 'A', '1', 'K', '1', 1), (80, 1, 'C', '1', 'K', '1', 1);");
        String rec = "record\nCSOLICITUD = 80\nSECUENCIA = 1\nCGRUPOBALANCE = 1\nCATEGORIA_CAPITAL = K\nCGRUPOBALANCE_CAPITAL = 1\nCATEGORIA = ";
        Detail d = run(CompleteTableTcategoryratesolicitude.class, H1 + "field CSOLICITUD = 80\ntable TSOLICITUDCATEGORIASTASAS\n"
            + rec + "A\n" + rec + "B\n" + rec + "C\n");
        // Record 0 (A) matches a stored row and gets FHASTA 2999-12-31. Record 1 (B) matches
        // nothing and gets no FHASTA field at all. Record 2 (C) is handled like A.
        assertEquals(java.sql.Date.valueOf("2999-12-31"), cell(d, "TSOLICITUDCATEGORIASTASAS", 0, "FHASTA"));
        assertNull(d.findTableByName("TSOLICITUDCATEGORIASTASAS").getRecords().get(1).findFieldByName("FHASTA"));
        assertEquals(java.sql.Date.valueOf("2999-12-31"), cell(d, "TSOLICITUDCATEGORIASTASAS", 2, "FHASTA"));
    }

    @Test
    public void solicitudeAmountMustLieInTheProductRange() throws Exception {
        // The allowed range for this product, banking type and currency is 1000 to 50000.
        sql("INSERT INTO TCURRENCYCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CMONEDA,"
            + " FHASTA, MONTOMINIMO, MONTOMAXIMO) VALUES (1, '05', '01', '001', '1', 'USD', " + TS + ", 1000, 50000);");
        String req = H1 + "table TSOLICITUD\nrecord\nCGRUPOPRODUCTO = 01\nCPRODUCTO = 001\nCTIPOBANCA = 1\nCMONEDA = USD\n"
            + "table TSOLICITUDPLAZO\nrecord\nMONTO = ";
        // Both bounds are accepted, so the range is inclusive at each end.
        run(ControlAmountSolicitude.class, req + "50000\n");
        run(ControlAmountSolicitude.class, req + "1000\n");
        // One cent above the maximum, or one cent below the minimum, fails with DPL122.
        fails("DPL122", ControlAmountSolicitude.class, req + "50000.01\n");
        fails("DPL122", ControlAmountSolicitude.class, req + "999.99\n");
    }

    @Test
    public void instrumentationContinuesOnlyWhenEveryOriginIsADebit() throws Exception {
        // D1 maps to solicitude 71, D2 to 72 and D3 to 73.
        String req = H1 + "table TSOLICITUD\nrecord\nCPERSONA_COMPANIA = 1\nCCUENTA = ";
        // Solicitude 71 pays 600 and 400, both with form DEB, so the command continues and returns
        // D1 as CCUENTA.
        assertEquals("D1", field(run(ContinueInstrumentationTerm.class, req + "D1\n"), "CCUENTA"));
        try {
            // Solicitude 72 includes a 500 payment in EFE, so the command stops by throwing
            // TorravioCommitableException, whose message reports success. fail() catches the case
            // where nothing is thrown.
            run(ContinueInstrumentationTerm.class, req + "D2\n");
            fail();
        } catch (TorravioCommitableException e) {
            assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", e.getMessage());
        }
        // Solicitude 73 has no payment rows and fails with SOL016.
        fails("SOL016", ContinueInstrumentationTerm.class, req + "D3\n");
    }

    @Test
    public void balancesViewTakesTheDebitedAmounts() throws Exception {
        run(CreateBalancesView.class, H1 + "field CCUENTA = D1\n");
        // Before the run, S1 held 9000 and S2 held 50. Afterwards S1's account-currency balance is
        // 600 and S2's official balance is 400, so the balances are set to the debited amounts,
        // not reduced by them.
        assertEquals("600 400", text("SELECT A.SALDOMONEDACUENTA || ' ' || B.SALDOMONEDAOFICIAL FROM TSALDOS A, TSALDOS B"
            + " WHERE A.CCUENTA = 'S1' AND B.CCUENTA = 'S2'"));
        // D3's solicitude 73 has no payment rows, which gives SOL016 here as well.
        fails("SOL016", CreateBalancesView.class, H1 + "field CCUENTA = D3\n");
    }

    @Test
    public void solicitudeLotGetsAuthorizerAndAccount() throws Exception {
        // %s is the account. Both records receive the authorizer and the account, and record 1 is
        // the one checked.
        String req = H1 + "field USUARIO = AUT\nfield CCUENTA = %s\ntable TSOLICITUD\nrecord\nCSOLICITUD = 1\nrecord\nCSOLICITUD = 2\n";
        Detail d = run(CreateSolicitudeLotTerm.class, String.format(req, "D9"));
        assertEquals("AUT D9", cell(d, "TSOLICITUD", 1, "CUSUARIO_AUTORIZADOR") + " " + cell(d, "TSOLICITUD", 1, "CCUENTA"));
        // With an empty account, the response instead carries GENERANUMEROCUENTA = 1.
        assertEquals("1", field(run(CreateSolicitudeLotTerm.class, String.format(req, "")), "GENERANUMEROCUENTA"));
    }

    @Test
    public void productCurrencyAndCompanyRowsAreCreated() throws Exception {
        String req = H1 + "field CSUBSISTEMA = 05\nfield CGRUPOPRODUCTO = 01\nfield CPRODUCTO = 009\nfield CMONEDA = EUR\nfield CTIPOBANCA = 1\n";
        run(CreateTproductcurrency.class, req);
        // Running the same request twice still leaves exactly one TPRODUCTOMONEDA row and one
        // TPRODUCTCOMPANY row for product 009, so the second run adds nothing.
        run(CreateTproductcurrency.class, req);
        assertEquals("1 1", text("SELECT (SELECT COUNT(*) FROM TPRODUCTOMONEDA WHERE CPRODUCTO = '009' AND CMONEDA = 'EUR') || ' ' ||"
            + " (SELECT COUNT(*) FROM TPRODUCTCOMPANY WHERE CPRODUCTO = '009')"));
    }

    @Test
    public void negotiableCategoryTablesAreRemoved() throws Exception {
        // The word after the table name is its alias, as getAlias shows. The tables aliased
        // CATEGORIASNEGOCIABLE and CATEGORIASNEGOCIABLE2 are removed, and the one aliased OTRA
        // stays.
        Detail d = run(DeleteTableByRenewalcond.class, H1 + "table T1 CATEGORIASNEGOCIABLE\ntable T2 CATEGORIASNEGOCIABLE2\ntable T3 OTRA\n");
        assertEquals(1, d.getTables().size());
        assertEquals("OTRA", d.getTables().get(0).getAlias());
    }

    @Test
    public void valueDateBalancesOfTheAccountAreDeleted() throws Exception {
        // V1 has one past row and one open-ended row, while V2 has only an open-ended row.
        sql("INSERT INTO TSALDOSPORFECHAVALOR (CCUENTA, CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIACUENTA, SUBCUENTA, SSUBCUENTA,"
            + " FVALORHASTA) VALUES ('V1', 'A', '1', 1, 0, 0, DATE '2026-01-01'), ('V1', 'A', '1', 1, 0, 0, DATE '2999-12-31'),"
            + " ('V2', 'A', '1', 1, 0, 0, DATE '2999-12-31');");
        run(DeleteTvaluedatebalance.class, H1 + "field CCUENTA = V1\n");
        // Both V1 rows are deleted whatever their FVALORHASTA, leaving V2 as the only account.
        assertEquals("V2", text("SELECT LISTAGG(CCUENTA) FROM TSALDOSPORFECHAVALOR"));
    }

    @Test
    public void negotiableDepositPayoutTakesOnlyTheCurrentRowsAndKeepsTheHistory() throws Exception {
        // D8 has a current CRE row with VERSIONCONTROL 1 and a history row that expired at
        // 2026-01-01.
        sql(account("D8", 1, "05", "002", "OFI1", 1000) + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA,"
            + " SCUENTADESEMBOLSO, CFORMADESEMBOLSO, CMONEDA, EVENTOCANCELACION, CGRUPOBALANCE, CATEGORIA, MONTO, VERSIONCONTROL) VALUES"
            + " ('D8', " + TS + ", 1, 1, 'CRE', 'USD', 'C', '1', 'PLAEFE', 1000, 1), ('D8', TIMESTAMP '2026-01-01 00:00:00', 1, 1,"
            + " 'CRE', 'USD', 'C', '1', 'PLAEFE', 1000, 0);");
        run(DeliveryDepositQuery.class, H1 + "table TCUENTADOCUMENTOS\nrecord\nCCUENTA = D8\n");
        // The current row becomes EFE with the same 1000, and the history row is still present
        // (count 1).
        assertEquals("EFE 1000 1", text("SELECT LISTAGG(CFORMADESEMBOLSO || ' ' || MONTO) || ' ' || (SELECT COUNT(*) FROM"
            + " TCUENTAPARADESEMBOLSO WHERE CCUENTA = 'D8' AND FHASTA = TIMESTAMP '2026-01-01 00:00:00') FROM TCUENTAPARADESEMBOLSO"
            + " WHERE CCUENTA = 'D8' AND FHASTA = " + TS));
    }

    @Test
    public void negotiableDepositIsPaidInCashAndNotRenewed() throws Exception {
        // D1 pays CRE 600 and EFE 400 on capital event C, plus CHE 50 on interest event I. D2's
        // certificate is annulled, and its single payout is already EFE 2000.
        run(DeliveryDepositQuery.class, H1 + "table TCUENTADOCUMENTOS\nrecord\nCCUENTA = D1\nrecord\nCCUENTA = D2\n");
        String current = " FROM TCUENTAPARADESEMBOLSO WHERE CCUENTA = 'D1' AND FHASTA = " + TS;
        // Each event collapses into one cash row at 100 percent: 600 + 400 = 1000 for C, and 50
        // for I.
        assertEquals("EFE C 1000 100, EFE I 50 100", text("SELECT LISTAGG(CFORMADESEMBOLSO || ' ' || EVENTOCANCELACION || ' '"
            + " || MONTO || ' ' || PORCENTAJE, ', ') WITHIN GROUP (ORDER BY EVENTOCANCELACION)" + current));
        // The new rows take sequences 4 and 5, after the existing 1 to 3.
        assertEquals("4 5", text("SELECT LISTAGG(SCUENTADESEMBOLSO, ' ') WITHIN GROUP (ORDER BY SCUENTADESEMBOLSO)" + current));
        // D1's automatic and interest renewal flags drop from 1 to 0, while D2's stay at 1.
        assertEquals("00 11", text("SELECT A.RENOVACIONAUTOMATICA || A.RENOVAINTERESES || ' ' || B.RENOVACIONAUTOMATICA ||"
            + " B.RENOVAINTERESES FROM TCUENTAPLAZO A, TCUENTAPLAZO B WHERE A.CCUENTA = 'D1' AND B.CCUENTA = 'D2'"));
        // D2 still has its single current payout row.
        assertEquals("1", text("SELECT COUNT(*) FROM TCUENTAPARADESEMBOLSO WHERE CCUENTA = 'D2' AND FHASTA = " + TS));
    }

    @Test
    public void exonerationMarksThePersonAndItsTermAccounts() throws Exception {
        // Identification 1700000002 is person 301 of company 2, linked to E1 and E2.
        run(ExoneratePerson.class, H2 + "field IDENTIFICACION = 1700000002\nfield EXONERAR = 1\n");
        // The person and E1 (subsystem 05) are marked exempt, while E2 (subsystem 04) is left
        // null.
        assertEquals("1 1 null", text("SELECT P.EXONERADOIMPUESTO || ' ' || A.EXONERADOIMPUESTO || ' ' || NVL(B.EXONERADOIMPUESTO, 'null')"
            + " FROM TPERSONA P, TCUENTA A, TCUENTA B WHERE P.CPERSONA = 301 AND A.CCUENTA = 'E1' AND A.FHASTA = FNCFHASTA AND B.CCUENTA = 'E2' AND B.FHASTA = FNCFHASTA"));
    }

    @Test
    public void solicitudeTableIsBuiltFromTheAccountUnlessRescheduled() throws Exception {
        // Solicitude 90 lists D2 among the accounts to renew, which makes D2 the rescheduled case.
        sql("INSERT INTO TSOLICITUDCUENTASARENOVAR (CSOLICITUD, SECUENCIA, SSOLICITUDREPROGRAMADO, FHASTA, CCUENTA) VALUES (90, 1, 1, " + TS + ", 'D2');");
        // Columns of tsolicitud1 are named table+column. The officer's legal name reaches it from
        // OFI1 through person 900.
        Detail d = run(GenerateTableSolicitude.class, H1 + "field CCUENTA = D1\n");
        assertEquals("DEPOSITO A PLAZO", cell(d, "tsolicitud1", 0, "TPRODUCTO+DESCRIPCION"));
        assertEquals("OFICIAL UNO", cell(d, "tsolicitud1", 0, "VOFICIALESCUENTA+NOMBRELEGAL_OFICIALCUENTA"));
        // For D2 the command builds no table at all.
        assertEquals(0, run(GenerateTableSolicitude.class, H1 + "field CCUENTA = D2\n").getTables().size());
        fails("DPL025", GenerateTableSolicitude.class, H1 + "field CCUENTA = XX\n");
    }

    /**
     * D6's certificate was created without an annulment user.
     */
    @Test
    public void annulmentStampsTheCertificate() throws Exception {
        // The certificate gets the header user U1 and the header's accounting date, and the
        // account's operative condition becomes ANU.
        run(ImpressionAnuled.class, H1 + "table TCUENTADOCUMENTOS\nrecord\nCCUENTA = D6\n");
        assertEquals("ANU U1 2026-03-02", text("SELECT C.CCONDICIONOPERATIVA || ' ' || D.CUSUARIO_ANULACION || ' ' ||"
            + " FORMATDATETIME(D.FANULACION, 'yyyy-MM-dd') FROM TCUENTA C, TCUENTADOCUMENTOS D WHERE C.CCUENTA = 'D6' AND C.FHASTA = FNCFHASTA AND D.CCUENTA = 'D6'"));
    }

    @Test
    public void printingRekeysTheCertificateToTheNewNumber() throws Exception {
        // D1 moves from certificate 120 to 121, and PERMITEFUSION is sent empty.
        run(ImpressionCertificate.class, H1 + "field CCUENTA = D1\ntable TCUENTADOCUMENTOS\nrecord\nNUMERODOCUMENTO = 121\n"
            + "table TCUENTAPLAZO\nrecord\nPERMITEFUSION =\n");
        // The certificate carries 121 and the account officer OFI1, and the condition becomes IMP.
        // PERMITEFUSION keeps its stored 1 despite the empty value.
        assertEquals("121 OFI1 IMP 1", text("SELECT D.NUMERODOCUMENTO || ' ' || D.CUSUARIO_OFICIALCUENTA || ' ' ||"
            + " C.CCONDICIONOPERATIVA || ' ' || NVL(P.PERMITEFUSION, 'null') FROM TCUENTADOCUMENTOS D, TCUENTA C, TCUENTAPLAZO P"
            + " WHERE D.CCUENTA = 'D1' AND C.CCUENTA = 'D1' AND C.FHASTA = FNCFHASTA AND P.CCUENTA = 'D1' AND P.FHASTA = FNCFHASTA"));
        // D2, whose certificate is annulled, is refused with DPL026.
        fails("DPL026", ImpressionCertificate.class, H1 + "field CCUENTA = D2\n");
    }

    @Test
    public void inactiveOrMissingAccountsAreNotPrinted() throws Exception {
        for (Class<?> c : new Class<?>[] {ImpressionCertificate.class, UpdateDataPrint.class}) {
            // D4, the only account with status 001, gives DPL020, and the unknown account XX gives
            // DPL025.
            fails("DPL020", c, H1 + "field CCUENTA = D4\n");
            fails("DPL025", c, H1 + "field CCUENTA = XX\n");
        }
        // Delivery also refuses D4 with DPL020.
        fails("DPL020", ImpressionDelibery.class, H1 + "field CCUENTA = D4\nfield IDENTIFICACION = 1\nfield NOMBREENTREGA = A\n");
    }

    @Test
    public void fit3PrintsAProvisionalOrFinalCertificate() throws Exception {
        // Without the CDP parameter the command fails with CON010.
        fails("CON010", ImpressionCertificateFit3.class, H1 + "field CCUENTA = P1\nfield CONDICIONOPERATIVA = PRV\n");
        Detail d = withParameter("CDP", ImpressionCertificateFit3.class, H1 + "field CCUENTA = P1\nfield CONDICIONOPERATIVA = PRV\n");
        // A provisional PRV print uses the account number P1 as the document number.
        assertEquals("P1", field(d, "NUMERODOCUMENTO"));
        // A final IMP print uses the number 145 given in the request.
        withParameter("CDP", ImpressionCertificateFit3.class, H1 + "field CCUENTA = P2\nfield CONDICIONOPERATIVA = IMP\nfield NUMERODOCUMENTO = 145\n");
        // Each certificate takes the term amount of its account, 10000 and 2000. Each account's
        // condition becomes the requested PRV or IMP.
        assertEquals("P1 10000 PRV, 145 2000 IMP", text("SELECT LISTAGG(D.NUMERODOCUMENTO || ' ' || D.MONTO || ' ' || C.CCONDICIONOPERATIVA, ', ')"
            + " WITHIN GROUP (ORDER BY C.CCUENTA) FROM TCUENTADOCUMENTOS D, TCUENTA C WHERE D.CCUENTA = C.CCUENTA AND C.FHASTA = FNCFHASTA AND C.CCUENTA IN ('P1', 'P2')"));
    }

    @Test
    public void certificateIsDeliveredOnce() throws Exception {
        // The request ends at NOMBREENTREGA, so each call appends either the receiver's name or
        // nothing.
        String req = H1 + "field CCUENTA = D3\nfield IDENTIFICACION = 17\nfield FINGRESO = 2026-03-02\nfield CUSUARIO = C1\nfield NOMBREENTREGA = ";
        // An empty receiver name fails with DPL040.
        fails("DPL040", ImpressionDelibery.class, req + "\n");
        run(ImpressionDelibery.class, req + "MARIA\n");
        // Name, identification and custody user are stored on D3's certificate, and the account's
        // condition becomes NRL.
        assertEquals("MARIA 17 C1 NRL", text("SELECT D.NOMBREENTREGA || ' ' || D.IDENTIFICACIONENTREGA || ' ' || D.CUSUARIO_INGRESOCUSTODIO"
            + " || ' ' || C.CCONDICIONOPERATIVA FROM TCUENTADOCUMENTOS D, TCUENTA C WHERE D.CCUENTA = 'D3' AND C.CCUENTA = 'D3' AND C.FHASTA = FNCFHASTA"));
        // A second delivery of the same certificate fails with DPL043.
        fails("DPL043", ImpressionDelibery.class, req + "JUAN\n");
    }

    @Test
    public void renewalConditionsCountTheRenewals() throws Exception {
        // D5's interest category IDEPP has base rate 4 on reference TBP.
        sql("INSERT INTO TCUENTACATEGORIASTASAS (CCUENTA, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE, CATEGORIA_CAPITAL,"
            + " CGRUPOBALANCE_CAPITAL, CMONEDA, CTASAREFERENCIAL, TASABASE) VALUES ('D5', 1, " + TS + ", 'IDEPP', '2', 'DEPPLA', '1', 'USD', 'TBP', 4);");
        String req = H1 + "table TCUENTAPLAZO\nrecord\nCCUENTA = D5\nMONTO = 6000\nPLAZO = 360\nTASAEFECTIVA = 6.25\nCFRECUENCIA_INTERES = 30\n"
            + "CFRECUENCIA_CAPITAL = 360\nNUMEROCUOASINTERES = 12\nNUMEROCUOTASCAPITAL = 1\nDIADEPAGO = 15\nCTIPOCUOTA = INT\n";
        run(RenovationConditions.class, req);
        // The request is run twice on purpose, and the renewal number below reaches 2 after the
        // two runs.
        run(RenovationConditions.class, req);
        // The amount 6000 and the term 360 match the request.
        assertEquals("2 6000 360 360", text("SELECT NUMERORENOVACION || ' ' || MONTO || ' ' || PLAZO || ' ' || CBASECALCULO FROM TRENEWCONDITIONSTERMACCOUNT WHERE CCUENTA = 'D5'"));
        // The renewal rate row keeps base rate 4 from TCUENTACATEGORIASTASAS and takes 6.25 from
        // TASAEFECTIVA.
        assertEquals("4 6.25", text("SELECT TASABASE || ' ' || TASA FROM TACCOUNTCATEGORYRENEWRATE WHERE CCUENTA = 'D5'"));
    }

    @Test
    public void chargePayoutsAreUpdatedAddedAndDeleted() throws Exception {
        // D6 starts with a single current cash row of 2000 at sequence 1.
        sql("INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO,"
            + " EVENTOCANCELACION, MONTO) VALUES ('D6', " + TS + ", 1, 1, 'EFE', 'C', 2000);");
        String rec = "record\nCCUENTA = D6\nCPERSONA_COMPANIA = 1\nCMONEDA = USD\nSCUENTADESEMBOLSO = ";
        // CHEQ_CAP adds sequence 5 as cheque 30. EFEC_CAP updates sequence 1 to 1970 and adds
        // sequence 6 at 9.
        run(UpdateAccountForDisbursement.class, H1 + "table T CHEQ_CAP\n" + rec + "5\nCFORMADESEMBOLSO = CHE\nMONTO = 30\n"
            + "table T EFEC_CAP\n" + rec + "1\nCFORMADESEMBOLSO = EFE\nMONTO = 1970\n" + rec + "6\nCFORMADESEMBOLSO = EFE\nMONTO = 9\n");
        // VERSIONCONTROL = -1 takes sequence 6 out of the current rows.
        run(UpdateAccountForDisbursement.class, H1 + "table T EFEC_CAP\n" + rec + "6\nVERSIONCONTROL = -1\n");
        // The current rows left are 1 EFE 1970 and 5 CHE 30, which add up to the original 2000.
        assertEquals("1 EFE 1970, 5 CHE 30", text("SELECT LISTAGG(SCUENTADESEMBOLSO || ' ' || CFORMADESEMBOLSO || ' ' || MONTO, ', ')"
            + " WITHIN GROUP (ORDER BY SCUENTADESEMBOLSO) FROM TCUENTAPARADESEMBOLSO WHERE CCUENTA = 'D6' AND FHASTA = " + TS));
        // Sequence 6 still exists once, with an FHASTA other than TS, so removing it expires the
        // row instead of deleting it.
        assertEquals("1", text("SELECT COUNT(*) FROM TCUENTAPARADESEMBOLSO WHERE CCUENTA = 'D6' AND SCUENTADESEMBOLSO = 6"));
    }

    @Test
    public void reprintReplacesTheCertificate() throws Exception {
        run(UpdateDataPrint.class, H1 + "field CCUENTA = D5\nfield NUEVONUMERO = 141\ntable TCUENTADOCUMENTOS\nrecord\n"
            + "NUMERODOCUMENTO = 140\nCTIPODOCUMENTOPRODUCTO = CDP\nCUSUARIO_AUTORIZACION = JEFE\nOBSERVACIONES = ROTO\n");
        // The new current certificate carries D5's term amount 5000, and the condition becomes
        // IMP.
        assertEquals("141 5000 JEFE ROTO IMP", text("SELECT D.NUMERODOCUMENTO || ' ' || D.MONTO || ' ' || D.CUSUARIO_AUTORIZACION || ' '"
            + " || D.OBSERVACIONES || ' ' || C.CCONDICIONOPERATIVA FROM TCUENTADOCUMENTOS D, TCUENTA C"
            + " WHERE D.CCUENTA = 'D5' AND D.FHASTA = " + TS + " AND C.CCUENTA = 'D5' AND C.FHASTA = FNCFHASTA"));
        // The old certificate 140 stays as history, with FHASTA before TS.
        assertEquals("1", text("SELECT COUNT(*) FROM TCUENTADOCUMENTOS WHERE NUMERODOCUMENTO = '140' AND FHASTA < " + TS));
    }

    @Test
    public void quotasUpToTheLastPaymentArePaid() throws Exception {
        // Q1 has quotas 1 to 3 in company 1, due on the 10th of January, February and March, plus
        // a quota 1 in company 2.
        sql("INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, FVENCIMIENTO, INTERES) VALUES"
            + " ('Q1', 1, 0, '299912', " + TS + ", 1, DATE '2026-01-10', 1), ('Q1', 2, 0, '299912', " + TS + ", 1, DATE '2026-02-10', 1),"
            + " ('Q1', 3, 0, '299912', " + TS + ", 1, DATE '2026-03-10', 1), ('Q1', 1, 0, '299912', " + TS + ", 2, DATE '2026-01-10', 1);");
        run(UpdateTquotasRobot.class, H1 + "field CCUENTA = Q1\nfield FULTIMOPAGO = 2026-02-10\n");
        // Only company 1's quotas 1 and 2, due on or before 2026-02-10, get that payment date
        // (count 2). The company-2 quota is left alone although it is due 2026-01-10.
        assertEquals("2", text("SELECT COUNT(*) FROM TCUENTACUOTAS WHERE CCUENTA = 'Q1' AND FPAGO = DATE '2026-02-10'"));
        // Quota 3 falls due after the last payment, so its FPAGO stays null.
        assertEquals("null", text("SELECT FPAGO FROM TCUENTACUOTAS WHERE CCUENTA = 'Q1' AND SUBCUENTA = 3"));
    }

    @Test
    public void payoutPercentagesAreOfNetInterestAndCapitalAndAddUpTo100() throws Exception {
        // Event PAYMENT in subsystem 05 leads to transaction 3010 version 01, whose item 5 is
        // IMPRDM at 2 percent with no fixed value. That rate is taken off the interest still due.
        sql("INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, FVENCIMIENTO, INTERES) VALUES"
            + " ('D7', 1, 0, '299912', " + TS + ", 1, DATE '2026-02-10', 100), ('D7', 2, 0, '299912', " + TS + ", 1, DATE '2026-04-10', 100),"
            + " ('D7', 3, 0, '299912', " + TS + ", 1, DATE '2026-06-10', 100);"
            // quota 2 is the first outstanding: quota 1's interest is already discharged
            + "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, CPERSONA_COMPANIA, CTIPOSALDOCATEGORIA, PRINCIPAL, FVENCIMIENTO) VALUES"
            + " ('D7', DATE '2999-12-31', '299912', 'IDEPP', 2, 0, '2', 1, 1, 'USD', 1, 'ACC', '1', DATE '2026-04-10');"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('PAYMENT', '05', 1, " + TS + ", '05', '3010', '01');"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE) VALUES ('05', '3010', '01', 5, 'IMPRDM', '2');"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO) VALUES (1, '05', '3010', '01', 5, 2, 0);");
        // VERSIONCONTROL 0 marks a live record.
        String rec = "record\nVERSIONCONTROL = 0\nCATEGORIA = ";
        // interest 200 less 2% tax = 196; capital 7000
        Detail d = run(ValidatePaymentsPercentage.class, H1 + "field CCUENTA = D7\ntable TCUENTAPARADESEMBOLSO\n" + rec + "PLAEFE\nMONTO = 4200\n"
            + rec + "plaefe\nMONTO = 2800\nrecord\nVERSIONCONTROL = -1\nCATEGORIA = IDEPP\nMONTO = 999\n"
            + rec + "IDEPP\nMONTO = 65.33\n" + rec + "IDEPP\nMONTO = 65.33\n" + rec + "IDEPP\nMONTO = 65.33\n");
        // Collects the PORCENTAJE of all six records in order, each prefixed by a space.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            s.append(' ').append(d.findTableByName("TCUENTAPARADESEMBOLSO").getRecords().get(i).getValue("PORCENTAJE"));
        }
        // Capital: 4200/7000 gives 60.00 and 2800/7000 gives 40.00, with lowercase plaefe still
        // counted as capital. The VERSIONCONTROL -1 record gets no percentage. Interest: 65.33/196
        // gives 33.33 twice, and the last interest record takes the remainder, 100 - 66.66 =
        // 33.34.
        assertEquals(" 60.00 40.00 null 33.33 33.33 33.34", s.toString());
    }

    @Test
    public void capitalRoundingGoesToTheLastCapitalRecordNotTheLastRecord() throws Exception {
        // R8 has amount 3000, is tax exempt and has no quotas.
        sql(account("R8", 1, "05", "002", "OFI1", 3000) + "UPDATE TCUENTA SET EXONERADOIMPUESTO = '1' WHERE CCUENTA = 'R8';");
        String rec = "record\nVERSIONCONTROL = 0\nCATEGORIA = ";
        // Three capital records of 1000 are followed by an IMPRDM record and an IDEPP record.
        Detail d = run(ValidatePaymentsPercentage.class, H1 + "field CCUENTA = R8\ntable TCUENTAPARADESEMBOLSO\n" + rec + "PLAEFE\nMONTO = 1000\n"
            + rec + "PLAEFE\nMONTO = 1000\n" + rec + "PLAEFE\nMONTO = 1000\n" + rec + "IMPRDM\nMONTO = 5\n" + rec + "IDEPP\nMONTO = 0\n");
        // 1000/3000 gives 33.33 for records 0 and 1. The remainder 33.34 goes to record 2, the
        // last capital record, even though two records follow it.
        assertEquals("33.34", String.valueOf(d.findTableByName("TCUENTAPARADESEMBOLSO").getRecords().get(2).getValue("PORCENTAJE")));
        // no interest is left to pay: the interest record takes the whole of it
        assertEquals("100", String.valueOf(d.findTableByName("TCUENTAPARADESEMBOLSO").getRecords().get(4).getValue("PORCENTAJE")));
    }
}
