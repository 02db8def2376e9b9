/*
 * Runs the client-position queries of the hb package with a header of only company and language,
 * and reads single cells by row index. Amounts are compared with BigDecimal.compareTo, which
 * ignores scale, so 120.5 and 120.50 count as equal. Two tests insert disbursement or quota rows
 * before running.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.term.query.hb.ClientPositionTermAccountDetailQuery;
import com.torravio.term.query.hb.ClientPositionTermAccounts;
import com.torravio.term.query.hb.ConsolidatedInformationClient;
import com.torravio.term.query.hb.InvestmentClientPosition;
import com.torravio.term.query.hb.InvestmentClientPositionByAccount;
import java.math.BigDecimal;
import org.junit.Test;

/** The client-position queries of query/hb, on the seed's clients 100 (1001, 1002, expired 1003) and 200. */
public class QueryHbTest extends JobTestBase {

    private static final String HEADER = "company = 1\nlanguage = ES\n";

    @Test
    public void termAccountsOfAPersonSkipOtherClientsAndExpiredAccounts() throws Exception {
        Detail d = run(ClientPositionTermAccounts.class, HEADER + "field CPERSONA = 100\ntable PLAZO\n");
        // 1003 is left out, so client 100 has two rows.
        assertEquals(2, d.findTableByAlias("PLAZO").getRecordCount());
        assertEquals("1001", String.valueOf(cell(d, "PLAZO", 0, "CCUENTA")));
        assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) cell(d, "PLAZO", 1, "IMPORTE")));
    }

    @Test
    public void accountDetailAddsInterestFromDisbursementsAndBalances() throws Exception {
        // An IDEPP disbursement of 120.50 for 1001, which INTERESACUMULADO is expected to show.
        sql("INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CATEGORIA, CGRUPOBALANCE, MONTO)"
            + " VALUES ('1001', 1, TIMESTAMP '2999-12-31 00:00:00', 1, 'IDEPP', '2', 120.50);");
        Detail d = run(ClientPositionTermAccountDetailQuery.class, HEADER + "field CCUENTA = 1001\ntable vcuentasplazofijo1\n");
        assertEquals("ACTIVA", cell(d, "vcuentasplazofijo1", 0, "TESTATUSCUENTA+DESCRIPCION"));
        assertEquals("SI", d.findFieldByName("RENOVACION").getValue());
        assertEquals(0, new BigDecimal("120.50").compareTo((BigDecimal) d.findFieldByName("INTERESACUMULADO").getValue()));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) d.findFieldByName("INTERESPORPAGAR").getValue()));
    }

    @Test
    public void consolidatedInformationGivesRateAndDayFirstMaturity() throws Exception {
        Detail d = run(ConsolidatedInformationClient.class, HEADER + "field CPERSONA = 200\ntable PLAZO\n");
        assertEquals(1, d.findTableByAlias("PLAZO").getRecordCount());
        assertEquals("2001", cell(d, "PLAZO", 0, "PARAMETRO10"));
        assertEquals("4.75", cell(d, "PLAZO", 0, "PARAMETRO13"));
        // The maturity date is written day first.
        assertEquals("07-11-2026", cell(d, "PLAZO", 0, "PARAMETRO14"));
    }

    @Test
    public void investmentPositionListsActiveAndExpiredAccounts() throws Exception {
        Detail d = run(InvestmentClientPosition.class, HEADER + "field CPERSONA = 100\ntable INVERSIONES\n");
        assertEquals(3, d.findTableByAlias("INVERSIONES").getRecordCount());
        // The expired account comes third.
        assertEquals("VENCIDA", cell(d, "INVERSIONES", 2, "ESTATUS"));
    }

    @Test
    public void investmentByAccountSumsPaidAndDueInterest() throws Exception {
        sql("INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, INTERES, FPAGO) VALUES"
            + " ('1002', 1, 0, '2999', TIMESTAMP '2999-12-31 00:00:00', 1, 10, DATE '2026-09-01'),"
            + " ('1002', 2, 0, '2999', TIMESTAMP '2999-12-31 00:00:00', 1, 10, DATE '2026-10-01'),"
            + " ('1002', 3, 0, '2999', TIMESTAMP '2999-12-31 00:00:00', 1, 10, NULL);");
        // Two quotas have a payment date, giving paid interest of 20. The due interest of 30 is
        // the sum of all three quotas.
        Detail d = run(InvestmentClientPositionByAccount.class, HEADER + "field CCUENTA = 1002\ntable DETALLE\n");
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) cell(d, "DETALLE", 0, "IPAGADO")));
        assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) cell(d, "DETALLE", 0, "IVENCIMIENTO")));
        Detail unknown = run(InvestmentClientPositionByAccount.class, HEADER + "field CCUENTA = 9999\ntable DETALLE\n");
        // Passes only when the unknown account yields an empty DETALLE table.
        assertNull(unknown.findTableByAlias("DETALLE").getRecords().isEmpty() ? null : "records");
    }
}
