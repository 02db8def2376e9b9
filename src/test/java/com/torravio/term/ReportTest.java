/*
 * Runs the report and print commands against rows seeded once for the class, then checks each
 * result either in the returned Detail or in the database. Each test adds field lines to HEADER,
 * passes the request to run, and then reads a reply field or queries a table with value. The seed
 * links the tests: the retention vouchers of accounts 1001 and 1002 point at billing series by
 * work point, and the disbursement, tariff and quota rows feed the term print and quotas table
 * tests. PrintRetention advances the series of work point 001 in the shared database.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.term.print.PrintControlReports;
import com.torravio.term.print.PrintQuotasTable;
import com.torravio.term.print.PrintRetention;
import com.torravio.term.print.PrintTerm;
import com.torravio.term.report.SetProvisionDate;
import com.torravio.term.report.UpdateRetentionVoucher;
import com.torravio.term.report.UpdateRetentionVoucherConcept;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReportTest extends JobTestBase {

    /**
     * Common request header; every test adds its own field lines after it, and its accounting date
     * is the one the provision date test starts from.
     */
    private static final String HEADER = "company = 1\nuser = U1\naccountingDate = 2026-03-13\nsubsystem = 05\n"
        + "transaction = 100\nversion = 01\noriginBranch = 1\noriginOffice = 1\nmessageId = R1\n";

    @BeforeClass
    public static void data() throws Exception {
        // Vouchers 1001/1 and 1001/2 are on work point 001 and voucher 1002/1 is on 002. The
        // series rows give those points current numbers 45 and 7, and those numbers become the
        // voucher numbers. The 2% tariff on item 7 and the quota with interest 100 feed the quotas
        // table test.
        sql("INSERT INTO TCUENTACOMPROBANTERETENCION (CCUENTA, SUBCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, ANULADA,"
            + " CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOFACTURACION, CONCEPTO, VALORINTERES) VALUES"
            + " ('1001', 1, 100, 1, TIMESTAMP '2999-12-31 00:00:00', '0', '001', 1, '40', 'X', 10),"
            + " ('1001', 2, 100, 1, TIMESTAMP '2999-12-31 00:00:00', '0', '001', 1, '40', 'X', 10),"
            + " ('1002', 1, 100, 1, TIMESTAMP '2999-12-31 00:00:00', '0', '002', 1, '40', 'X', 10);"
            + "INSERT INTO TPUNTOSFACTURACIONSERIE (CPERSONA_COMPANIA, CPUNTOTRABAJO, CSUCURSAL, CTIPODOCUMENTOFACTURACION,"
            + " FHASTA, ESTABLECIMIENTO, NUMEROAUTORIZACION, SERIEACTUAL, SERIEHASTA) VALUES"
            + " (1, '001', 1, '40', TIMESTAMP '2999-12-31 00:00:00', '1', 'A1', 45, 100),"
            + " (1, '002', 1, '40', TIMESTAMP '2999-12-31 00:00:00', '1', 'A2', 7, 100);"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO,"
            + " NOMBREBENEFICIARIO, CATEGORIA, CCUENTA_CREDITO) VALUES"
            + " ('1001', TIMESTAMP '2999-12-31 00:00:00', 1, 1, 'CHE', 'LUIS', 'IDEPP', '2001'),"
            + " ('1001', TIMESTAMP '2999-12-31 00:00:00', 1, 2, 'CHE', 'ANA', 'PLAEFE', '2002');"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('PAYMENT', '05', 1, TIMESTAMP '2999-12-31 00:00:00', '05', '3020', '01');"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE)"
            + " VALUES ('05', '3020', '01', 7, 'IMPRDM', '2');"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO)"
            + " VALUES (1, '05', '3020', '01', 7, 2, 0);"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CAPITAL, INTERES,"
            + " FVENCIMIENTO, NUMERODIASPROVISION, NUMERODIASCALENDARIO, CAPITALREDUCIDO) VALUES"
            + " ('1001', 1, 0, '299912', TIMESTAMP '2999-12-31 00:00:00', 1, 1000, 100, DATE '2026-06-01', 90, 90, 0);");
    }

    @Test
    public void setProvisionDateTakesNextWorkingDay() throws Exception {
        // The accounting date falls on a Friday, and the expected provision date is three days
        // later, on the Monday.
        Detail d = run(SetProvisionDate.class, HEADER + "field R_FECHACONTABLE = 2026-03-13");
        assertEquals("2026-03-16", String.valueOf(d.findFieldByName("R_FECHAPROVISION").getValue()));
    }

    @Test
    public void updateRetentionVoucherConceptClearsConcept() throws Exception {
        run(UpdateRetentionVoucherConcept.class, HEADER + "field R_CUENTA = 1001\nfield R_CPERSONA = 100");
        // The concept was seeded as 'X' on subaccount 2, and after the command runs for account
        // 1001 and person 100 it must be null.
        assertNull(value("SELECT CONCEPTO FROM TCUENTACOMPROBANTERETENCION WHERE CCUENTA = '1001' AND SUBCUENTA = 2"));
    }

    @Test
    public void printTermListsBeneficiariesAndCreditAccounts() throws Exception {
        Detail d = run(PrintTerm.class, HEADER + "field R_CCUENTA = 1001");
        // The beneficiary names of both disbursement rows are joined by a dash, with the second
        // row's name first. The IDEPP row's credit account is reported as the interest account and
        // the PLAEFE row's as the capital account.
        assertEquals("ANA-LUIS", d.findFieldByName("R_BENEFICIARIO").getValue());
        assertEquals("2001", d.findFieldByName("R_CCUENTAINT").getValue());
        assertEquals("2002", d.findFieldByName("R_CCUENTACAP").getValue());
    }

    @Test
    public void updateRetentionVoucherNumbersPendingVouchers() throws Exception {
        run(UpdateRetentionVoucher.class, HEADER + "field R_CUENTA = 1002");
        // The voucher of 1002 takes work point 002 and that point's series number 7, padded to
        // nine digits.
        assertEquals("002-000000007", value("SELECT NUMEROCOMPROBANTE FROM TCUENTACOMPROBANTERETENCION WHERE CCUENTA = '1002'"));
    }

    @Test
    public void printRetentionAssignsVoucherNumber() throws Exception {
        run(PrintRetention.class, HEADER + "field NUMEROCTA = 1001\nfield R_SUBCUENTA = 1\nfield F4PersonaCliente = 100");
        assertEquals("001-000000045", value("SELECT NUMEROCOMPROBANTE FROM TCUENTACOMPROBANTERETENCION"
            + " WHERE CCUENTA = '1001' AND SUBCUENTA = 1"));
        // Once its number 45 has been used, the series of work point 001 moves on to 46.
        assertEquals(46L, ((Number) value("SELECT SERIEACTUAL FROM TPUNTOSFACTURACIONSERIE WHERE CPUNTOTRABAJO = '001'")).longValue());
    }

    @Test
    public void printQuotasTableCopiesQuotasWithTax() throws Exception {
        run(PrintQuotasTable.class, HEADER + "field R_CCUENTA = 1001");
        // The tax is 2% of the quota interest 100, which gives 2.00; 2% of the capital 1000 would
        // give 20.
        assertEquals("2.00", value("SELECT CAST(IMPUESTO AS DECIMAL(19, 2)) FROM GTCUENTACUOTAS WHERE CCUENTA = '1001'").toString());
    }

    @Test
    public void printControlReportsWritesFileAndRefusesPath() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "B45TEST.txt");
        // Deleting the file first stops a file left by an earlier run from ending the wait at
        // once.
        file.delete();
        run(PrintControlReports.class, HEADER + "field NAME = B45TEST\nfield TYPE = txt\nfield R_ENTIDAD = 1\nfield R_FECHA = 2026-03-13");
        // The file is written separately from the return of run, so the loop checks up to 100
        // times at 100 ms intervals, about ten seconds at most, until the file has content.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("R_ENTIDAD = 1"));
        File outside = new File(System.getProperty("java.io.tmpdir"), "x.txt");
        outside.delete();
        // Resolved from the temporary directory, a name with a parent step points at x.txt in that
        // same directory. After a two-second wait, the test expects no such file.
        run(PrintControlReports.class, HEADER + "field NAME = B45/../x\nfield TYPE = txt\nfield R_ENTIDAD = 1\nfield R_FECHA = 2026-03-13");
        Thread.sleep(2000);
        assertFalse(outside.exists());
    }
}
