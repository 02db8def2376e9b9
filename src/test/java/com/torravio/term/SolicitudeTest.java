/*
 * Drives each solicitude command through run with HEADER, then checks stored rows with value,
 * expected error codes with fails and reply cells with cell. The data method seeds a currency, a
 * 90-day frequency and two products, of which 002 leaves the precancelation setting null. It also
 * seeds one charge rule (item 3 of transaction 6000) and solicitudes 500 to 506, each used by one
 * or two tests. The solicitude helper appends TERM, so the amount, term and rate come from the
 * request unless a test trims TERM down to its rate table. Some tests insert further rows for
 * accounts 1001 and 1002 or for companies and solicitudes of their own.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.Start;
import com.torravio.term.solicitude.AddFinantial;
import com.torravio.term.solicitude.DeleteQuota;
import com.torravio.term.solicitude.RenewalPrecanceledTerm;
import com.torravio.term.solicitude.RenovationSolicitude;
import com.torravio.term.solicitude.SifcoCoexistenceAccounts;
import com.torravio.term.solicitude.SolicitudeTermNormal;
import com.torravio.term.solicitude.SolicitudeTermRenewal;
import com.torravio.term.solicitude.TermApproval;
import com.torravio.term.solicitude.UpdateAccountDisbursement;
import com.torravio.term.solicitude.UpdateAccountforPayment;
import com.torravio.term.solicitude.VerifyPaymentFunds;
import java.io.StringReader;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Term solicitudes of the seed's product 05/01/001: the solicitude hook (product defaults,
 * charges, rate categories, quotas, signers), its approval into a term account, and the
 * maintenance and query commands on solicitudes and their accounts.
 */
public class SolicitudeTest extends JobTestBase {

    /**
     * Open-ended validity timestamp, used as FHASTA on the current rows inserted here.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Transaction 6000, version 01 matches the settlement row and the tariff, which is why the
     * solicitude hook applies the charge.
     */
    private static final String HEADER = "company = 1\nuser = U1\naccountingDate = 2026-03-02\nsubsystem = 05\n"
        + "transaction = 6000\nversion = 01\noriginBranch = 1\noriginOffice = 1\nmessageId = M1\n";
    /** A 180-day term of 10000 at 5%, interest every 90 days. */
    private static final String TERM = "table TSOLICITUDPLAZO\nrecord\nSECUENCIA = 1\nMONTO = 10000\nPLAZO = 180\n"
        + "CFRECUENCIA_CAPITAL = 0\nCFRECUENCIA_INTERES = 3\nDIADEPAGO =\nNUMEROCUOASINTERES =\nCTIPOCUOTA =\n"
        + "table TSOLICITUDCATEGORIASTASAS\nrecord\nSECUENCIA = 1\nCATEGORIA = IDEPP\nCGRUPOBALANCE = 2\n"
        + "CATEGORIA_CAPITAL = DEPPLA\nCGRUPOBALANCE_CAPITAL = 1\nCTASAREFERENCIAL = TBP\nTASA = 5\n";

    @BeforeClass
    public static void data() throws Exception {
        // Product 001 charges through settlement item 3 and allows precancelation, while 002
        // leaves that flag null. Only 501 carries an exemption indicator, 504 is already linked to
        // account 1001, and only 503 and 506 have stored term rows.
        sql("INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (3, 90);"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CBASECALCULO,"
            + " CTIPOCUOTA, DOCUMENTONEGOCIABLE, TASAREAJUSTABLE, PERMITEPRECANCELACION) VALUES"
            + " (1, '05', '01', '001', " + TS + ", '365/360', 'VEN', '1', '0', '1'), (1, '05', '01', '002', " + TS + ", '365/360', 'VEN', '1', '0', NULL);"
            + "INSERT INTO TSUBSYSTEMCATEGORYGROUP (CPERSONA_COMPANIA, CSUBSISTEMA, CATEGORIA, CGRUPOBALANCE, TIPOCATEGORIA)"
            + " VALUES (1, '05', 'IDEPP', '2', 'IP');"
            + "INSERT INTO TPRODUCTOLIQUIDACION (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, SLIQUIDACION, FHASTA,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO, CUOTA) VALUES (1, '05', '01', '001', 1, " + TS + ", '6000', '01', 3, '1');"
            // 0.5% of the amount plus 2.00
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO)"
            + " VALUES (1, '05', '6000', '01', 3, 0.5, 2.00);"
            + "INSERT INTO TSOLICITUD (CSOLICITUD, SECUENCIA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CSUBSISTEMA,"
            + " CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA, CINDICADOROPERACIONEXENTA, FAPERTURA, CCUENTA) VALUES"
            + " (500, 1, " + TS + ", 1, 300, '05', '01', '001', 'USD', '1', NULL, DATE '2026-03-02', NULL),"
            + " (501, 1, " + TS + ", 1, 300, '05', '01', '001', 'USD', '1', 'A', DATE '2026-03-02', NULL),"
            + " (502, 1, " + TS + ", 1, 300, '05', '01', '001', 'USD', '1', NULL, DATE '2026-03-02', NULL),"
            + " (503, 1, " + TS + ", 1, 300, '05', '01', '002', 'USD', '1', NULL, DATE '2026-03-02', NULL),"
            + " (504, 1, " + TS + ", 1, 100, '05', '01', '001', 'USD', '1', NULL, DATE '2026-01-15', '1001'),"
            + " (505, 1, " + TS + ", 1, 300, '05', '01', '001', 'USD', '1', NULL, DATE '2026-03-02', NULL),"
            + " (506, 1, " + TS + ", 1, 300, '05', '01', '001', 'USD', '1', NULL, DATE '2026-03-02', NULL);"
            + "INSERT INTO TSOLICITUDPLAZO (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, MONTO, PLAZO, CFRECUENCIA_CAPITAL,"
            + " CFRECUENCIA_INTERES) VALUES (503, 1, 1, " + TS + ", 100, 30, NULL, NULL), (506, 1, 1, " + TS + ", 5000, 90, 0, 3);");
    }

    /**
     * Runs the solicitude hook with the given number, any extra field lines and then TERM. Extra
     * lines must end in a newline, because TERM starts with its own table line.
     */
    private static Detail solicitude(long number, String more) throws Exception {
        return run(SolicitudeTermNormal.class, HEADER + "field CSOLICITUD = " + number + "\n" + more + TERM);
    }

    /**
     * Turns a single query value into text. A BigDecimal loses its trailing zeros, so 52.00 reads
     * 52, while concatenated strings keep theirs, as 9948.00 does. A null value gives the text
     * null.
     */
    private static Object one(String query) {
        Object v = value(query);
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }


    @Test
    public void solicitudeTakesProductDefaultsChargesQuotasAndSigner() throws Exception {
        solicitude(500, "");
        // the charge (0.5% of 10000 + 2 = 52) is deducted; the product gives the base; 90 days at 5% on 9948
        assertEquals("9948.00 10000 365/360 5.06 2026-08-29 00:00:00", one("SELECT MONTO || ' ' || MONTOINICIAL || ' '"
            + " || CBASECALCULO || ' ' || TASAEFECTIVA || ' ' || FVENCIMIENTO FROM TSOLICITUDPLAZO WHERE CSOLICITUD = 500"));
        assertEquals("52", one("SELECT VALORAPLICADO FROM TSOLICITUDLIQUIDACION WHERE CSOLICITUD = 500"));
        // The 180 days hold two 90-day interest periods at 5% on the net 9948 with a 360-day year:
        // 9948 × 0.05 × 180 / 360 = 248.7.
        assertEquals("248.7", one("SELECT SUM(INTERES) FROM TSOLICITUDCUOTAS WHERE CSOLICITUD = 500"));
        // The capital category carries the net amount, not the requested 10000.
        assertEquals("9948", one("SELECT VALORCATEGORIA FROM TSOLICITUDCUOTASCATEGORIAS WHERE CSOLICITUD = 500 AND CATEGORIA = 'DEPPLA'"));
        assertEquals("USD", one("SELECT CMONEDA FROM TSOLICITUDCATEGORIASTASAS WHERE CSOLICITUD = 500"));
        // Client 300 of the solicitude is added as the principal signer.
        assertEquals("PRI", one("SELECT CRELACIONPRODUCTO FROM TSOLICITUDPERSONAS WHERE CSOLICITUD = 500 AND CPERSONA = 300"));
        // A null exemption indicator is stored as N.
        assertEquals("N", one("SELECT CINDICADOROPERACIONEXENTA FROM TSOLICITUD WHERE CSOLICITUD = 500"));
    }

    @Test
    public void storedSolicitudeIsCompletedWhenTheRequestSendsNone() throws Exception {
        // The request keeps only the rate table of TERM, so amount 5000, term 90 and the interest
        // frequency come from the stored row of 506.
        run(SolicitudeTermNormal.class, HEADER + "field CSOLICITUD = 506\n" + TERM.substring(TERM.indexOf("table TSOLICITUDCATEGORIASTASAS")));
        // The charge is 0.5% of 5000 plus 2, which is 27, so the net amount is 5000 − 27 = 4973.
        assertEquals("4973.00 5000 365/360 5.09 2026-05-31 00:00:00", one("SELECT MONTO || ' ' || MONTOINICIAL || ' '"
            + " || CBASECALCULO || ' ' || TASAEFECTIVA || ' ' || FVENCIMIENTO FROM TSOLICITUDPLAZO WHERE CSOLICITUD = 506"));
    }

    @Test
    public void exoneratedSolicitudeHasNoChargesAndASimulationSavesNothing() throws Exception {
        solicitude(501, "");
        // Indicator A exempts 501: the amount stays 10000 and no charge row is written.
        assertEquals("10000", one("SELECT MONTO FROM TSOLICITUDPLAZO WHERE CSOLICITUD = 501"));
        assertEquals("0", one("SELECT COUNT(*) FROM TSOLICITUDLIQUIDACION WHERE CSOLICITUD = 501"));
        try {
            // A simulation ends in a TorravioException with code SIMULACION, and none of 505's
            // quotas are kept.
            solicitude(505, "field _SIMULACION = 1\n");
            fail();
        } catch (TorravioException e) {
            assertEquals("SIMULACION", e.getCode());
        }
        assertEquals("0", one("SELECT COUNT(*) FROM TSOLICITUDCUOTAS WHERE CSOLICITUD = 505"));
        // A solicitude number with no row fails with SOL012.
        fails("SOL012", SolicitudeTermNormal.class, HEADER + "field CSOLICITUD = 999\n");
    }

    @Test
    public void approvalOpensTermAccountWithSignersRatesAndCharges() throws Exception {
        solicitude(502, "");
        // The approval reply names the new account in its CCUENTA field.
        String account = (String) run(TermApproval.class, HEADER + "field CSOLICITUD = 502\n").findFieldByName("CCUENTA").getValue();
        // The account gets status 001 and the solicitude gets status 002, and the solicitude
        // points at the new account.
        assertEquals("001 002 " + account, one("SELECT T.CESTATUSCUENTA || ' ' || S.CESTATUSSOLICITUD || ' ' || S.CCUENTA"
            + " FROM TCUENTA T, TSOLICITUD S WHERE T.CCUENTA = S.CCUENTA AND S.CSOLICITUD = 502"));
        // The net amount, the term and the product's precancelation flag move to the term account.
        assertEquals("9948.00 180 1", one("SELECT MONTO || ' ' || PLAZO || ' ' || PERMITEPRECANCELACION FROM TCUENTAPLAZO WHERE CCUENTA = '" + account + "'"));
        assertEquals("PRI Y", one("SELECT CRELACIONPRODUCTO || ' ' || TITULARIDAD FROM TCUENTASPERSONA WHERE CCUENTA = '" + account + "'"));
        assertEquals("5", one("SELECT TASA FROM TCUENTACATEGORIASTASAS WHERE CCUENTA = '" + account + "' AND CATEGORIA = 'IDEPP'"));
        // The charge moves to the account stamped with the header's message id, and the
        // solicitude's charge row gets the same id.
        assertEquals("52.00 M1", one("SELECT VALORAPLICADO || ' ' || NUMEROMENSAJE FROM TLIQUIDATIONACCOUNT WHERE CCUENTA = '" + account + "'"));
        assertEquals("M1", one("SELECT NUMEROMENSAJE FROM TSOLICITUDLIQUIDACION WHERE CSOLICITUD = 502"));
    }

    @Test
    public void approvalOfAProductWithoutPrecancelationSettingSavesNothing() throws Exception {
        // Product 002 leaves PERMITEPRECANCELACION null, so the approval fails with DPL075 and no
        // account row remains for 503.
        fails("DPL075", TermApproval.class, HEADER + "field CSOLICITUD = 503\n");
        assertEquals("0", one("SELECT COUNT(*) FROM TCUENTA WHERE CSOLICITUD = 503"));
    }

    @Test
    public void renewalQueryPutsTheAccountsSolicitudeIntoCriteria() throws Exception {
        // The request carries an empty CSOLICITUD criterion on TSOLICITUDPLAZO. The command fills
        // both that criterion and the field with 504, the solicitude already linked to account
        // 1001.
        Detail d = run(SolicitudeTermRenewal.class, HEADER + "field CCUENTA = 1001\ntable TSOLICITUDPLAZO\ncriterion CSOLICITUD =\n");
        assertEquals(504L, d.findTableByName("TSOLICITUDPLAZO").findCriterionByName("CSOLICITUD").getValue());
        assertEquals(504L, d.findFieldByName("CSOLICITUD").getValue());
        // Account 2001 has no solicitude, which gives DIV399; a request with no account field at
        // all gives DIV398.
        fails("DIV399", SolicitudeTermRenewal.class, HEADER + "field CCUENTA = 2001\n");
        fails("DIV398", SolicitudeTermRenewal.class, HEADER);
    }

    @Test
    public void accountRowsGetNumbersAfterTheStoredOnes() throws Exception {
        // For account 1002 the highest stored numbers are 4 for disbursement rows and 2 for
        // payment rows.
        sql("INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO) VALUES ('1002', " + TS + ", 1, 4);"
            + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO) VALUES ('1002', " + TS + ", 1, 2);");
        // Three records, blank, numbered 2 and blank; the placeholder S lets the same rows serve
        // both tables.
        String rows = "record\nS =\nCCUENTA =\nrecord\nS = 2\nCCUENTA = 1002\nrecord\nS =\nCCUENTA =\n";
        Detail d = run(UpdateAccountDisbursement.class, HEADER + "field CCUENTA = 1002\ntable TCUENTAPARADESEMBOLSO T\n"
            + rows.replace("S =", "SCUENTADESEMBOLSO ="));
        // The blanks get 5 and 6 after the stored 4, the given 2 is kept, and a blank account is
        // filled with 1002.
        assertEquals("5 2 6 1002", "" + cell(d, "T", 0, "SCUENTADESEMBOLSO") + " " + cell(d, "T", 1, "SCUENTADESEMBOLSO")
            + " " + cell(d, "T", 2, "SCUENTADESEMBOLSO") + " " + cell(d, "T", 2, "CCUENTA"));
        d = run(UpdateAccountforPayment.class, HEADER + "field CCUENTA = 1002\ntable TCUENTAPARAPAGOS T\n" + rows.replace("S =", "SCUENTAPAGO ="));
        // The payment blanks get 3 and 4 after the stored 2.
        assertEquals("3 4", cell(d, "T", 0, "SCUENTAPAGO") + " " + cell(d, "T", 2, "SCUENTAPAGO"));
        fails("DPL025", UpdateAccountDisbursement.class, HEADER + "field CCUENTA = 9999\n");
    }

    @Test
    public void paymentFundsMustBeEnteredWithAmounts() throws Exception {
        String request = HEADER + "field CSOLICITUD = 504\n";
        // With no payment rows yet, the check fails with DPL081.
        fails("DPL081", VerifyPaymentFunds.class, request);
        sql("INSERT INTO TSOLICITUDPARAPAGOS (CPERSONA_COMPANIA, SECUENCIA, CSOLICITUD, SSOLICITUDPAGO, FHASTA, MONTO) VALUES (1, 1, 504, 1, " + TS + ", 500);"
            + "INSERT INTO TSOLICITUDPARADESEMBOLSO (CPERSONA_COMPANIA, SECUENCIA, CSOLICITUD, SSOLICITUDDESEMBOLSO, FHASTA, MONTO) VALUES (1, 1, 504, 1, " + TS + ", 0);");
        // A payment of 500 with a zero disbursement fails with DPL084; once the disbursement is
        // 500 as well, the check passes.
        fails("DPL084", VerifyPaymentFunds.class, request);
        sql("UPDATE TSOLICITUDPARADESEMBOLSO SET MONTO = 500 WHERE CSOLICITUD = 504");
        run(VerifyPaymentFunds.class, request);
    }

    @Test
    public void deleteQuotaRemovesOnlyTheSequencesQuotas() throws Exception {
        // Solicitude 600 exists only in the quota tables. Sequences 1 and 2 each have a quota, and
        // only sequence 1 has a category row.
        sql("INSERT INTO TSOLICITUDCUOTAS (CSOLICITUD, SECUENCIA, SUBCUENTA, CPERSONA_COMPANIA) VALUES (600, 1, 1, 1), (600, 2, 1, 1);"
            + "INSERT INTO TSOLICITUDCUOTASCATEGORIAS (CSOLICITUD, SECUENCIA, SUBCUENTA, CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA)"
            + " VALUES (600, 1, 1, 'IDEPP', '2', 1);");
        run(DeleteQuota.class, HEADER + "field CSOLICITUD = 600\nfield SECUENCIA = 1\n");
        // After sequence 1 is deleted, only sequence 2's quota is left.
        assertEquals("2", one("SELECT LISTAGG(SECUENCIA) FROM TSOLICITUDCUOTAS WHERE CSOLICITUD = 600"));
        assertEquals("0", one("SELECT COUNT(*) FROM TSOLICITUDCUOTASCATEGORIAS WHERE CSOLICITUD = 600"));
    }

    @Test
    public void renewalAccountReplacesTheOldOne() throws Exception {
        sql("INSERT INTO TRENEWACCOUNT (CCUENTA, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA, MONTO) VALUES ('2001', '1001', 1, " + TS + ", 10);");
        // The request is read and run by hand so the record's old value can be set to 1001, which
        // marks a change of the renewed account from 1001 to 1002.
        Detail d = Start.readRequest(new StringReader(HEADER
            + "table TCUENTASRENOVACION\nrecord\nCCUENTA = 2001\nCCUENTA_RENOVAR = 1002\nMONTOARENOVAR = 2500.50\n"));
        d.findTableByName("TCUENTASRENOVACION").getRecords().get(0).findFieldByName("CCUENTA_RENOVAR").setOldValue("1001");
        Start.run(RenewalPrecanceledTerm.class.getName(), d, false);
        // The current row now renews 1002 for 2500.50. The 1001 row still exists, but no longer at
        // the open FHASTA.
        assertEquals("1002 2500.50", one("SELECT LISTAGG(CCUENTA_RENOVAR || ' ' || MONTO) FROM TRENEWACCOUNT WHERE CCUENTA = '2001' AND FHASTA = " + TS));
        assertEquals("1", one("SELECT COUNT(*) FROM TRENEWACCOUNT WHERE CCUENTA = '2001' AND CCUENTA_RENOVAR = '1001'"));
        // The command removes the table from the Detail.
        assertNull(d.findTableByName("TCUENTASRENOVACION"));
    }

    @Test
    public void renovationCopiesTheSolicitudeNumberUnlessNoneIsGenerated() throws Exception {
        // The plazo record carries solicitude 700, and the renewal record has a blank solicitude
        // and the account to renew.
        String tables = "table TSOLICITUDPLAZO\nrecord\nCSOLICITUD = 700\nNUMERORENOVACION = 1\n"
            + "table TSOLICITUDRENOVACION R\nrecord\nCSOLICITUD =\nCCUENTA_RENOVAR = 1001\n";
        Detail d = run(RenovationSolicitude.class, HEADER + tables);
        // The number is copied into the renewal record, and the renewed account is copied into
        // CCUENTA_ORIGINAL.
        assertEquals("700 1001", cell(d, "R", 0, "CSOLICITUD") + " " + cell(d, "R", 0, "CCUENTA_ORIGINAL"));
        // With GENERANUMEROSOLICITUD set to 0, the blank number stays null.
        d = run(RenovationSolicitude.class, HEADER + "field GENERANUMEROSOLICITUD = 0\n" + tables);
        assertNull(cell(d, "R", 0, "CSOLICITUD"));
    }

    @Test
    public void localChecksBecomeFinancialRecords() throws Exception {
        Detail d = run(AddFinantial.class, HEADER + "field MONEDA = USD\ntable TCUENTACHEQUESLOCALES\nrecord\nA = 1\nB = 2\nC = 3\n"
            + "D = 4\nE = 5\nF = 6\nCCUENTA_CHEQUE = 9000123\nH = 8\nVALOR = 750.00\n");
        // The FINANCIERO record takes the cheque account as CUENTA, the cheque value, zero cash,
        // and the MONEDA field as both currencies.
        assertEquals("9000123 750.00 0.00 USD USD", cell(d, "FINANCIERO", 0, "CUENTA") + " " + cell(d, "FINANCIERO", 0, "VALOR")
            + " " + cell(d, "FINANCIERO", 0, "EFECTIVO") + " " + cell(d, "FINANCIERO", 0, "MONEDACUENTA") + " "
            + cell(d, "FINANCIERO", 0, "MONEDAORIGINAL"));
    }

    @Test
    public void coexistenceAccountsAreCreatedForPrincipalAndCoHolders() throws Exception {
        // The solicitude person belongs to company 2, which matches the header change below. The
        // view lists person 300 on three accounts with relations PRI, FIR and COT.
        sql("INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, SECUENCIA, CPERSONA, CPERSONA_COMPANIA, FHASTA) VALUES (800, 1, 300, 2, " + TS + ");"
            + "INSERT INTO VSIFCO_CUENTASVISTA VALUES ('3300001', 300, 'PRI', " + TS + ", 'CARLA', 1, 2, 'O', '10', '101', '002', DATE '2020-01-05', 'NOR'),"
            + " ('3300002', 300, 'FIR', " + TS + ", 'CARLA', 1, 2, 'O', '10', '101', '002', DATE '2020-01-05', 'NOR'),"
            + " ('3300003', 300, 'COT', " + TS + ", 'CARLA', 1, 2, 'O', '10', '101', '002', DATE '2020-01-05', 'NOR');");
        run(SifcoCoexistenceAccounts.class, HEADER.replace("company = 1", "company = 2") + "field CSOLICITUD = 800\n");
        // Only the PRI and COT accounts are created, PRI with titularity Y and COT with none; the
        // FIR account is not. Two DEPVEF balance rows come with them.
        assertEquals("3300001 Y,3300003 null", one("SELECT LISTAGG(CCUENTA || ' ' || COALESCE(TITULARIDAD, 'null'), ',') WITHIN GROUP (ORDER BY CCUENTA)"
            + " FROM TCUENTASPERSONA WHERE CPERSONA_COMPANIA = 2"));
        assertEquals("2", one("SELECT COUNT(*) FROM TSALDOS WHERE CPERSONA_COMPANIA = 2 AND CATEGORIA = 'DEPVEF'"));
    }
}
