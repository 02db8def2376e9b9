package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torravio.common.exception.TorravioException;
import com.torravio.term.acco.AnnulmentCertifiedDelivery;
import com.torravio.term.acco.CancelationReturnedChecks;
import com.torravio.term.acco.ExecuteTermAnnulment;
import com.torravio.term.report.SetCertificateRetentionTax;
import com.torravio.term.solicitude.TermOpening;
import com.torravio.term.solicitude.TermOpeningAutomatic;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module's own TermAnnulment, ObtainTotalTax, InstrumentationTerm and ReverseRenewal, through the
 * annulment, retention-tax and opening jobs.
 */
public class OwnClassesTest extends JobTestBase {

    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    private static final String HEADER = "company = 1\nuser = U1\naccountingDate = 2026-08-01\nsubsystem = 05\n"
        + "version = 01\noriginBranch = 1\noriginOffice = 1\n";

    @BeforeClass
    public static void data() throws Exception {
        StringBuilder events = new StringBuilder("INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, "
            + "FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('PAYMENTAX', '05', 1, " + TS
            + ", '05', '3100', '01', 1)");
        String[] names = {"", "_CHECKS", "_RETURNED", "_COMMISSION", "_DELIVERY", "_DELIVERY1", "_DELIVERY2", "_DELIVERY3",
            "_NOSTRO", "_CREDIT", "_EFE"};
        for (int i = 0; i < names.length; i++) {
            events.append(", ('TERM_ANNULLMENT" + names[i] + "', '05', 1, " + TS + ", '05', '3012', '01', " + (i + 1) + ")");
        }
        sql(events + ";INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, "
            + "CMONEDA, INTERES, FPAGO) VALUES ('1001', 1, 0, '299912', " + TS + ", 1, 'USD', 250, NULL), ('1001', 2, 0, '299912', "
            + TS + ", 1, 'USD', 250, NULL), ('1002', 1, 0, '299912', " + TS + ", 1, 'USD', 100, DATE '2026-07-01');"
            + "INSERT INTO TCUENTACHEQUESLOCALES (CCUENTA, CPERSONA_COMPANIA, NUMEROCHEQUE, PARTICION, VALORCHEQUE) "
            + "VALUES ('1001', 1, 55, '1', 300);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA) VALUES (100, " + TS + ", 'NAT');"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES "
            + "(1, 'VALIDATETERM', " + TS + ", 1, NULL), (1, 'VALIDATEDAYSTERM', " + TS + ", 400, NULL), "
            + "(1, 'PRODUCTOBACKTOBACK', " + TS + ", NULL, '03,010');"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, PORCENTAJE, VALORFIJO) "
            + "VALUES (1, '05', '3100', '01', 1, 2, 0);"
            + "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, "
            + "CESTATUSCUENTA, CCONDICIONOPERATIVA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA) VALUES "
            + "('1005', 1, " + TS + ", '05', '01', '001', 'USD', '001', 'APR', 100, 1, 1), "
            + "('1006', 1, " + TS + ", '05', '01', '001', 'USD', '001', 'APR', 100, 1, 1), "
            + "('6001', 1, " + TS + ", '06', '03', '010', 'USD', '002', 'NRL', 100, 1, 1);");
    }

    private static String movements(String message) {
        return String.valueOf(value("select listagg(RUBRO || ':' || VALOR, ' ') within group (order by SECUENCIA) "
            + "from TMOVIMIENTOS where NUMEROMENSAJE = '" + message + "'"));
    }

    private static String account(String account) {
        return (String) value("select CESTATUSCUENTA || ' ' || CCONDICIONOPERATIVA || ' ' || NUMEROMENSAJE from TCUENTA "
            + "where CCUENTA = '" + account + "'");
    }

    @Test
    public void annulmentPostsAmountLessChecksThenChecksAndAnnulsAccount() throws Exception {
        run(ExecuteTermAnnulment.class, HEADER + "transaction = 3010\nmessageId = A1\nfield CUENTA = 1001\nfield MONTO:N = 1000\n");
        assertEquals("1:700 2:300", movements("A1"));
        assertEquals("005 NOR A1", account("1001"));
    }

    @Test
    public void annulmentRefusesAccountWithPaidQuota() throws Exception {
        try {
            run(ExecuteTermAnnulment.class, HEADER + "transaction = 3010\nmessageId = A2\nfield CUENTA = 1002\nfield MONTO:N = 10\n");
            fail();
        } catch (TorravioException e) {
            assertEquals("DPL112", e.getCode());
        }
    }

    @Test
    public void returnedChecksPostReturnAndCommission() throws Exception {
        run(CancelationReturnedChecks.class, HEADER + "transaction = 3011\nmessageId = R1\nfield CUENTA = 2001\n"
            + "field TOTALDEVOLVER:N = 300\nfield COMISION:N = 15\n");
        assertEquals("3:300 4:15", movements("R1"));
    }

    @Test
    public void certifiedDeliveryPostsEachNonZeroValueUnderItsEvent() throws Exception {
        run(AnnulmentCertifiedDelivery.class, HEADER + "transaction = 3012\nmessageId = D1\nfield CUENTA = 2001\n"
            + "field VALORDESGLOSAR:N = 0\nfield VENCIDOS:N = 25\nfield COMISION:N = 5\nfield TOTALNOSTRO:N = 40\n"
            + "field TOTALCREDITO =\nfield TOTALCHEQUES:N = 150\nfield TOTALEFECTIVO:N = 50\n");
        // Zero VALORDESGLOSAR posts nothing and sends the commission to DELIVERY3 (item 8).
        assertEquals("6:25 8:5 9:40 11:200", movements("D1"));
    }

    @Test
    public void retentionTaxSumsTaxOnEveryCurrentQuota() throws Exception {
        assertEquals(0, new BigDecimal("10.00").compareTo((BigDecimal) run(SetCertificateRetentionTax.class, HEADER
            + "transaction = 3020\nmessageId = T1\nfield R_CCUENTA = 1001\n").findFieldByName("R_IMPUESTO").getValue()));
    }

    @Test
    public void openingActivatesAndItsReverseReturnsToApproved() throws Exception {
        run(TermOpening.class, HEADER + "transaction = 3001\nmessageId = O1\nfield CCUENTA = 1005\nfield CCOMPANIA = 1\n");
        assertEquals("002 NRL O1", account("1005"));
        reverse(TermOpening.class, HEADER + "transaction = 3001\nmessageId = O2\nmessageidreverse = O1\nfield CCUENTA = 1005\n"
            + "field CCOMPANIA = 1\n");
        assertEquals("001 APR O2", account("1005"));
    }

    @Test
    public void automaticOpeningOfBackToBackLoanLeavesTermAwaitingDocument() throws Exception {
        run(TermOpeningAutomatic.class, HEADER + "transaction = 2001\nmessageId = B1\nfield CCUENTA = 6001\n"
            + "field CCOMPANIA = 1\nfield CCUENTAPLAZO = 1006\n");
        assertEquals("002 DBK B1", account("1006"));
    }
}
