/*
 * Loads one shared database fixture through sql() in two class-level methods, then runs each
 * transaction job through run() or reverse() with a message built from HEADER plus its own fields.
 * Results are read back with value() queries, and three helpers turn movements and account state
 * into one-line strings so each test compares a single value. Every expected figure is worked out
 * from fixture amounts, rates and dates, so changing a value in data or termData means recomputing
 * the assertions that use it. Several tests share accounts 1001 and 2001, so changes to one of
 * those tests can reach the others.
 */
package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torravio.common.exception.TorravioException;
import com.torravio.term.acco.AnnulmentCertifiedDelivery;
import com.torravio.term.acco.CancelationReturnedChecks;
import com.torravio.term.acco.ExecuteTermAnnulment;
import com.torravio.term.maintenance.CancelAccountForRenovation;
import com.torravio.term.maintenance.CreateTquotas;
import com.torravio.term.maintenance.PrecancelationForGarnishmentOrder;
import com.torravio.term.maintenance.PrecancelationForUmbrellaFunds;
import com.torravio.term.report.SetCertificateRetentionTax;
import com.torravio.term.solicitude.TermOpening;
import com.torravio.term.solicitude.TermOpeningAutomatic;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module's own TermAnnulment, ObtainTotalTax, InstrumentationTerm and ReverseRenewal, through the
 * annulment, retention-tax and opening jobs; GenerateTablePay, QuotasPrecancelation and
 * PaymentAccountForUmbrellaFunds through CreateTquotas, CancelAccountForRenovation and the two
 * precancelations (term accounts 4001-4004: 10000 USD for 720 days from 2026-01-15, interest 1.00 a day).
 */
public class OwnClassesTest extends JobTestBase {

    /**
     * FHASTA value written on every current row; some queries select by equality with it, others
     * by FNCFHASTA.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Common message prefix; its accounting date 2026-08-01 matches the TACCOUNTINGDATEBRANCH
     * rows, and it is the date that precancelation day counts and payment dates in the assertions
     * are worked from.
     */
    private static final String HEADER = "company = 1\nuser = U1\naccountingDate = 2026-08-01\nsubsystem = 05\n"
        + "version = 01\noriginBranch = 1\noriginOffice = 1\n";

    @BeforeClass
    public static void data() throws Exception {
        // The PAYMENTAX event points at transaction 3100 item 1, which termData defines as TRAVP
        // debit paired with an IMPRET credit, the pair behind the retention tax lines in the
        // precancelation tests.
        StringBuilder events = new StringBuilder("INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, "
            + "FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('PAYMENTAX', '05', 1, " + TS
            + ", '05', '3100', '01', 1)");
        // Suffix position decides the item: index i maps to item i + 1, so the bare
        // TERM_ANNULLMENT is 1, _CHECKS 2, _RETURNED 3, _COMMISSION 4, _DELIVERY1 6, _DELIVERY3 8,
        // _NOSTRO 9, _CREDIT 10 and _EFE 11. Inserting a suffix anywhere but the end renumbers
        // every later item and breaks the expected strings.
        String[] names = {"", "_CHECKS", "_RETURNED", "_COMMISSION", "_DELIVERY", "_DELIVERY1", "_DELIVERY2", "_DELIVERY3",
            "_NOSTRO", "_CREDIT", "_EFE"};
        for (int i = 0; i < names.length; i++) {
            events.append(", ('TERM_ANNULLMENT" + names[i] + "', '05', 1, " + TS + ", '05', '3012', '01', " + (i + 1) + ")");
        }
        // Account 1001 gets two unpaid quotas of 250 interest and one 300 check; 1002 gets a quota
        // with a payment date, which the annulment refusal test relies on. The 2% tariff on 3100
        // item 1 gives the retention tax: (250 + 250) × 2% = 10.00. Accounts 1005 and 1006 start
        // as 001 APR; 6001 has group 03 and product 010, the pair listed in PRODUCTOBACKTOBACK.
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

    /**
     * Builds four identical term accounts, 4001 to 4004, each with 10000 capital for 720 days
     * maturing 2028-01-05 and an accrual balance provisioning 1.00 a day, plus the events, item
     * definitions and approval details that the renovation and precancelation jobs read.
     */
    @BeforeClass
    public static void termData() throws Exception {
        StringBuilder accounts = new StringBuilder();
        for (String a : new String[] {"4001", "4002", "4003", "4004"}) {
            // Shared start of each TSALDOS row (account, dates, partition) that, with rest,
            // brackets the category and subaccount values that differ between the two balance
            // rows.
            String k = "('" + a + "', DATE '2999-12-31', '299912', '";
            // Shared tail of each TSALDOS row; the opening date 2026-01-15 against accounting date
            // 2026-08-01 gives 198 days, so 198.00 provisioned at 1.00 a day.
            String rest = ", 1, 1, 'USD', 1, '05', DATE '2026-01-15', DATE '2026-01-15', DATE '2028-01-05', '";
            // Quota 1 carries capital 10000 and interest 720 (720 days × 1.00), split into PLAEFE
            // and IDEPP categories; TQUOTACATEGORYORDER below pays PLAEFE first.
            accounts.append("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
                + " CESTATUSCUENTA, CCONDICIONOPERATIVA, FAPERTURA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA, CTIPOBANCA) VALUES ('" + a
                + "', 1, " + TS + ", '05', '01', '001', 'USD', '002', 'NRL', DATE '2026-01-15', 100, 1, 1, '1');"
                + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, MONTO, PLAZO, FVENCIMIENTO, RENOVACIONAUTOMATICA,"
                + " RENOVAINTERESES, CBASECALCULO) VALUES ('" + a + "', 1, " + TS + ", 10000, 720, DATE '2028-01-05', '1', '1', '360');"
                + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO, PARTICIPACION) VALUES ('"
                + a + "', 100, 1, " + TS + ", 'PRI', 100);"
                + "INSERT INTO TSALDOS (CCUENTA, FHASTA, PARTICION, CATEGORIA, SUBCUENTA, SSUBCUENTA, CGRUPOBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, CPERSONA_COMPANIA, CSUBSISTEMA, FDESDE, FINICIO, FVENCIMIENTO, CTIPOSALDOCATEGORIA, SALDOMONEDACUENTA,"
                + " PROVISIONDIA, PRINCIPAL, CESTATUSCUENTA) VALUES " + k + "PLAEFE', 1, 0, '1'" + rest + "SAL', 10000, 0, '1', '002'), "
                + k + "IDEPP', 1, 0, '2'" + rest + "ACC', 0, 1.00, '1', '002');"
                + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA, CMONEDA, CAPITAL,"
                + " INTERES, FVENCIMIENTO) VALUES ('" + a + "', 1, 0, '299912', " + TS + ", 1, 'USD', 10000, 720, DATE '2028-01-05');"
                + "INSERT INTO TQUOTASCATEGORIESACCOUNT (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, CATEGORIA, CGRUPOBALANCE, FHASTA,"
                + " CPERSONA_COMPANIA, VALORCATEGORIA) VALUES ('" + a + "', 1, 0, '299912', 'PLAEFE', '1', " + TS + ", 1, 10000), ('" + a
                + "', 1, 0, '299912', 'IDEPP', '2', " + TS + ", 1, 720);");
        }
        // Transactions 6013 and 3011 get the same four items: PLAEFE and IDEPP debits at items 1
        // and 3, each paired through RUBRO_PAR with a TRAVP credit at items 2 and 4; the string
        // ends with ", " because the 6050 rows follow it.
        String items = "";
        for (String t : new String[] {"6013", "3011"}) {
            items += "('05', '" + t + "', '01', 1, 'PLAEFE', '1', 'D', 2), ('05', '" + t + "', '01', 2, 'TRAVP', '2', 'C', NULL), ('05', '"
                + t + "', '01', 3, 'IDEPP', '2', 'D', 4), ('05', '" + t + "', '01', 4, 'TRAVP', '2', 'C', NULL), ";
        }
        // Prefix reused for two separate inserts, so the CANCELACION detail of 4001 and the
        // VALORINTERES details of 4002 to 4004 share one column list.
        String detail = "INSERT INTO TAPROBACIONTRANSACCIONDETALLE (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION,"
            + " CTRANSACCION, CAMPOBASE, VERSIONTRANSACCION, FHASTA, VALORANTERIOR, NUEVOVALOR) VALUES ";
        // Branch 0 gets the same accounting date as branch 1, and USD gets two decimals, which is
        // why paid interest prints as 720.00 or 194.04.
        sql(accounts + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (1, 1, DATE '2026-08-01'),"
            + " (1, 0, DATE '2026-08-01');"
            + "INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CGRUPOPRODUCTO, CPERSONA_COMPANIA, CPRODUCTO, CSUBSISTEMA, FHASTA, CBASECALCULO,"
            + " CORDENCATEGORIACUOTA, TASAVARIABLE) VALUES ('01', 1, '001', '05', " + TS + ", '360', 'PF', '0');"
            + "INSERT INTO TQUOTACATEGORYORDER (CATEGORIA, CGRUPOBALANCE, CORDENCATEGORIACUOTA, CPERSONA_COMPANIA, CSUBSISTEMA, FHASTA,"
            + " ORDEN) VALUES ('PLAEFE', '1', 'PF', 1, '05', " + TS + ", 1), ('IDEPP', '2', 'PF', 1, '05', " + TS + ", 2);"
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, RUBRO) VALUES ('CANCELATION_APPROVED', '05', 1, " + TS + ", '05', '6013', '01', 1),"
            + " ('PRECANCELATION_APPROVED', '05', 1, " + TS + ", '05', '3011', '01', 1), ('PAYMENT_CREDIT', '05', 1, " + TS
            + ", '05', '6050', '01', 1), ('PAYMENT_CREDIT_NOSTRO', '05', 1, " + TS + ", '05', '6051', '01', 1), ('UNIONCATEGORIES',"
            + " '05', 1, " + TS + ", '05', '6030', '01', 1);"
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, RUBRO_PAR) VALUES " + items + "('05', '6050', '01', 1, 'TRAVP', '2', 'D', 2), ('05', '6050', '01', 2,"
            + " 'DEPVIS', '2', 'C', NULL), ('05', '6051', '01', 1, 'TRAVP', '2', 'D', 2), ('05', '6051', '01', 2, 'CTANOS', '2', 'C',"
            + " NULL), ('05', '3100', '01', 1, 'TRAVP', '2', 'D', 2), ('05', '3100', '01', 2, 'IMPRET', '2', 'C', NULL);"
            + "INSERT INTO TACCOUNTAPPROVALTRANSACTIONID (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('4001', TIMESTAMP '2026-07-30 00:00:00', 1, '05', '6010', '01');"
            + "INSERT INTO TCUENTAAPROBACIONTRANSACCION (CCUENTA, FINGRESO, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, FHASTA, CESTATUSSOLICITUD) VALUES ('4001', TIMESTAMP '2026-07-30 00:00:00', 1, '05', '6010', '01', "
            + TS + ", '001');"
            + detail + "('4001', TIMESTAMP '2026-07-30 00:00:00', 1, '05', '6010', 'CANCELACION', '01', " + TS + ", '0', '1');"
            + detail + "('4002', TIMESTAMP '2026-08-01 00:00:00', 1, '05', '6048', 'VALORINTERES', '01', " + TS + ", '720', '150.00'),"
            + " ('4004', TIMESTAMP '2026-08-01 00:00:00', 1, '05', '6048', 'VALORINTERES', '01', " + TS + ", '720', '150.00'),"
            + " ('4003', TIMESTAMP '2026-08-01 00:00:00', 1, '05', '6060', 'VALORINTERES', '01', " + TS + ", '720', '90.00');"
            + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, CPERSONA_COMPANIA, FHASTA, SCUENTADESEMBOLSO, CATEGORIA, CGRUPOBALANCE, MONTO,"
            + " PORCENTAJE, CFORMADESEMBOLSO, CCUENTA_CREDITO, CMONEDA, EVENTOCANCELACION) VALUES ('4001', 1, " + TS + ", 1, 'PLAEFE',"
            + " '1', 10000, NULL, 'EFE', NULL, 'USD', 'D'), ('4002', 1, " + TS + ", 1, 'PLAEFE', '1', 6198, NULL, 'CRE', '9101', 'USD',"
            + " 'P');"
            // the solicitude that opened 2001 (270 days in two interest quotas): its first quota
            + "UPDATE TCUENTAPLAZO SET NUMEROCUOASINTERES = 2 WHERE CCUENTA = '2001';"
            + "INSERT INTO TSOLICITUD (CSOLICITUD, SECUENCIA, FHASTA, CPERSONA_COMPANIA, CCUENTA, CMONEDA) VALUES (77, 1, " + TS
            + ", 1, '2001', 'USD');"
            + "INSERT INTO TSOLICITUDCUOTAS (CSOLICITUD, SECUENCIA, SUBCUENTA, CPERSONA_COMPANIA, CMONEDA, FVENCIMIENTO,"
            + " NUMERODIASPROVISION, NUMERODIASCALENDARIO, CAPITAL, CAPITALREDUCIDO, INTERES) VALUES (77, 1, 1, 1, 'USD',"
            + " DATE '2026-07-10', 150, 150, 0, 8000, 158.33);"
            + "INSERT INTO TSOLICITUDCUOTASCATEGORIAS (CSOLICITUD, SECUENCIA, SUBCUENTA, CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA,"
            + " VALORCATEGORIA, VALORDEUDORCATEGORIA) VALUES (77, 1, 1, 'IDEPP', '2', 1, 158.33, 158.33);");
    }

    /**
     * Lists every movement of an account in SECUENCIA order as "subaccount category D/C value";
     * with no movements listagg yields null and String.valueOf turns it into the text "null".
     */
    private static String items(String account) {
        return String.valueOf(value("select listagg(SUBCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || VALOR, ', ')"
            + " within group (order by SECUENCIA) from TMOVIMIENTOS where CCUENTA = '" + account + "'"));
    }

    /**
     * Lists the items and values posted under one message number, in SECUENCIA order, as
     * "item:value" pairs separated by spaces.
     */
    private static String movements(String message) {
        return String.valueOf(value("select listagg(RUBRO || ':' || VALOR, ' ') within group (order by SECUENCIA) "
            + "from TMOVIMIENTOS where NUMEROMENSAJE = '" + message + "'"));
    }

    /**
     * Reads status, operating condition and last message number of the current account row, so one
     * assertion shows both the state change and which message made it.
     */
    private static String account(String account) {
        return (String) value("select CESTATUSCUENTA || ' ' || CCONDICIONOPERATIVA || ' ' || NUMEROMENSAJE from TCUENTA "
            + "where CCUENTA = '" + account + "' and FHASTA = FNCFHASTA");
    }

    @Test
    public void annulmentPostsAmountLessChecksThenChecksAndAnnulsAccount() throws Exception {
        run(ExecuteTermAnnulment.class, HEADER + "transaction = 3010\nmessageId = A1\nfield CUENTA = 1001\nfield MONTO:N = 1000\n");
        assertEquals("1:700 2:300", movements("A1"));
        assertEquals("005 NRL A1", account("1001"));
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

    @Test
    public void createTquotasGeneratesTheAccountTableThenCopiesTheSolicitudeQuotasOverIt() throws Exception {
        run(CreateTquotas.class, HEADER + "transaction = 2001\nmessageId = Q1\nfield CCUENTA = 2001\ntable TSOLICITUD\nrecord\n"
            + "CGRUPOPRODUCTO = 01\nCPRODUCTO = 001\n");
        // Quota 1 is the solicitude's; quota 2 (the capital at maturity) only the generated table has.
        assertEquals("1 0 158.33 Q1, 2 8000.00 Q1", String.valueOf(value("select listagg(SUBCUENTA || ' ' || CAPITAL || ' ' || "
            + "case when SUBCUENTA = 1 then INTERES || ' ' end || NUMEROMENSAJE, ', ') within group (order by SUBCUENTA) "
            + "from TCUENTACUOTAS where CCUENTA = '2001' and FHASTA = FNCFHASTA")));
        assertEquals("1 IDEPP 158.33, 2 DEPPLA 8000.00", String.valueOf(value("select listagg(SUBCUENTA || ' ' || CATEGORIA || ' ' "
            + "|| VALORCATEGORIA, ', ') within group (order by SUBCUENTA, CATEGORIA) from TQUOTASCATEGORIESACCOUNT where CCUENTA = "
            + "'2001' and (SUBCUENTA = 1 and CATEGORIA = 'IDEPP' or SUBCUENTA = 2 and CATEGORIA = 'DEPPLA')")));
        assertEquals(1L, ((Number) value("select count(*) from TSUBACCOUNTID where CCUENTA = '2001'")).longValue());
    }

    @Test
    public void cancelForRenovationPaysThePendingQuotaToMaturityAndCancelsTheAccount() throws Exception {
        run(CancelAccountForRenovation.class, HEADER + "transaction = 6010\nmessageId = C1\nfield CUENTAS_RENOVACION:L = 4001\n");
        // Renewal is switched off first, so the maturing capital and 720 days of interest are paid.
        assertEquals("1 PLAEFE D 10000, 1 TRAVP C 10000, 1 IDEPP D 720.00, 1 TRAVP C 720.00", items("4001"));
        assertEquals("004 CAN C1", account("4001"));
        assertEquals("2026-08-01", String.valueOf(value("select to_char(FPAGO, 'YYYY-MM-DD') from TCUENTACUOTAS where CCUENTA = '4001' and FHASTA = " + TS)));
    }

    @Test
    public void umbrellaFundsPrecancelationLeavesTheAmountLeftAsReducedCapital() throws Exception {
        run(PrecancelationForUmbrellaFunds.class, HEADER + "transaction = 3011\nmessageId = U1\nfield CCUENTA = 4002\n"
            + "field MONTO:N = 4000\nfield TASA:N = 0\n");
        // 198 days provisioned less 2% tax; capital 10000 less the 4000 left; the payout to 9101.
        assertEquals("1 IMPRET C 3.96, 1 PLAEFE D 6000, 0 TRAVP C 6000, 1 IDEPP D 194.04, 0 TRAVP C 194.04, 0 TRAVP D 6198",
            items("4002"));
        assertEquals("0 DEPVIS C 6198", items("9101"));
        assertEquals("4000 150.00", value("select CAPITALREDUCIDO || ' ' || INTERES from TCUENTACUOTAS where CCUENTA = '4002' and "
            + "FHASTA = " + TS));
    }

    @Test
    public void amountLeftOverTheCapitalPaysOnlyTheInterest() throws Exception {
        run(PrecancelationForUmbrellaFunds.class, HEADER + "transaction = 3011\nmessageId = U2\nfield CCUENTA = 4004\n"
            + "field MONTO:N = 12000\nfield TASA:N = 0\n");
        assertEquals("1 IMPRET C 3.96, 1 IDEPP D 194.04, 0 TRAVP C 194.04", items("4004"));
    }

    @Test
    public void garnishmentPrecancelationPaysTheWholeCapitalAndTaxesInterestAtTheNewRate() throws Exception {
        run(PrecancelationForGarnishmentOrder.class, HEADER + "transaction = 3011\nmessageId = G1\nfield CCUENTA = 4003\n"
            + "field MONTO:N = 0\nfield TASA:N = 1.8\nfield SUBSISTEMA_PRECANCELACION = 05\nfield TRANSACCION_PRECANCELACION = 6060\n"
            + "field VERSION_PRECANCELACION = 01\n");
        // Tax on 195 days at 1.8% (97.50) comes off the provisioned 198.
        assertEquals("1 IMPRET C 1.95, 1 PLAEFE D 10000, 0 TRAVP C 10000, 1 IDEPP D 196.05, 0 TRAVP C 196.05", items("4003"));
        assertEquals("90.00", String.valueOf(value("select INTERES from TCUENTACUOTAS where CCUENTA = '4003' and FHASTA = " + TS)));
    }
}
