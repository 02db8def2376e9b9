/*
 * Checks the term validation, sequence, renewal and block/pledge commands one request at a time
 * against accounts seeded for company 2. Validation tests go through outcome, which returns ok or
 * the code of the thrown error, so one assertion covers both passing and failing accounts.
 * Sequence tests read the numbered cells back from the reply with cell, and posting tests query
 * TMOVIMIENTOS and the blocking and pledge tables. Block and pledge tests change account 57 in the
 * shared database, and each reverse refers back to the original posting by its message id.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.Start;
import com.torravio.term.acco.ValidateAmountForOpenning;
import com.torravio.term.prod.ProductSettlementSequence;
import com.torravio.term.renewal.ObtainAccountNumber;
import com.torravio.term.sequence.AccountDisbursementSequence;
import com.torravio.term.sequence.SequenceRenewal;
import com.torravio.term.validate.PermitTableBlocked;
import com.torravio.term.validate.PermitTablePignorate;
import com.torravio.term.validate.SequenceDisbursementAccount;
import com.torravio.term.validate.ValidateChangePayment;
import com.torravio.term.validate.ValidateEffectiveDays;
import com.torravio.term.validate.ValidateRateNotVariableNotAdjustable;
import com.torravio.term.validate.ValidateUpdateAutomaticRenovation;
import com.torravio.term.validate.VerifyAccountActive;
import com.torravio.term.validate.VerifyAccountingDate;
import com.torravio.term.validate.VerifyBlockedValue;
import com.torravio.term.validate.VerifyConditionOperativeNOR;
import com.torravio.term.validate.VerifyConditionOperativeSOC;
import com.torravio.term.validate.VerifyFoundsAndPayments;
import com.torravio.term.validate.VerifyLiquidation;
import com.torravio.term.validate.VerifyLockedAndPawned;
import java.io.StringReader;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Validations, sequences, the renewal account number and blocks/pledges, on company 2's accounts:
 * 51 active and normal (capital 1000 in subaccount 1, a cheque payment, opened 2026-01-05), 52
 * canceled, 53 in condition SOC with 200 blocked, 54 precanceled, 55 an amortization table with 300 pledged,
 * 57 like 51 for blocks and pledges.
 */
public class ValidationTest extends JobTestBase {

    /**
     * Open-ended validity timestamp that marks current rows; rows with an earlier FHASTA count as
     * expired.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * The header has no transaction or message id, so the tests that post add their own. The
     * effective days test depends on a later accountingDate line taking effect over the one here.
     */
    private static final String HEADER = "company = 2\nuser = U1\naccountingDate = 2026-03-10\nsubsystem = 05\n"
        + "version = 01\noriginBranch = 1\noriginOffice = 1\n";

    @BeforeClass
    public static void data() throws Exception {
        // Product 10/01 has a fixed rate and 3 effective days, and 10/02 has a variable rate.
        // Accounts 51 and 57 hold 1000 of PLAEFE capital in subaccount 1, while 53 has 200 blocked
        // and 55 has 300 pledged in subaccount 0. Transactions 3020 and 3021 debit PLAEFE and
        // credit the blocked or pledged category. Disbursement-account row 5 of 51 is expired, the
        // highest stored disbursement number of 51 is 3, and the highest settlement number of
        // product 10/01 is 4.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA,"
            + " CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, FAPERTURA, CSUCURSAL, COFICINA, CSUCURSAL_APERTURA) VALUES"
            + " ('51', 2, " + TS + ", '002', 'NRL', '05', '10', '01', 'USD', DATE '2026-01-05', 1, 1, 1),"
            + " ('52', 2, " + TS + ", '004', 'CAN', '05', '10', '01', 'USD', DATE '2025-06-01', 1, 1, 1),"
            + " ('53', 2, " + TS + ", '002', 'SOC', '05', '10', '02', 'USD', DATE '2026-02-01', 1, 1, 1),"
            + " ('54', 2, " + TS + ", '004', 'PRE', '05', '10', '01', 'USD', DATE '2025-06-01', 1, 1, 1),"
            + " ('55', 2, " + TS + ", '002', 'NRL', '05', '10', '01', 'USD', DATE '2026-01-05', 1, 1, 1),"
            + " ('57', 2, " + TS + ", '002', 'NRL', '05', '10', '01', 'USD', DATE '2026-01-05', 1, 1, 1);"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, TASAVARIABLE, TASAREAJUSTABLE, MONTOEFECTIVO,"
            + " MONTOCHEQUES, FVENCIMIENTO, CTIPOCUOTA, CFRECUENCIA_CAPITAL, CFRECUENCIA_INTERES, RENOVACIONAUTOMATICA) VALUES"
            + " ('51', 2, " + TS + ", '0', '0', 1000, NULL, DATE '2026-07-05', 'INT', 0, 0, '0'),"
            + " ('53', 2, " + TS + ", NULL, '0', NULL, 0, DATE '2026-03-01', 'INT', 0, 0, '0'),"
            + " ('55', 2, " + TS + ", '0', '0', NULL, NULL, DATE '2026-07-05', 'AMP', 1, 0, '1'),"
            + " ('57', 2, " + TS + ", '0', '0', NULL, NULL, DATE '2026-07-05', 'INT', 0, 0, '0');"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, TASAVARIABLE,"
            + " TASAREAJUSTABLE, DIASEFECTIVOS) VALUES (2, '05', '10', '01', " + TS + ", '0', '0', 3),"
            + " (2, '05', '10', '02', " + TS + ", '1', '0', 3);"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (2, 0, DATE '2026-03-10');"
            + "INSERT INTO TSALDOS (CATEGORIA, CCUENTA, CGRUPOBALANCE, CMONEDA_CUENTA, COFICINA, CPERSONA_COMPANIA, CSUCURSAL,"
            + " FHASTA, PARTICION, SSUBCUENTA, SUBCUENTA, SALDOMONEDACUENTA) VALUES"
            + " ('PLAEFE', '51', '2', 'USD', 1, 2, 1, " + TS + ", '299912', 0, 1, 1000),"
            + " ('PLAEFE', '57', '2', 'USD', 1, 2, 1, " + TS + ", '299912', 0, 1, 1000),"
            + " ('PLABLQ', '53', '7', 'USD', 1, 2, 1, " + TS + ", '299912', 0, 0, 200),"
            + " ('PLAPIG', '55', '7', 'USD', 1, 2, 1, " + TS + ", '299912', 0, 0, 300);"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, CCONCEPTO) VALUES ('05', '3020', '01', 1, 'PLAEFE', '2', 'D', 'BLQ'),"
            + " ('05', '3020', '01', 2, 'PLABLQ', '7', 'C', 'BLQ'), ('05', '3021', '01', 1, 'PLAEFE', '2', 'D', 'PIG'),"
            + " ('05', '3021', '01', 2, 'PLAPIG', '7', 'C', 'PIG');"
            + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTAPAGO, CFORMAPAGO) VALUES"
            + " ('51', 2, " + TS + ", 1, 'CHE');"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CATEGORIA) VALUES"
            + " ('51', 2, " + TS + ", 1, 'PLAEFE'), ('51', 2, " + TS + ", 2, 'IDEPP'),"
            + " ('51', 2, TIMESTAMP '2026-01-01 00:00:00', 5, 'PLAEFE');"
            + "INSERT INTO TCUENTADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FEVENTO, FHASTA, SCUENTADESEMBOLSO, SUBCUENTA) VALUES"
            + " ('51', 2, DATE '2026-01-05', " + TS + ", 3, 0), ('54', 2, DATE '2026-01-05', " + TS + ", 1, 0);"
            + "INSERT INTO TAPROBACIONTRANSACCIONDETALLE (CAMPOBASE, CCUENTA, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, VERSIONTRANSACCION, FHASTA, FINGRESO) VALUES ('TASA', '54', 2, '05', '3010', '01', " + TS + ", " + TS + ");"
            + "INSERT INTO TSOLICITUDCUENTASARENOVAR (CSOLICITUD, FHASTA, SECUENCIA, SSOLICITUDREPROGRAMADO, CCUENTA) VALUES"
            + " (77, " + TS + ", 1, 1, '51'), (77, " + TS + ", 1, 2, '53');"
            + "INSERT INTO TPRODUCTOLIQUIDACION (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, SLIQUIDACION)"
            + " VALUES (2, '05', '10', '01', " + TS + ", 4);"
            + "INSERT INTO TACCOUNTID (CCUENTA, CPERSONA_COMPANIA, CTIPOCUENTA) VALUES ('51', 2, 'PLA');"
            // solicitude 100 has no funding form, 101 has payment and disbursement, 102 decreases account 51
            + "INSERT INTO TSOLICITUDPLAZO (CPERSONA_COMPANIA, CSOLICITUD, FHASTA, SECUENCIA, RENOVACIONAUTOMATICA,"
            + " RENOVAINTERESES, CFRECUENCIA_CAPITAL) VALUES (2, 100, " + TS + ", 1, '0', '0', 0),"
            + " (2, 101, " + TS + ", 1, '0', '0', 0), (2, 102, " + TS + ", 1, '1', '1', 0);"
            + "INSERT INTO TSOLICITUDPARAPAGOS (CPERSONA_COMPANIA, CSOLICITUD, FHASTA, SECUENCIA, SSOLICITUDPAGO) VALUES"
            + " (2, 101, " + TS + ", 1, 1), (2, 102, " + TS + ", 1, 1);"
            + "INSERT INTO TSOLICITUDPARADESEMBOLSO (CPERSONA_COMPANIA, CSOLICITUD, FHASTA, SECUENCIA, SSOLICITUDDESEMBOLSO,"
            + " CATEGORIA) VALUES (2, 101, " + TS + ", 1, 1, 'PLAEFE');"
            + "INSERT INTO TSOLICITUDRENOVACION (CCUENTA_RENOVAR, CPERSONA_COMPANIA, CSOLICITUD, FHASTA, MONTODISMINUCION)"
            + " VALUES ('51', 2, 102, " + TS + ", 50);");
    }

    /** "ok" when the command passes, else the code of the error it gives. */
    private static String check(Class<?> command, String account) throws Exception {
        return outcome(command, "field CCUENTA = " + account + "\n");
    }

    /**
     * Only a TorravioException becomes a code; any other exception still fails the test.
     */
    private static String outcome(Class<?> command, String request) throws Exception {
        try {
            run(command, HEADER + request);
            return "ok";
        } catch (TorravioException e) {
            return e.getCode();
        }
    }

    /**
     * String.valueOf turns a null result into the text null.
     */
    private static Object text(String query) {
        return String.valueOf(value(query));
    }

    @Test
    public void accountMustBeActiveOrExpiredAndExist() throws Exception {
        // 51 has status 002. 52 has status 004 and fails with DPL020, and 59 has no row and fails
        // with DPL025.
        assertEquals("ok", check(VerifyAccountActive.class, "51"));
        assertEquals("DPL020", check(VerifyAccountActive.class, "52"));
        assertEquals("DPL025", check(VerifyAccountActive.class, "59"));
    }

    @Test
    public void operativeConditionMustBeNormalOrCancelationRequest() throws Exception {
        assertEquals("ok", check(VerifyConditionOperativeNOR.class, "51"));
        // 53 is in condition SOC, so the normal check refuses it and the SOC check accepts it; for
        // 51 it is the other way round.
        assertEquals("DPL030", check(VerifyConditionOperativeNOR.class, "53"));
        assertEquals("ok", check(VerifyConditionOperativeSOC.class, "53"));
        assertEquals("DPL032", check(VerifyConditionOperativeSOC.class, "51"));
    }

    @Test
    public void maturityBeforeTheAccountingDateIsRefused() throws Exception {
        assertEquals("ok", check(VerifyAccountingDate.class, "51"));
        // 53 matured before the header's accounting date; 51 matures after it.
        assertEquals("DPL039", check(VerifyAccountingDate.class, "53"));
    }

    @Test
    public void variableRateComesFromTheProductWhenTheAccountLacksAFlag() throws Exception {
        assertEquals("ok", check(ValidateRateNotVariableNotAdjustable.class, "51"));
        // 53 has no variable-rate flag of its own, so the flag 1 of product 10/02 applies and the
        // check fails with DPL120.
        assertEquals("DPL120", check(ValidateRateNotVariableNotAdjustable.class, "53"));
    }

    @Test
    public void lockedOrPawnedBalancesAreRefused() throws Exception {
        assertEquals("ok", check(VerifyBlockedValue.class, "51"));
        // The 200 blocked on 53 gives DPL018 and DVI165, and the 300 pledged on 55 gives DVI166.
        assertEquals("DPL018", check(VerifyBlockedValue.class, "53"));
        assertEquals("ok", check(VerifyLockedAndPawned.class, "51"));
        assertEquals("DVI165", check(VerifyLockedAndPawned.class, "53"));
        assertEquals("DVI166", check(VerifyLockedAndPawned.class, "55"));
    }

    @Test
    public void automaticRenewalIsTurnedOffOnlyWithoutLockedOrPawnedValues() throws Exception {
        String off = "\ntable TCUENTAPLAZO\nrecord\nRENOVACIONAUTOMATICA = 0\n";
        assertEquals("ok", outcome(ValidateUpdateAutomaticRenovation.class, "field CCUENTA = 51" + off));
        // Turning renewal off fails on blocked 53 (DPL128) and on pledged 55 (DPL127); keeping it
        // on for 55 passes.
        assertEquals("DPL128", outcome(ValidateUpdateAutomaticRenovation.class, "field CCUENTA = 53" + off));
        assertEquals("DPL127", outcome(ValidateUpdateAutomaticRenovation.class, "field CCUENTA = 55" + off));
        assertEquals("ok", outcome(ValidateUpdateAutomaticRenovation.class, "field CCUENTA = 55" + off.replace("0\n", "1\n")));
    }

    @Test
    public void chequeFundedAccountWaitsItsEffectiveDays() throws Exception {
        String request = "field CCUENTA = 51\n";
        // 51 is funded by a cheque and its product gives 3 effective days, so two days after
        // opening fails with DPL118 and three days passes. 55 has no cheque payment, so one day
        // after opening is enough.
        assertEquals("DPL118", outcome(ValidateEffectiveDays.class, "accountingDate = 2026-01-07\n" + request));
        assertEquals("ok", outcome(ValidateEffectiveDays.class, "accountingDate = 2026-01-08\n" + request));
        assertEquals("ok", outcome(ValidateEffectiveDays.class, "accountingDate = 2026-01-06\nfield CCUENTA = 55\n"));
    }

    @Test
    public void openingAmountsMustMatchAndNoAmountMakesTheDetailNotFinancial() throws Exception {
        String request = "field CCUENTA = 51\nfield CCOMPANIA = 2\nfield EFECTIVO = ";
        // 1000.00 matches the cash amount 1000 of 51 as a number; 900 fails with DPL007.
        assertEquals("ok", outcome(ValidateAmountForOpenning.class, request + "1000.00\n"));
        assertEquals("DPL007", outcome(ValidateAmountForOpenning.class, request + "900\n"));
        // Account 55 has neither a cash nor a cheque amount, so the command clears the financial
        // flag set here on the FINANCIERO table.
        Detail d = Start.readRequest(new StringReader(HEADER + "field CCUENTA = 55\nfield CCOMPANIA = 2\ntable FINANCIERO\n"));
        d.findTableByName("FINANCIERO").setFinancial(true);
        assertFalse(Start.run(ValidateAmountForOpenning.class.getName(), d, false).findTableByName("FINANCIERO").isFinancial());
    }

    @Test
    public void liquidationIsApprovedForCanceledOrPrecanceledWithApprovalAndDisbursement() throws Exception {
        // Canceled 52 gives 1. Precanceled 54, which has an approved TASA change and a
        // disbursement row, also gives 1, and active 51 gives 0.
        assertEquals("1", run(VerifyLiquidation.class, HEADER + "field CCUENTA = 52").findFieldByName("VALIDACION").getValue());
        assertEquals("1", run(VerifyLiquidation.class, HEADER + "field CCUENTA = 54").findFieldByName("VALIDACION").getValue());
        assertEquals("0", run(VerifyLiquidation.class, HEADER + "field CCUENTA = 51").findFieldByName("VALIDACION").getValue());
    }

    @Test
    public void liquidationRejectsAnUnknownAccount() throws Exception {
        // An unknown account gives 0 instead of an error.
        assertEquals("0", run(VerifyLiquidation.class, HEADER + "field CCUENTA = 99").findFieldByName("VALIDACION").getValue());
    }

    @Test
    public void solicitudeNeedsFundingDisbursementAndDecreaseForms() throws Exception {
        // 100 has no payment row and fails with DPL115, and 101 has both a payment and a
        // disbursement row and passes. 102 renews automatically with interest and decreases 51 by
        // 50, and fails with DPL120.
        assertEquals("DPL115", outcome(VerifyFoundsAndPayments.class, "field CSOLICITUD = 100\n"));
        assertEquals("ok", outcome(VerifyFoundsAndPayments.class, "field CSOLICITUD = 101\n"));
        assertEquals("DPL120", outcome(VerifyFoundsAndPayments.class, "field CSOLICITUD = 102\n"));
    }

    @Test
    public void renewalExpiresCapitalDisbursementsAndCapitalizingExpiresInterest() throws Exception {
        // Counts only current rows, so the expired row 5 is never counted.
        String current = "select count(*) from TCUENTAPARADESEMBOLSO where CCUENTA = '51' and FHASTA = " + TS + " and CATEGORIA = ";
        // Renewal expires the capital PLAEFE rows of 51 and leaves the IDEPP row current.
        run(ValidateChangePayment.class, HEADER + "field CCUENTA1 = 51\nfield RENOVA = 1\nfield CAPITALIZA = 0\nfield FRECUENCIA = 0\n");
        assertEquals("0 1", text(current + "'PLAEFE'") + " " + text(current + "'IDEPP'"));
        // The second run starts from the state the first one left; capitalizing then expires the
        // IDEPP row too.
        run(ValidateChangePayment.class, HEADER + "field CCUENTA1 = 51\nfield RENOVA = 0\nfield CAPITALIZA = 1\nfield FRECUENCIA = 0\n");
        assertEquals("0", text(current + "'IDEPP'"));
    }

    @Test
    public void disbursementsAreNumberedAfterTheAccountsHighest() throws Exception {
        // The highest stored number for 51 is 3. The given 9 is kept without raising the base: the
        // blanks get 4 and then 5 in the second table, which also gets account 51.
        Detail d = run(AccountDisbursementSequence.class, HEADER + "field CCUENTA = 51\ntable TCUENTADESEMBOLSO\nrecord\n"
            + "SCUENTADESEMBOLSO = 9\nCCUENTA = 51\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA =\n"
            + "table TCUENTADESEMBOLSO T2\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA =\n");
        assertEquals("9 4 5 51", cell(d, "TCUENTADESEMBOLSO", 0, "SCUENTADESEMBOLSO") + " "
            + cell(d, "TCUENTADESEMBOLSO", 1, "SCUENTADESEMBOLSO") + " " + cell(d, "T2", 0, "SCUENTADESEMBOLSO") + " "
            + cell(d, "T2", 0, "CCUENTA"));
        // 53 has no stored rows, so the numbering starts at 1.
        d = run(AccountDisbursementSequence.class, HEADER + "field CCUENTA = 53\ntable TCUENTADESEMBOLSO\nrecord\n"
            + "SCUENTADESEMBOLSO =\nCCUENTA =\n");
        assertEquals(1, cell(d, "TCUENTADESEMBOLSO", 0, "SCUENTADESEMBOLSO"));
    }

    @Test
    public void disbursementAccountsAreNumberedAcrossTablesAfterTheCurrentHighest() throws Exception {
        // With no account field, the account comes from the records. 53 has no stored rows, so the
        // blanks get 1 and 2 across both tables while the given 7 stays.
        Detail d = run(SequenceDisbursementAccount.class, HEADER + "table TCUENTAPARADESEMBOLSO CREDITO\nrecord\n"
            + "SCUENTADESEMBOLSO =\nCCUENTA = 53\nrecord\nSCUENTADESEMBOLSO = 7\nCCUENTA = 53\n"
            + "table TCUENTAPARADESEMBOLSO EFECTIVO\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA = 53\n");
        assertEquals("1 7 2", cell(d, "CREDITO", 0, "SCUENTADESEMBOLSO") + " " + cell(d, "CREDITO", 1, "SCUENTADESEMBOLSO")
            + " " + cell(d, "EFECTIVO", 0, "SCUENTADESEMBOLSO"));
        // 56 has a current row numbered 3 and an expired row numbered 8. The blank gets 4, so only
        // current rows set the base.
        sql("INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO) VALUES ('56', 2, " + TS
            + ", 3), ('56', 2, TIMESTAMP '2026-01-01 00:00:00', 8)");
        // This table is named T under the alias CHEQUES, and its record is numbered all the same.
        d = run(SequenceDisbursementAccount.class, HEADER + "table T CHEQUES\nrecord\nSCUENTADESEMBOLSO =\nCCUENTA = 56\n");
        assertEquals(4, cell(d, "CHEQUES", 0, "SCUENTADESEMBOLSO"));
    }

    @Test
    public void renewalRecordsGetTheSolicitudesSequenceAndNextReprogrammedNumber() throws Exception {
        // Solicitude 77 has sequence 1 with reprogrammed numbers 1 and 2. The blank record takes
        // sequence 1 and number 3, and the record with 4 and 9 keeps both values.
        Detail d = run(SequenceRenewal.class, HEADER + "field CSOLICITUD = 77\ntable TSOLICITUDCUENTASARENOVAR\nrecord\n"
            + "CCUENTA = 54\nrecord\nCCUENTA = 55\nSECUENCIA = 4\nSSOLICITUDREPROGRAMADO = 9\n");
        assertEquals("1 3 4 9", cell(d, "TSOLICITUDCUENTASARENOVAR", 0, "SECUENCIA") + " "
            + cell(d, "TSOLICITUDCUENTASARENOVAR", 0, "SSOLICITUDREPROGRAMADO") + " "
            + cell(d, "TSOLICITUDCUENTASARENOVAR", 1, "SECUENCIA") + " "
            + cell(d, "TSOLICITUDCUENTASARENOVAR", 1, "SSOLICITUDREPROGRAMADO"));
    }

    @Test
    public void firstRenewalOfASolicitudeGetsReprogrammedNumberOne() throws Exception {
        // Solicitude 78 has no stored rows, so its first reprogrammed number is 1.
        Detail d = run(SequenceRenewal.class, HEADER + "field CSOLICITUD = 78\ntable TSOLICITUDCUENTASARENOVAR\nrecord\nCCUENTA = 54\n");
        assertEquals(1, cell(d, "TSOLICITUDCUENTASARENOVAR", 0, "SSOLICITUDREPROGRAMADO"));
    }

    @Test
    public void productSettlementsAreNumberedAfterTheProductsHighest() throws Exception {
        String rec = "record\nCSUBSISTEMA = 05\nCGRUPOPRODUCTO = 10\nCPRODUCTO = ";
        // The highest stored settlement number of product 05/10/01 is 4, so the blanks become 5
        // and 6 and the given 2 is kept.
        Detail d = run(ProductSettlementSequence.class, HEADER + "table TPRODUCTOLIQUIDACION\n" + rec + "01\nSLIQUIDACION =\n"
            + rec + "01\nSLIQUIDACION = 2\n" + rec + "01\nSLIQUIDACION =\n");
        assertEquals("5 2 6", cell(d, "TPRODUCTOLIQUIDACION", 0, "SLIQUIDACION") + " "
            + cell(d, "TPRODUCTOLIQUIDACION", 1, "SLIQUIDACION") + " " + cell(d, "TPRODUCTOLIQUIDACION", 2, "SLIQUIDACION"));
        // Product 09 has no settlements, so its first number is 1.
        d = run(ProductSettlementSequence.class, HEADER + "table TPRODUCTOLIQUIDACION\n" + rec + "09\nSLIQUIDACION =\n");
        assertEquals(1, cell(d, "TPRODUCTOLIQUIDACION", 0, "SLIQUIDACION"));
    }

    @Test
    public void renewalAccountIsACopyUnderANewNumberLinkedToTheOriginal() throws Exception {
        // The new account number comes back in CCUENTA_RENOVAR.
        Detail d = run(ObtainAccountNumber.class, HEADER + "field CCUENTA = 51\nfield MONTO = 1200.50\n");
        Object account = d.findFieldByName("CCUENTA_RENOVAR").getValue();
        // The copy gets status 001, condition APR, and the product and account type of 51. A
        // TRENEWACCOUNT row links 51 to it with the requested amount.
        assertEquals("001 APR 01 PLA 1200.50", text("select CESTATUSCUENTA || ' ' || CCONDICIONOPERATIVA || ' ' || CPRODUCTO"
            + " || ' ' || (select CTIPOCUENTA from TACCOUNTID where CCUENTA = '" + account + "')"
            + " || ' ' || (select MONTO from TRENEWACCOUNT where CCUENTA = '51' and CCUENTA_RENOVAR = '" + account + "')"
            + " from TCUENTA where CCUENTA = '" + account + "'"));
    }

    /**
     * Returns the first two movement rows of a message in sequence order, each as subaccount,
     * category, debit/credit and value with no decimals, joined by commas.
     */
    private static String movements(String message) {
        return String.valueOf(value("select listagg(SUBCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || CAST(VALOR AS DECIMAL(19, 0)), ', ')"
            + " within group (order by SECUENCIA) from TMOVIMIENTOS where NUMEROMENSAJE = '" + message + "' and SECUENCIA <= 2"));
    }

    @Test
    public void blockPostsTheCapitalToBlockedAndReverseMarksItReversed() throws Exception {
        String block = "transaction = 3020\nfield CCUENTA = 57\nfield DESCRIPCION = BLOQUEO\nfield CONCEPTOITEM = BLQ\n";
        run(PermitTableBlocked.class, HEADER + "messageId = B1\n" + block + "field MONTO = 300\nfield CAPITALINT = 1\n");
        // 300 is debited from PLAEFE in subaccount 1 and credited to PLABLQ in subaccount 0.
        assertEquals("1 PLAEFE D 300, 0 PLABLQ C 300", movements("B1"));
        // The block becomes block 1 of the account, with status ING and 300 pending. The account
        // condition becomes TOT and automatic renewal becomes 1.
        assertEquals("1 ING 300 TOT 1", text("select SBLOQUEOFONDOS || ' ' || ESTATUSBLOQUEO || ' ' || MONTOPENDIENTE || ' '"
            + " || (select CCONDICIONOPERATIVA from TCUENTA where CCUENTA = '57' and FHASTA = FNCFHASTA) || ' ' || (select RENOVACIONAUTOMATICA"
            + " from TCUENTAPLAZO where CCUENTA = '57' and FHASTA = FNCFHASTA) from TACCOUNTBLOKINGFUNDS where NUMEROMENSAJE = 'B1'"));
        // The reverse names the original message in messageidreverse.
        reverse(PermitTableBlocked.class, HEADER + "transaction = 3020\nmessageId = B2\nmessageidreverse = B1\n");
        assertEquals("REV", text("select ESTATUSBLOQUEO from TACCOUNTBLOKINGFUNDS where NUMEROMENSAJE = 'B1'"));
        try {
            // A second reverse of B1 must fail with DPL055; if it passes, the assertion inside the
            // try fails instead.
            reverse(PermitTableBlocked.class, HEADER + "transaction = 3020\nmessageId = B3\nmessageidreverse = B1\n");
            assertEquals("DPL055", "reversed twice");
        } catch (TorravioException e) {
            assertEquals("DPL055", e.getCode());
        }
        // 55 holds pledged funds, so a block on it fails with DPL044.
        assertEquals("DPL044", outcome(PermitTableBlocked.class, "messageId = B4\n" + block.replace("57", "55") + "field MONTO = 1\n"));
    }

    @Test
    public void blockChangesTheConditionOfTheAccountOfTheRequestsCompany() throws Exception {
        // Account 58 exists only under company 1, together with an accounting date row for that
        // company.
        sql("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CMONEDA) VALUES"
            + " ('58', 1, " + TS + ", '002', 'NRL', 'USD');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CTIPOCUOTA) VALUES ('58', 1, " + TS + ", 'INT');"
            + "INSERT INTO TSALDOS (CATEGORIA, CCUENTA, CGRUPOBALANCE, CMONEDA_CUENTA, COFICINA, CPERSONA_COMPANIA, CSUCURSAL,"
            + " FHASTA, PARTICION, SSUBCUENTA, SUBCUENTA, SALDOMONEDACUENTA) VALUES ('PLAEFE', '58', '2', 'USD', 1, 1, 1, "
            + TS + ", '299912', 0, 1, 1000);"
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 0, DATE '2026-03-10');");
        // With CAPITALINT 0 and the header switched to company 1, the condition of 58 becomes BLQ.
        run(PermitTableBlocked.class, HEADER.replace("company = 2", "company = 1") + "transaction = 3020\nmessageId = B5\n"
            + "field CCUENTA = 58\nfield DESCRIPCION = BLOQUEO\nfield CONCEPTOITEM = BLQ\nfield MONTO = 300\nfield CAPITALINT = 0\n");
        assertEquals("BLQ", text("select CCONDICIONOPERATIVA from TCUENTA where CCUENTA = '58' and FHASTA = FNCFHASTA"));
    }

    @Test
    public void pledgeNeedsTheCapitalPostsItAndReverseMarksItReversed() throws Exception {
        String pledge = "transaction = 3021\nfield CCUENTA = 57\nfield DESCRIPCION = PIGNORACION\nfield CONCEPTOITEM = PIG\n";
        // 1000.01 is more than the 1000 of capital, so the pledge fails with DPL094.
        assertEquals("DPL094", outcome(PermitTablePignorate.class, "messageId = P0\n" + pledge + "field MONTO = 1000.01\n"));
        run(PermitTablePignorate.class, HEADER + "messageId = P1\n" + pledge + "field MONTO = 1000\n");
        // The full 1000 is debited from PLAEFE in subaccount 1 and credited to PLAPIG in
        // subaccount 0.
        assertEquals("1 PLAEFE D 1000, 0 PLAPIG C 1000", movements("P1"));
        reverse(PermitTablePignorate.class, HEADER + "transaction = 3021\nmessageId = P2\nmessageidreverse = P1\n");
        // After the reverse, the pledge status is REV and the pending amount stays 1000.
        assertEquals("REV 1000", text("select ESTATUSPIGNORACION || ' ' || MONTOPENDIENTE from TACCOUNTPIGNORATIONFUNDS"
            + " where NUMEROMENSAJE = 'P1' and FHASTA = FNCFHASTA"));
    }
}
