/*
 * Checks the term-deposit queries, from expiry dates to solicitude liquidation, against one data
 * set that is seeded once in the @BeforeClass method and shared by every test. Each test builds a
 * plain-text request: a header of context lines, then "field", "table", "criterion", "record" and
 * "page" lines. It passes the request and a query class to run, which returns a Detail, or to
 * error, which returns the expected error code or "none". The col and fld helpers flatten the
 * resulting tables and fields into comma-joined text. This lets a single assertEquals compare
 * several values at once, in a fixed order.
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
 * The queries ObtainExpiredDate to VerifyTsolicitudeliquidation on company 2 (accounting date 2024-03-15): term
 * accounts T001 (ANA PEREZ, 10000 at 5.40, matures on the accounting date), T002 (COMERCIAL SA, tax exempt, 500
 * blocked), T003 (ANA PEREZ, matured, 300 pledged); solicitudes 5001 to 5004.
 */
public class QuerySecondHalfTest extends JobTestBase {

    /**
     * Every request starts with this context: company 2, the accounting date the seeded rows are
     * built around, and language ES. The language is why the assertions expect Spanish weekday
     * names and descriptions. Branch 1 and office 1 are the branch and office of the seeded
     * holiday and of all three accounts.
     */
    private static final String H = "company = 2\naccountingDate = 2024-03-15\nlanguage = ES\noriginBranch = 1\n"
        + "originOffice = 1\nchannel = OFI\n";
    /**
     * Extends the header with transaction 05/3010/01. The seeded TITEMDEFINITION rows for this
     * transaction give item 1 the PLAEFE capital and give items 2 and 3 tariffs, so the payment
     * and precancellation queries find a fixed charge and a penalty to compute.
     */
    private static final String PRECANCEL = H + "subsystem = 05\ntransaction = 3010\nversion = 01\n";

    /**
     * Runs once, before any test. All tests therefore read the same rows, and any row a test
     * inserts later stays visible to the tests that run after it.
     */
    @BeforeClass
    public static void data() throws Exception {
        // The whole script is one string, and every #T placeholder is replaced with a far-future
        // timestamp for FHASTA, which marks a row as current. Rows given an earlier FHASTA instead
        // stand for superseded data that the queries are expected to skip. Examples are T001's
        // quota with capital 9999 and the older EUR quote of 0.90/0.95.
        sql((""
            // company 2, branch 1, office 1; accounting date 2024-03-15
            + "INSERT INTO TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE) VALUES (2, 0,"
            + " DATE '2024-03-15'), (2, 1, DATE '2024-03-15');"
            + "INSERT INTO TCURRENCYID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2), ('EUR', 2);"
            + "INSERT INTO TPRODUCTCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
            + " CBASECALCULO, TASAANTICIPADA, CORDENCATEGORIACUOTA) VALUES"
            + " (2, '05', 'PF', '01', #T, '365/360', '0', 'ORD'),"
            + " (2, '05', 'PF', '02', #T, '360/360', '0', 'ORD');"
            // holiday: 2024-02-09 at branch 1, office 1
            + "INSERT INTO TWORKABLEDATE (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, FECHA, FHASTA) VALUES (2, 1, 1,"
            + " DATE '2024-02-09', #T);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOIDENTIFICACION, CTIPOPERSONA, EXONERADOIMPUESTO,"
            + " IDENTIFICACION, NOMBRELEGAL) VALUES"
            + " (100, #T, 'CED', 'NAT', '0', '0911111111', 'ANA PEREZ'),"
            + " (101, #T, 'RUC', 'JUR', '1', '0990000001001', 'COMERCIAL SA'),"
            + " (900, #T, 'CED', 'NAT', '0', '0922222222', 'LUIS OFICIAL');"
            // two active term accounts opened at branch 1 office 1; T001 matures on the accounting date, T002 later
            + "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
            + " CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA,"
            + " CSUCURSAL_APERTURA, COFICINA_APERTURA, FAPERTURA, CUSUARIO_OFICIALCUENTA, CUSUARIO_INGRESO,"
            + " EXONERADOIMPUESTO, NOMBRECUENTA, CTIPOBANCA, CCLASIFICACIONCONTABLE, NIVELSEGURIDAD, CTIPOSEGMENTO,"
            + " CAGRUPACIONCONTABLE, CDESTINOFONDOS) VALUES"
            + " ('T001', 2, #T, '05', 'PF', '01', 'USD', '002', 'NRL', 100, 1, 1, 1, 1, DATE '2023-12-16', 'OFI1',"
            + " 'CAJ1', '0', 'ANA PEREZ', 'PER', 'A', 1, 'S1', 'G1', 'D1'),"
            + " ('T002', 2, #T, '05', 'PF', '01', 'USD', '002', 'NRL', 101, 1, 1, 1, 1, DATE '2024-02-20', 'OFI1',"
            + " 'CAJ2', '1', 'COMERCIAL SA', 'PER', 'A', 1, 'S1', 'G1', 'D1');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CBASECALCULO, CFRECUENCIA_CAPITAL,"
            + " CFRECUENCIA_INTERES, CTIPOCUOTA, DIADEPAGO, FVENCIMIENTO, MONTO, NUMEROCUOASINTERES,"
            + " NUMEROCUOTASCAPITAL, NUMERORENOVACION, PLAZO, RENOVACIONAUTOMATICA, RENOVAINTERESES, TASAEFECTIVA,"
            + " FUSION) VALUES"
            + " ('T001', 2, #T, '365/360', 90, 90, 'VEN', 0, DATE '2024-03-15', 10000.00, 1, 1, 2, 90, '1', '1', 6.00,"
            + " '0'),"
            + " ('T002', 2, #T, '365/360', 180, 180, 'VEN', 0, DATE '2024-08-18', 5000.00, 1, 1, 0, 180, '0', '0',"
            + " 5.00, '0');"
            // quotas: T001 one quota (capital 10000, interest 150, charge 3), T002 one quota (5000, 125, 2.50); an expired T001 row
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA,"
            + " FVENCIMIENTO, CMONEDA, FPAGO, CAPITAL, INTERES, CARGO, NUMERODIASPROVISION, CAPITALREDUCIDO) VALUES"
            + " ('T001', 1, 0, '299912', #T, 2, DATE '2024-03-15', 'USD', NULL, 10000.00, 150.00, 3.00, 90, 10000.00),"
            + " ('T001', 1, 0, '299912', DATE '2024-01-01', 2, DATE '2024-03-15', 'USD', NULL, 9999.00, 999.00, 9.00,"
            + " 90, 9999.00),"
            + " ('T002', 1, 0, '299912', #T, 2, DATE '2024-08-18', 'USD', NULL, 5000.00, 125.00, 2.50, 180, 5000.00);"
            // T003: active, matured before the accounting date
            + "INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
            + " CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA,"
            + " CSUCURSAL_APERTURA, COFICINA_APERTURA, FAPERTURA, CUSUARIO_OFICIALCUENTA, CUSUARIO_INGRESO,"
            + " EXONERADOIMPUESTO, NOMBRECUENTA) VALUES"
            + " ('T003', 2, #T, '05', 'PF', '01', 'USD', '002', 'NRL', 100, 1, 1, 1, 1, DATE '2023-12-02', 'OFI1',"
            + " 'CAJ1', '0', 'ANA PEREZ');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, CPERSONA_COMPANIA, FHASTA, CBASECALCULO, FVENCIMIENTO, MONTO, PLAZO,"
            + " RENOVACIONAUTOMATICA, RENOVAINTERESES, NUMERORENOVACION) VALUES"
            + " ('T003', 2, #T, '365/360', DATE '2024-03-01', 2000.00, 90, '0', '0', 0);"
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA,"
            + " FVENCIMIENTO, CMONEDA, CAPITAL, INTERES, CARGO) VALUES"
            + " ('T003', 1, 0, '299912', #T, 2, DATE '2024-03-01', 'USD', 2000.00, 30.00, 0.60);"
            + "INSERT INTO TPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
            + " DESCRIPCION, SIGLAS) VALUES"
            + " ('ES', 2, '05', 'PF', '01', #T, 'DEPOSITO A PLAZO FIJO', 'DPF');"
            + "INSERT INTO TGRUPOSPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA,"
            + " DESCRIPCION, SIGLAS) VALUES"
            + " ('ES', 2, '05', 'PF', #T, 'PLAZO FIJO', 'PF');"
            + "INSERT INTO VFIXEDTERMACCOUNT (CCUENTA, CPERSONA, CPERSONA_COMPANIA, CSUBSISTEMA, CCONDICIONOPERATIVA,"
            + " CESTATUSCUENTA, CGRUPOPRODUCTO, CPRODUCTO, FVENCIMIENTO) VALUES"
            + " ('T001', 100, 2, '05', 'NRL', '002', 'PF', '01', DATE '2024-03-15'),"
            + " ('T003', 100, 2, '05', 'NRL', '002', 'PF', '01', DATE '2024-03-01'),"
            + " ('T002', 101, 2, '05', 'NRL', '002', 'PF', '01', DATE '2024-08-18');"
            // cash balances (PLAEFE) of the capital quota (subaccount 1)
            + "INSERT INTO TSALDOS (CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, SSUBCUENTA, CATEGORIA, CGRUPOBALANCE,"
            + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, PARTICION, FHASTA, FDESDE, SALDOMONEDACUENTA,"
            + " CTIPOSALDOCATEGORIA) VALUES"
            + " (2, 'T003', 1, 0, 'PLAEFE', '2', 1, 1, 'USD', '299912', #T, DATE '2023-12-02', 2000.00, 'SAL'),"
            + " (2, 'T002', 1, 0, 'PLAEFE', '2', 1, 1, 'USD', '299912', #T, DATE '2024-02-20', 5000.00, 'SAL');"
            + "INSERT INTO TCURRENCYCATCHMENTTERM (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
            + " CTIPOBANCA, CMONEDA, FHASTA, MONTOMINIMO, MONTOMAXIMO, VERSIONCONTROL) VALUES"
            + " (2, '05', 'PF', '01', 'PER', 'USD', #T, 500.00, 1000000.00, 3),"
            + " (2, '05', 'PF', '01', 'PER', 'EUR', #T, 1000.00, 500000.00, 1),"
            + " (2, '05', 'PF', '02', 'PER', 'USD', #T, 100.00, 900.00, 0);"
            + "INSERT INTO TPRODUCTOMONEDA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA,"
            + " CMONEDA, VERSIONCONTROL) VALUES"
            + " (2, '05', 'PF', '01', 'PER', 'USD', 7), (2, '05', 'PF', '01', 'PER', 'EUR', 8), (2, '05', 'PF', '02',"
            + " 'PER', 'USD', 9);"
            + "INSERT INTO TMONEDAS (CIDIOMA, CMONEDA, FHASTA, DESCRIPCION) VALUES"
            + " ('ES', 'EUR', #T, 'EURO');"
            + "INSERT INTO TTIPOSBANCA (CTIPOBANCA, FHASTA, DESCRIPCION) VALUES ('PER', #T, 'PERSONAS');"
            + "INSERT INTO TSUBSISTEMA (CSUBSISTEMA, FHASTA, DESCRIPCION) VALUES ('05', #T, 'PLAZO');"
            // term solicitudes: 5001 (ANA PEREZ) and 5002 (COMERCIAL SA) entered, 5003 approved
            + "INSERT INTO TSOLICITUD (CPERSONA_COMPANIA, CSOLICITUD, SECUENCIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO,"
            + " CPRODUCTO, CMONEDA, CTIPOBANCA, CESTATUSSOLICITUD, CPERSONA_CLIENTE, FSOLICITUD,"
            + " CINDICADOROPERACIONEXENTA) VALUES"
            + " (2, 5001, 1, #T, '05', 'PF', '01', 'USD', 'PER', '001', 100, DATE '2024-03-10', '0'),"
            + " (2, 5002, 1, #T, '05', 'PF', '01', 'USD', 'PER', '001', 101, DATE '2024-03-12', 'A'),"
            + " (2, 5003, 1, #T, '05', 'PF', '01', 'USD', 'PER', '002', 100, DATE '2024-03-13', '0');"
            + "INSERT INTO TSOLICITUDPLAZO (CPERSONA_COMPANIA, CSOLICITUD, SECUENCIA, FHASTA, MONTO, PLAZO) VALUES"
            + " (2, 5001, 1, #T, 3000.00, 90),"
            + " (2, 5002, 1, #T, 8000.00, 400),"
            + " (2, 5003, 1, #T, 1000.00, 30);"
            + "INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, SECUENCIA, CPERSONA, CPERSONA_COMPANIA, FHASTA,"
            + " CRELACIONPRODUCTO) VALUES"
            + " (5001, 1, 100, 2, #T, 'TIT'), (5002, 1, 101, 2, #T, 'TIT'),"
            + " (5003, 1, 100, 2, #T, 'TIT');"
            + "INSERT INTO TSOLICITUDCATEGORIASTASAS (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, CATEGORIA,"
            + " CGRUPOBALANCE, CATEGORIA_CAPITAL, CGRUPOBALANCE_CAPITAL, TASA, FHASTA) VALUES"
            + " (5001, 1, 2, 'IDEPP', '2', 'PLAEFE', '2', 5.25, #T),"
            + " (5002, 1, 2, 'IDEPP', '2', 'PLAEFE', '2', 6.00, #T);"
            // product PF/01 settles a charge (liquidation 1) on opening; solicitude 5001 carries it
            + "INSERT INTO TPRODUCTOLIQUIDACION (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
            + " SLIQUIDACION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES"
            + " (2, '05', 'PF', '01', #T, 1, '1000', '01', 3);"
            + "INSERT INTO TSOLICITUDLIQUIDACION (CPERSONA_COMPANIA, CSOLICITUD, SECUENCIA, FHASTA, SLIQUIDACION,"
            + " DESCUENTO, VALORTARIFARIO) VALUES"
            + " (2, 5001, 1, #T, 1, '0', 15.00);"
            // renewals: solicitude 5001 renews T001 (free, its block at 0.00), 5003 renews T002, which has 500.00 blocked;
            // T003 has 300.00 pledged
            + "INSERT INTO TSOLICITUDRENOVACION (CSOLICITUD, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA,"
            + " MONTOARENOVAR) VALUES"
            + " (5001, 'T001', 2, #T, 10150.00), (5003, 'T002', 2, #T, 5000.00);"
            + "INSERT INTO TSALDOS (CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, SSUBCUENTA, CATEGORIA, CGRUPOBALANCE,"
            + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, PARTICION, FHASTA, SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA) VALUES"
            + " (2, 'T001', 0, 0, 'PLABLQ', '4', 1, 1, 'USD', '299912', #T, 0.00, 'SAL'),"
            + " (2, 'T002', 0, 0, 'PLABLQ', '4', 1, 1, 'USD', '299912', #T, 500.00, 'SAL'),"
            + " (2, 'T003', 0, 0, 'PLAPIG', '4', 1, 1, 'USD', '299912', #T, 300.00, 'SAL');"
            // exchange quotes (local currency USD) and a cash exchange transaction whose cash is the origin
            + "INSERT INTO TCOTIZACIONMONEDAS (CPERSONA_COMPANIA, CTIPOCAMBIO, CMONEDA, COMPRA, VENTA, FHASTA) VALUES"
            + " (2, 'OFI', 'EUR', 1.050000, 1.100000, #T),"
            + " (2, 'OFI', 'EUR', 0.900000, 0.950000, DATE '2023-01-01');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
            + " ORIGENDESTINO) VALUES ('04', '6010', '01', 'O'), ('04', '6011', '01', 'D');"
            // holders
            + "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, CRELACIONPRODUCTO,"
            + " PARTICIPACION, PRIORIDAD, TITULARIDAD, NUMERODIRECCION) VALUES"
            + " ('T001', 100, 2, #T, 'TIT', 100, 1, 'IND', 1),"
            + " ('T002', 101, 2, #T, 'TIT', 100, 1, 'IND', 1),"
            + " ('T003', 100, 2, #T, 'TIT', 100, 1, 'IND', 1);"
            // tax rules: exempt persons and accounts count, terms of 365 days or more are not taxed
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO,"
            + " VALORTEXTO) VALUES"
            + " (2, 'VALIDATEPERSON', #T, 1, NULL),"
            + " (2, 'VALIDATEACCOUNT', #T, 1, NULL),"
            + " (2, 'VALIDATETERM', #T, 1, NULL),"
            + " (2, 'VALIDATEDAYSTERM', #T, 365, NULL);"
            // the income tax: event PAYMENTAX (and OBTAIN_TAX_PERCENT) of subsystem 05 is item 7 of transaction 05/3050/01, 2% of the interest
            + "INSERT INTO TSUBSISTEMAEVENTOSID (CSUBSISTEMA, CEVENTO, CPERSONA_COMPANIA, FHASTA,"
            + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES"
            + " ('05', 'PAYMENTAX', 2, #T, '05', '3050', '01', 7),"
            + " ('05', 'OBTAIN_TAX_PERCENT', 2, #T, '05', '3050', '01', 7);"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO,"
            + " PORCENTAJE, VALORFIJO) VALUES (2, '05', '3050', '01', 7, 2.0000, 0);"
            + "INSERT INTO TSALDOS (CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, SSUBCUENTA, CATEGORIA, CGRUPOBALANCE,"
            + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, PARTICION, FHASTA, FDESDE, FINICIO, FVENCIMIENTO,"
            + " SALDOMONEDACUENTA, CAPITALREDUCIDO, PRINCIPAL, CTIPOSALDOCATEGORIA) VALUES"
            + " (2, 'T001', 1, 0, 'PLAEFE', '2', 1, 1, 'USD', '299912', #T, DATE '2023-12-16', DATE '2023-12-16',"
            + " DATE '2024-03-15', 10000.00, 10000.00, '1', 'SAL');"
            // T001's interest accrual (IDEPP): 1.50 a day from opening, i.e. 135.00 at the accounting date
            + "INSERT INTO TSALDOS (CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, SSUBCUENTA, CATEGORIA, CGRUPOBALANCE,"
            + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, PARTICION, FHASTA, FDESDE, FINICIO, FVENCIMIENTO,"
            + " SALDOMONEDACUENTA, PROVISIONDIA, CTIPOSALDOCATEGORIA) VALUES"
            + " (2, 'T001', 1, 0, 'IDEPP', '2', 1, 1, 'USD', '299912', #T, DATE '2023-12-16', DATE '2023-12-16',"
            + " DATE '2024-03-15', 0, 1.50, 'ACC');"
            + "UPDATE TSALDOS SET MONTODESCARGAPROVISION = 0 WHERE CATEGORIA = 'IDEPP';"
            + "INSERT INTO TQUOTACATEGORYORDER (CPERSONA_COMPANIA, CSUBSISTEMA, CORDENCATEGORIACUOTA, CATEGORIA,"
            + " CGRUPOBALANCE, FHASTA, ORDEN) VALUES"
            + " (2, '05', 'ORD', 'PLAEFE', '2', #T, 1), (2, '05', 'ORD', 'IDEPP', '2', #T, 2);"
            // precancellation transaction 05/3010/01: item 2 (charge) and item 3 (penalty) have tariffs under the tax event's transaction
            + "INSERT INTO TITEMDEFINITION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA,"
            + " CGRUPOBALANCE, DEBITOCREDITO, TIENETARIFARIO) VALUES"
            + " ('05', '3010', '01', 1, 'PLAEFE', '2', 'D', '0'), ('05', '3010', '01', 2, 'CARGO', '5', 'C', '1'),"
            + " ('05', '3010', '01', 3, 'MULTA', '5', 'C', '1');"
            + "INSERT INTO TTARIFAS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO,"
            + " PORCENTAJE, VALORFIJO) VALUES"
            + " (2, '05', '3050', '01', 2, 0, 5.00), (2, '05', '3050', '01', 3, 1.0000, 0);"
            // rate tariffs: term PF/01 up to 180 days is TBP - 2.00; the view product of juridical persons (AH/10) is TBP % 0.25
            + "INSERT INTO TREFERENTIALRATES (CPERSONA_COMPANIA, CTASAREFERENCIAL, CMONEDA, TASA) VALUES (2, 'TBP',"
            + " 'USD', 5.40);"
            + "INSERT INTO TPRODUCTRATETARIFF (CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CSUBSISTEMA, CMONEDA,"
            + " CATEGORIA, CGRUPOBALANCE, MONTOMINIMO, MONTOMAXIMO, PLAZOMINIMO, PLAZOMAXIMO, CTASAREFERENCIAL,"
            + " RELACIONMATEMATICA, MARGEN) VALUES"
            + " (2, 'PF', '01', '05', 'USD', 'IDEPP', '2', 0, 999999999, 31, 180, 'TBP', '-', 2.00),"
            + " (2, 'PF', '01', '05', 'USD', 'IDEPP', '2', 0, 999999999, 181, 720, 'TBP', '+', 0.50),"
            + " (2, 'AH', '10', '04', 'USD', 'INTPAS', '2', 0, 999999999, 1, 30, 'TBP', '%', 0.25);"
            + "INSERT INTO TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA,"
            + " VALORTEXTO) VALUES (2, 'VALORGRUPOPRODUCTO_J', #T, 'AH,10');"
            // catalogs the renewal request describes
            + "INSERT INTO TCLASIFICACIONCONTABLE (CSUBSISTEMA, CIDIOMA, CCLASIFICACIONCONTABLE, FHASTA,"
            + " DESCRIPCION) VALUES ('05', 'ES', 'A', #T, 'NORMAL');"
            + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OFI1', #T, 900);"
            + "INSERT INTO TFRECUENCIAS (CFRECUENCIA, CIDIOMA, FHASTA, DESCRIPCION) VALUES (90, 'ES', #T,"
            + " 'TRIMESTRAL'), (180, 'ES', #T, 'SEMESTRAL');"
            + "INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (90, 90), (180, 180);"
            + "INSERT INTO TTIPOSCUOTA (CIDIOMA, CTIPOCUOTA, FHASTA, DESCRIPCION) VALUES ('ES', 'VEN', #T,"
            + " 'AL VENCIMIENTO');"
            + "INSERT INTO TRELACIONPRODUCTO (CIDIOMA, CRELACIONPRODUCTO, FHASTA, DESCRIPCION) VALUES ('ES', 'TIT',"
            + " #T, 'TITULAR');"
            + "INSERT INTO TSIGNATORYACCOUNT (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA,"
            + " NUMEROFIRMA) VALUES ('T001', 100, 2, #T, 1);"
            + "INSERT INTO TCUENTADOCUMENTOS (CCUENTA, CPERSONA_COMPANIA, CTIPODOCUMENTOPRODUCTO, FHASTA,"
            + " NUMERODOCUMENTO, MONTO) VALUES ('T001', 2, 'CDS', #T, 'CDS-0001', 10000.00);"
            // T001: an interest quota (subaccount 0) paid on 2024-01-15
            + "INSERT INTO TCUENTACUOTAS (CCUENTA, SUBCUENTA, SSUBCUENTA, FPARTICION, FHASTA, CPERSONA_COMPANIA,"
            + " FVENCIMIENTO, CMONEDA, FPAGO, CAPITAL, INTERES, CARGO, CAPITALREDUCIDO) VALUES"
            + " ('T001', 0, 0, '299912', #T, 2, DATE '2024-01-15', 'USD', DATE '2024-01-15', 0, 40.00, 0, 10000.00);"
            // T003 already has a renewal request: solicitude 5004
            + "INSERT INTO TSOLICITUDCUENTASARENOVAR (CSOLICITUD, SECUENCIA, SSOLICITUDREPROGRAMADO, FHASTA, CCUENTA,"
            + " VALORREPROGRAMADO) VALUES (5004, 1, 1, #T, 'T003', 2030.00);"
            + "INSERT INTO TSOLICITUD (CPERSONA_COMPANIA, CSOLICITUD, SECUENCIA, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO,"
            + " CPRODUCTO, CMONEDA, CESTATUSSOLICITUD, CPERSONA_CLIENTE, FSOLICITUD) VALUES"
            + " (2, 5004, 1, #T, '05', 'PF', '01', 'USD', '001', 100, DATE '2024-03-14');"
            + "INSERT INTO TSOLICITUDPLAZO (CPERSONA_COMPANIA, CSOLICITUD, SECUENCIA, FHASTA, MONTO, PLAZO) VALUES (2,"
            + " 5004, 1, #T, 2030.00, 180);"
            + "INSERT INTO TSOLICITUDRENOVACION (CSOLICITUD, CCUENTA_RENOVAR, CPERSONA_COMPANIA, FHASTA,"
            + " MONTOARENOVAR) VALUES (5004, 'T003', 2, #T, 2030.00);"
            ).replace("#T", "TIMESTAMP '2999-12-31 00:00:00'"));
    }

    /**
     * The holiday row exists only for branch 1, office 1, the origin in H. The date lands on that
     * holiday and is moved forward, which lengthens the term from 30 to 33 days.
     */
    @Test
    public void expiredDateFallingOnAHolidayMovesToTheNextWorkingDay() throws Exception {
        // 2024-01-10 + 30 days is Friday 2024-02-09, a holiday: Monday 2024-02-12, 33 days
        Detail d = run(ObtainExpiredDate.class, H + "table T1 t1\ncriterion PARAMETRO2 = 2024-01-10\ncriterion PARAMETRO3 = 30\n"
            + "criterion PARAMETRO4 = 0\ncriterion PARAMETRO7 = PF\ncriterion PARAMETRO8 = 01\nrecord\nPARAMETRO5 =\nPARAMETRO6 =\n");
        // Reads four outputs of the single record: the date in day-month-year form, the weekday in
        // the request language, PARAMETRO9, and the day count PARAMETRO12. PARAMETRO9 is 1 here,
        // where the date was moved, and 0 in the next test, where it was not.
        assertEquals("12-02-2024,LUNES,1,33", col(d, "t1", "PARAMETRO5") + "," + col(d, "t1", "PARAMETRO6") + ","
            + col(d, "t1", "PARAMETRO9") + "," + col(d, "t1", "PARAMETRO12"));
    }

    /**
     * Product 02 is seeded with the 360/360 calculation base, while product 01 uses 365/360. The
     * same start date with 45 days and a pay day of 20 therefore resolves by months and then by
     * the pay day.
     */
    @Test
    public void expiredDateOnA360BaseCountsMonthsAndTakesThePayDay() throws Exception {
        // 45 days are a month and 15 days (2024-02-25); pay day 20 gives Tuesday 2024-02-20, not moved
        Detail d = run(ObtainExpiredDate.class, H + "table T1 t1\ncriterion PARAMETRO2 = 2024-01-10\ncriterion PARAMETRO3 = 45\n"
            + "criterion PARAMETRO4 = 20\ncriterion PARAMETRO7 = PF\ncriterion PARAMETRO8 = 02\nrecord\nPARAMETRO5 =\nPARAMETRO6 =\n");
        // PARAMETRO9 is 0 because the resulting date is a working day, so no shift to a later day
        // takes place.
        assertEquals("20-02-2024,MARTES,0", col(d, "t1", "PARAMETRO5") + "," + col(d, "t1", "PARAMETRO6") + ","
            + col(d, "t1", "PARAMETRO9"));
    }

    /**
     * T001's maturity date equals the accounting date, while T002 matures months later. Only the
     * account in the first case is rejected.
     */
    @Test
    public void anAccountCannotBeChangedOnItsMaturityDate() throws Exception {
        // Expects DPL123 for T001, the account maturing on the accounting date.
        assertEquals("DPL123", error(ValidateExpiredDate.class, H + "field CCUENTA = T001\n"));
        // Expects "none" for T002, which is a plain acceptance with no error code.
        assertEquals("none", error(ValidateExpiredDate.class, H + "field CCUENTA = T002\n"));
    }

    /**
     * Shared criteria for the renewal listings: subsystem 05, active status 002, currency USD, and
     * branch and office 1 as fields. The empty criteria are left open. Each test appends its own
     * CCUENTA criterion, and sometimes an officer.
     */
    private static final String RENEW = H + "field COFICINA = 1\nfield CSUCURSAL = 1\ntable TCONSULTAREPORTEPARAMETROS\n"
        + "criterion CSUBSISTEMA = 05\ncriterion CESTATUSCUENTA = 002\ncriterion FAPERTURA =\ncriterion CMONEDA = USD\n"
        + "criterion IDENTIFICACION =\ncriterion NOMBRELEGAL =\ncriterion CAPITAL =\n";

    /**
     * Of the three accounts, only T001 matures exactly on the accounting date. T003 matured
     * earlier and T002 matures later, so the listing holds a single record.
     */
    @Test
    public void renewOperationsListTheAccountsMaturingOnTheAccountingDateWithTheirCurrentQuotas() throws Exception {
        // T001's current quotas only (capital 10000, interest 150 + 40, charge 3), not its expired row
        Detail d = run(ObtainRenewOperations.class, RENEW + "criterion CCUENTA =\n");
        // Worked totals for T001: interest 190.00 is 150.00 from the capital quota plus 40.00 from
        // the paid interest quota. The IMPUESTO column carries the 3.00 charge. TOTAL is 10000.00
        // + 190.00 + 3.00 = 10193.00.
        assertEquals("T001,10000.00,190.00,3.00,10193.00,ACTIVA", col(d, "TCONSULTAREPORTEPARAMETROS", "CCUENTA") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "CAPITAL") + "," + col(d, "TCONSULTAREPORTEPARAMETROS", "INTERES") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "IMPUESTO") + "," + col(d, "TCONSULTAREPORTEPARAMETROS", "TOTAL") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "DESTATUSCUENTA"));
        // The summary field TOTAL equals the record's TOTAL because the listing has only one
        // record.
        assertEquals("10193.00", fld(d, "TOTAL"));
        // OFI1 is T001's account officer, so adding the officer criterion still finds it.
        d = run(ObtainRenewOperations.class, RENEW + "criterion CCUENTA =\ncriterion OFICIAL = OFI1\n");
        assertEquals("T001", col(d, "TCONSULTAREPORTEPARAMETROS", "CCUENTA"));
    }

    /**
     * Unlike the previous listing, this one takes every matured account: T003 (matured earlier)
     * and T001 (maturing on the accounting date). T002 has not matured and is left out.
     */
    @Test
    public void expiredRenewOperationsTakeEveryMaturedAccountInMaturityOrderAndPage() throws Exception {
        // T% is passed as the account criterion so that every seeded account code can match; the
        // query is expected to treat it as a pattern.
        Detail d = run(ObtainRenewOperationsExpired.class, RENEW + "criterion CCUENTA = T%\n");
        // T003 matured first, so it is listed before T001.
        assertEquals("T003,T001", col(d, "TCONSULTAREPORTEPARAMETROS", "CCUENTA"));
        // Worked totals: capital 2000.00 + 10000.00 = 12000.00. The overall total adds T003's
        // 2000.00 + 30.00 + 0.60 = 2030.60 to T001's 10193.00, giving 12223.60.
        assertEquals("12000.00,12223.60", fld(d, "TOTALCAPITAL") + "," + fld(d, "TOTAL"));
        // Page 2 with one record a page holds the second account in maturity order.
        d = run(ObtainRenewOperationsExpired.class, RENEW + "criterion CCUENTA = T%\npage 2 1\n");
        // Expects T001 alone, the second account of the two.
        assertEquals("T001", col(d, "TCONSULTAREPORTEPARAMETROS", "CCUENTA"));
    }

    /**
     * Person 100 holds T001 and T003 but not T002.
     */
    @Test
    public void termProductsOfAPersonCarryTheirCashBalanceAndProduct() throws Exception {
        // The paging-state fields start at 0 and are returned updated, so COUNTTERMRECORDS ends up
        // as the number of records found.
        Detail d = run(ObtainTermProductByPerson.class, H + "field CODIGOPERSONA = 100\nfield COUNTTERMRECORDS = 0\n"
            + "field LASTCOUNTTERM = 0\nfield LASTPAGE = 0\ntable TPRODUCTOSCLIENTE\n");
        // SEFECTIVO comes from each account's PLAEFE cash balance on subaccount 1: 10000.00 for
        // T001 and 2000.00 for T003. DPRODUCTO is the ES description of product PF/01. The count
        // is 2, one per account.
        assertEquals("T001,T003|10000.00,2000.00|DEPOSITO A PLAZO FIJO,DEPOSITO A PLAZO FIJO|2", col(d, "TPRODUCTOSCLIENTE",
            "CCUENTA") + "|" + col(d, "TPRODUCTOSCLIENTE", "SEFECTIVO") + "|" + col(d, "TPRODUCTOSCLIENTE", "DPRODUCTO")
            + "|" + fld(d, "COUNTTERMRECORDS"));
    }

    /**
     * Sends the request once with no paging fields at all, and then twice more with a page size of
     * one record.
     */
    @Test
    public void termProductsOfAPersonArePagedWithOrWithoutPagingState() throws Exception {
        // With no paging-state fields and no page line, both of person 100's accounts come back.
        Detail d = run(ObtainTermProductByPerson.class, H + "field CODIGOPERSONA = 100\ntable TPRODUCTOSCLIENTE\n");
        // Expects both accounts, T001 and T003, in one result.
        assertEquals("T001,T003", col(d, "TPRODUCTOSCLIENTE", "CCUENTA"));
        // one record a page: the first page has more, the next one goes on from the count
        d = run(ObtainTermProductByPerson.class, H + "field CODIGOPERSONA = 100\ntable TPRODUCTOSCLIENTE\npage 1 1\n");
        // getHasMorePages returns "1" when a further page exists: with one record per page, T003
        // is still to come.
        assertEquals("T001 1", col(d, "TPRODUCTOSCLIENTE", "CCUENTA") + " " + d.findTableByName("TPRODUCTOSCLIENTE").getHasMorePages());
        // Asking for page 2 sends the state the first page returned: one record counted so far on
        // page 1.
        d = run(ObtainTermProductByPerson.class, H + "field CODIGOPERSONA = 100\nfield COUNTTERMRECORDS = 1\nfield LASTCOUNTTERM = 1\n"
            + "field LASTPAGE = 1\ntable TPRODUCTOSCLIENTE\npage 2 1\n");
        // Expects T003 alone, continuing after the first page's T001.
        assertEquals("T003", col(d, "TPRODUCTOSCLIENTE", "CCUENTA"));
    }

    /**
     * Filters the currency setup by subsystem 05, group PF and product 01. This drops the PF/02
     * row, whose limits are 100.00 to 900.00.
     */
    private static final String CURRENCIES = H + "table TMONEDACAPTACIONESPLAZO\ncriterion CSUBSISTEMA = 05\n"
        + "criterion CGRUPOPRODUCTO = PF\ncriterion CPRODUCTO = 01\n";

    /**
     * The same product setup feeds two tables. TMONEDACAPTACIONESPLAZO is built from the
     * catchment-term currency rows, and the aliased TPRODUCTOMONEDA table from the
     * product-currency rows.
     */
    @Test
    public void productCurrenciesFillBothTablesFromTheProductSetup() throws Exception {
        // The second table is requested under the alias tproductomoneda1, and col looks tables up
        // by alias.
        Detail d = run(ObtainProductsCurrency.class, CURRENCIES + "table TPRODUCTOMONEDA tproductomoneda1\n");
        // Currencies come back in code order, EUR before USD. Each carries its minimum amount and
        // VERSIONCONTROL from TCURRENCYCATCHMENTTERM: 1 for EUR and 3 for USD.
        assertEquals("EUR,USD|1000.00,500.00|1,3", col(d, "TMONEDACAPTACIONESPLAZO", "CMONEDA") + "|"
            + col(d, "TMONEDACAPTACIONESPLAZO", "MONTOMINIMO") + "|" + col(d, "TMONEDACAPTACIONESPLAZO", "VERSIONCONTROL"));
        // This table takes VERSIONCONTROL from TPRODUCTOMONEDA instead: 8 for EUR and 7 for USD.
        // It also fills joined columns, named table+column, with the currency and banking-type
        // descriptions.
        assertEquals("EURO,DOLAR|PERSONAS,PERSONAS|8,7", col(d, "tproductomoneda1", "TMONEDAS+DESCRIPCION") + "|"
            + col(d, "tproductomoneda1", "TTIPOSBANCA+DESCRIPCION") + "|" + col(d, "tproductomoneda1", "VERSIONCONTROL"));
        // "0" means everything fitted on one page.
        assertEquals("0", d.findTableByAlias("TMONEDACAPTACIONESPLAZO").getHasMorePages());
        // A page size of one leaves room for the first currency only.
        d = run(ObtainProductsCurrency.class, CURRENCIES + "page 1 1\ntable TPRODUCTOMONEDA tproductomoneda1\n");
        // Expects EUR alone, with "1" because USD is still to come.
        assertEquals("EUR,1", col(d, "TMONEDACAPTACIONESPLAZO", "CMONEDA") + ","
            + d.findTableByAlias("TMONEDACAPTACIONESPLAZO").getHasMorePages());
    }

    /**
     * The filter keeps entered solicitudes (status 001) of subsystem 05 with sequence 1. The blank
     * criteria leave the number and the product codes open.
     */
    private static final String SOLICITUDES = H + "table VSOLICITUDES\ncriterion CESTATUSSOLICITUD = 001\n"
        + "criterion TSOLICITUD+SECUENCIA = 1\ncriterion CSUBSISTEMA = 05\ncriterion CSOLICITUD =\n"
        + "criterion SIGLAS_GRUPOPRODUCTO =\ncriterion SIGLAS_PRODUCTO =\n";

    /**
     * 5001 and 5002 are entered, while 5003 is approved (002) and so falls outside the status
     * criterion.
     */
    @Test
    public void solicitudeListShowsTheEnteredSolicitudesNewestFirst() throws Exception {
        // A blank name criterion leaves the holder name unfiltered.
        Detail d = run(SolicitudeList.class, SOLICITUDES + "criterion NOMBRELEGAL =\n");
        // Newest first by solicitude date, 5002 before 5001. MONTO comes from TSOLICITUDPLAZO,
        // TASA from the IDEPP rate row of each solicitude, and SIGLAS_PRODUCTO from the product's
        // DPF abbreviation.
        assertEquals("5002,5001|COMERCIAL SA,ANA PEREZ|8000.00,3000.00|6.00,5.25|DPF,DPF", col(d, "VSOLICITUDES", "CSOLICITUD")
            + "|" + col(d, "VSOLICITUDES", "NOMBRELEGAL") + "|" + col(d, "VSOLICITUDES", "MONTO") + "|"
            + col(d, "VSOLICITUDES", "TASA") + "|" + col(d, "VSOLICITUDES", "SIGLAS_PRODUCTO"));
        // A partial name is enough to select ANA PEREZ.
        d = run(SolicitudeList.class, SOLICITUDES + "criterion NOMBRELEGAL = ANA\n");
        // COMERCIAL SA's 5002 drops out, leaving 5001.
        assertEquals("5001", col(d, "VSOLICITUDES", "CSOLICITUD"));
    }

    /**
     * Three cases: a solicitude with a liquidation row, a number that does not exist, and an
     * existing solicitude with no liquidation row. The last one is also in approved status.
     */
    @Test
    public void solicitudeLiquidationIsCheckedOnAnExistingSolicitude() throws Exception {
        // 5001 carries liquidation 1, which matches the product's settlement definition, so no
        // error is expected.
        assertEquals("none", error(VerifyTsolicitudeliquidation.class, H + "field CSOLICITUD = 5001\n"));
        // 5009 was never inserted, so the lookup of the solicitude itself fails.
        assertEquals("DPL029", error(VerifyTsolicitudeliquidation.class, H + "field CSOLICITUD = 5009\n"));
        // 5003 exists but has no TSOLICITUDLIQUIDACION row.
        assertEquals("DPL062", error(VerifyTsolicitudeliquidation.class, H + "field CSOLICITUD = 5003\n"));
    }

    /**
     * The solicitude is followed to the account it renews, and that account's PLABLQ blocked
     * balance is checked.
     */
    @Test
    public void theAccountToRenewMustHaveNothingBlocked() throws Exception {
        // 5001 renews T001, whose blocked balance row exists but holds 0.00, which counts as
        // nothing blocked.
        assertEquals("none", error(VerifyBlockedandPawned.class, H + "field CSOLICITUD = 5001\n"));
        // 5003 renews T002, which has 500.00 blocked.
        assertEquals("DPL063", error(VerifyBlockedandPawned.class, H + "field CSOLICITUD = 5003\n"));
    }

    /**
     * Here the account is given directly, and the pledged balance (PLAPIG) is checked as well as
     * the blocked one.
     */
    @Test
    public void theAccountToCedeMustHaveNothingBlockedNorPledged() throws Exception {
        // T001 passes. T002 fails with the blocked code DPL063, the same one the renewal check
        // uses. T003 carries no blocked row, but its 300.00 pledged balance yields DPL074.
        assertEquals("none,DPL063,DPL074", error(VerifyBlockedAndPawnedCesion.class, H + "field CCUENTA = T001\n") + ","
            + error(VerifyBlockedAndPawnedCesion.class, H + "field CCUENTA = T002\n") + ","
            + error(VerifyBlockedAndPawnedCesion.class, H + "field CCUENTA = T003\n"));
    }

    /**
     * The percent is the PAYMENTAX/OBTAIN_TAX_PERCENT item-7 tariff of 2.0000 expressed as a
     * fraction, 0.02. It drops to 0 in the exempt cases.
     */
    @Test
    public void taxPercentIsTheTariffUnlessTheAccountOrTheTermIsExempt() throws Exception {
        // The tax tariff lives under transaction 3050, while the request names 2000. The query
        // therefore reaches the tariff through the subsystem event rows, not through the request's
        // own transaction.
        String tax = H + "subsystem = 05\ntransaction = 2000\nversion = 01\n";
        // T002's holder is exempt; solicitude 5002's term (400 days) reaches VALIDATEDAYSTERM
        assertEquals("0.02,0,0.02,0", fld(run(ObtainTaxPercent.class, tax + "field CCUENTA = T001\n"), "PORCENTAJE") + ","
            + fld(run(ObtainTaxPercent.class, tax + "field CCUENTA = T002\n"), "PORCENTAJE") + ","
            + fld(run(ObtainTaxPercent.class, tax + "field CSOLICITUD = 5001\n"), "PORCENTAJE") + ","
            + fld(run(ObtainTaxPercent.class, tax + "field CSOLICITUD = 5002\n"), "PORCENTAJE"));
    }

    /**
     * Each record supplies its own account and interest, and the query writes a tax amount into
     * that record's PORCENTAJE.
     */
    @Test
    public void multipleTaxPercentPutsTheTaxOfEachRecordsInterest() throws Exception {
        // The two records differ in exemption: T001's holder pays tax, while T002's holder and
        // account are exempt.
        Detail d = run(ObtainMultipleTaxPercent.class, H + "subsystem = 05\ntransaction = 2000\nversion = 01\n"
            + "table TCONSULTAREPORTEPARAMETROS\nrecord\nCCUENTA = T001\nINTERES = 150.00\nrecord\nCCUENTA = T002\n"
            + "INTERES = 125.00\n");
        // Worked: 2% of T001's 150.00 is 3.00, and T002 is exempt, so its tax is 0.
        assertEquals("3.00,0", col(d, "TCONSULTAREPORTEPARAMETROS", "PORCENTAJE"));
    }

    /**
     * One account is checked twice: first as seeded, then after a retention voucher is added for
     * its interest subaccount. Two failing requests follow, one without an account and one with an
     * account that does not exist.
     */
    @Test
    public void paymentGivesCapitalInterestChargesAndTheTaxOfPaidQuotasWithoutVoucher() throws Exception {
        // TABLA2 is the output table the payment is written into.
        String request = PRECANCEL + "field CCUENTA = T001\ntable TABLA2\n";
        // interest 90 days at 1.50; charge 5.00, penalty 1% of capital; tax 2% of 135 and of the paid quota's 40
        assertEquals("10000.00,135.00,5.00,100.00,10030.00,2.70,0.80", col(run(ObtainPayment.class, request), "TABLA2",
            "PARAMETRO1,PARAMETRO2,PARAMETRO3,PARAMETRO4,PARAMETRO5,PARAMETRO6,PARAMETRO50"));
        // Registers a retention voucher for T001's interest subaccount 0. The row is inserted
        // inside this test, after the first check.
        sql("INSERT INTO TCUENTACOMPROBANTERETENCION (CCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, SUBCUENTA) VALUES"
            + " ('T001', 100, 2, TIMESTAMP '2999-12-31 00:00:00', 0)");
        // With the voucher present, the tax on the already paid quota's 40.00 is no longer due, so
        // PARAMETRO50 is 0.
        assertEquals("0", col(run(ObtainPayment.class, request), "TABLA2", "PARAMETRO50"));
        // Without an account only the error family is asserted, through the first three characters
        // of the code.
        assertEquals("DPL", error(ObtainPayment.class, PRECANCEL + "table TABLA2\n").substring(0, 3));
        // T009 was never seeded, so the account lookup fails.
        assertEquals("DPL025", error(ObtainPayment.class, PRECANCEL + "field CCUENTA = T009\ntable TABLA2\n"));
    }

    /**
     * The assertion also checks DIASTRANSCURRIDOS1 and DIASTRANSCURRIDOS2. They come back as
     * decimal text ("60.0", "90.0"), and VALORSUGERIDO comes back empty when no suggested rate is
     * sent.
     */
    @Test
    public void precancelationChangesGiveTheTaxesAndTheDaysElapsed() throws Exception {
        // Sends only the account, with no suggested rate.
        Detail d = run(ObtainPrecancelationChanges.class, PRECANCEL + "field CCUENTA = T001\n");
        // 2% of the interest 135 and of the paid 40; 60 days since the paid quota, 90 since opening
        assertEquals("2.70,0.80,60.0,90.0,", new BigDecimal(fld(d, "IMPUESTOAPAGAR")).setScale(2, 4) + ","
            + new BigDecimal(fld(d, "IMPUESTONOPAGADO")).setScale(2, 4) + "," + fld(d, "DIASTRANSCURRIDOS1") + ","
            + fld(d, "DIASTRANSCURRIDOS2") + "," + fld(d, "VALORSUGERIDO"));
        // T009 was never seeded, so the account lookup fails.
        assertEquals("DPL025", error(ObtainPrecancelationChanges.class, PRECANCEL + "field CCUENTA = T009\n"));
    }

    /**
     * Adds a suggested rate as a fraction, 0.05, and only the tax on the suggested interest is
     * checked.
     */
    @Test
    public void precancelationChangesTaxTheSuggestedInterestAtTheTariffPercent() throws Exception {
        // 10000 at a suggested 0.05 for 90 days gives 450.00 of interest; 2% of it is 9.00
        Detail d = run(ObtainPrecancelationChanges.class, PRECANCEL + "field CCUENTA = T001\nfield TASASUGERIDA = 0.05\n");
        // Scale 2 with rounding mode 4 (BigDecimal.ROUND_HALF_UP) makes the comparison independent
        // of how many decimals the field carries.
        assertEquals("9.00", new BigDecimal(fld(d, "IMPUESTOSUGERIDO")).setScale(2, 4).toPlainString());
    }

    /**
     * Shared criteria: account T001, 90 days, current rate 5.40 and provisioned interest 135.00.
     * Each test appends the new rate as PARAMETRO1, and the empty record receives the results.
     */
    private static final String INTEREST = PRECANCEL + "table T1 t1\ncriterion PARAMETRO2 = T001\ncriterion PARAMETRO3 = 90\n"
        + "criterion PARAMETRO10 = 5.40\ncriterion PARAMETRO15 = 135.00\nrecord\nPARAMETRO4 =\nPARAMETRO5 =\n";

    /**
     * PARAMETRO4 is the recomputed interest, PARAMETRO11 the part of the provision that is given
     * back, and PARAMETRO5 the tax on the new interest.
     */
    @Test
    public void interestForPrecancelationIsRecomputedAtTheNewRate() throws Exception {
        // 10000 at 3.60 on 360 days is 1.00 a day: 90.00, 45.00 below the 135.00 provisioned, tax 1.80
        Detail d = run(ObtainInterestForPrecancelation.class, INTEREST + "criterion PARAMETRO1 = 3.60\n");
        // The tax 1.80 is 2% of 90.00.
        assertEquals("90.00,45.00,1.80", col(d, "t1", "PARAMETRO4") + "," + col(d, "t1", "PARAMETRO11") + ","
            + col(d, "t1", "PARAMETRO5"));
        // Repeats the query at the account's current rate.
        d = run(ObtainInterestForPrecancelation.class, INTEREST + "criterion PARAMETRO1 = 5.40\n");
        // Worked: 10000 × 5.40% × 90 / 360 = 135.00 equals the provision, so nothing is given
        // back, and the tax is 2% of 135.00 = 2.70.
        assertEquals("135.00,0,2.70", col(d, "t1", "PARAMETRO4") + "," + col(d, "t1", "PARAMETRO11") + ","
            + col(d, "t1", "PARAMETRO5"));
    }

    /**
     * T001 has run 90 days, which falls in the PF/01 tariff band of 31 to 180 days: TBP minus
     * 2.00.
     */
    @Test
    public void precancelationRateComesFromTheTermTariffForTheDaysElapsed() throws Exception {
        // 90 days: TBP 5.40 - 2.00 = 3.40, 85.00 of interest instead of 135.00
        Detail d = run(ObtainPrecancelationRate.class, H + "field CCUENTA = T001\ntable TCONSULTAREPORTEPARAMETROS\nrecord\n"
            + "PARAMETRO1 = 10000.00\nPARAMETRO2:N = 135.00\nPARAMETRO5:N = 10135.00\n");
        // PARAMETRO6 is the new rate. PARAMETRO7 is 135.00 - 85.00 = 50.00 of interest removed,
        // and PARAMETRO5 is the total reduced by it: 10135.00 - 50.00 = 10085.00.
        assertEquals("3.40,50.00,10085.00", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO6") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO7") + "," + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO5"));
    }

    /**
     * Under 31 days no PF/01 band applies. The VALORGRUPOPRODUCTO_J parameter names the AH/10
     * product for juridical persons, and that product's 1-to-30-day band multiplies TBP by 0.25.
     */
    @Test
    public void precancelationRateWithinThirtyDaysIsTheViewProductsRateOfThePersonType() throws Exception {
        // T002, opened 24 days ago by a juridical person: product AH/10, TBP 5.40 times 0.25
        Detail d = run(ObtainPrecancelationRate.class, H + "field CCUENTA = T002\ntable TCONSULTAREPORTEPARAMETROS\nrecord\n"
            + "PARAMETRO1 = 5000.00\nPARAMETRO2:N = 20.00\nPARAMETRO5:N = 5020.00\n");
        // Worked: 5.40 × 0.25 = 1.3500, shown at four decimals. The whole 20.00 of interest sent
        // in is removed, leaving the total at 5020.00 - 20.00 = 5000.00.
        assertEquals("1.3500,20.00,5000.00", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO6") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO7") + "," + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO5"));
    }

    /**
     * Asks for a new solicitude number, with the solicitude left blank, and declares the four
     * solicitude tables the renewal request fills. Each test appends the account.
     */
    private static final String RENEWAL = H + "field GENERANUMEROSOLICITUD = 1\nfield CSOLICITUD =\ntable TSOLICITUD\n"
        + "criterion CSOLICITUD =\ntable TSOLICITUDPLAZO\ncriterion CSOLICITUD =\ntable TSOLICITUDPERSONAS\n"
        + "table TSOLICITUDRENOVACION\ncriterion CSOLICITUD =\n";

    /**
     * Builds a renewal request for T001, which has no stored renewal request yet.
     */
    @Test
    public void renovationCertificatesBuildTheRenewalRequestFromTheAccount() throws Exception {
        // Sends only the account to renew.
        Detail d = run(RenovationCertificates.class, RENEWAL + "field CCUENTA = T001\n");
        // Worked: MONTO 10135.00 is the 10000.00 term amount plus the 135.00 accrued, since T001
        // renews its interest. NUMERORENOVACION goes from 2 to 3. Frequency 90 gives TRIMESTRAL
        // and 90 days. The officer name is reached through user OFI1's person, LUIS OFICIAL.
        // MONTO_PLAZO keeps the original 10000.00.
        assertEquals("LUIS OFICIAL|10135.00,3,TRIMESTRAL,90|ANA PEREZ,TITULAR|10135.00|10000.00", col(d, "TSOLICITUD",
            "VOFICIALESCUENTA+NOMBRELEGAL_OFICIALCUENTA") + "|" + col(d, "TSOLICITUDPLAZO", "MONTO") + ","
            + col(d, "TSOLICITUDPLAZO", "NUMERORENOVACION") + "," + col(d, "TSOLICITUDPLAZO", "TFRECUENCIAS+DESCRIPCION_CAPITAL")
            + "," + col(d, "TSOLICITUDPLAZO", "TFRECUENCIASID+NUMERODIAS_CAPITAL") + "|"
            + col(d, "TSOLICITUDPERSONAS", "TPERSONA+NOMBRELEGAL") + "," + col(d, "TSOLICITUDPERSONAS",
            "TRELACIONPRODUCTO+DESCRIPCION") + "|" + col(d, "TSOLICITUDRENOVACION", "MONTOARENOVAR") + "|"
            + fld(d, "MONTO_PLAZO"));
    }

    /**
     * T003 has a stored renewal request, 5004, so the request is read back instead of built. Both
     * command classes are run on the same request.
     */
    @Test
    public void renovationCertificatesShowTheRenewalRequestThatExists() throws Exception {
        // T003 is renewed by solicitude 5004: the stored request is read back
        for (Class<?> command : new Class<?>[] {RenovationCertificates.class, RenovationCertificatesFit3.class}) {
            // Sends the same request to each command class in turn.
            Detail d = run(command, RENEWAL + "field CCUENTA = T003\n");
            // Expects solicitude 5004 with the stored amount 2030.00 and term 180, not values
            // derived from the account.
            assertEquals("5004|5004,2030.00,180|2030.00", fld(d, "CSOLICITUD") + "|" + col(d, "TSOLICITUDPLAZO", "CSOLICITUD")
                + "," + col(d, "TSOLICITUDPLAZO", "MONTO") + "," + col(d, "TSOLICITUDPLAZO", "PLAZO") + "|"
                + col(d, "TSOLICITUDRENOVACION", "MONTOARENOVAR"));
        }
        // T009 was never seeded, so the account lookup fails.
        assertEquals("DPL025", error(RenovationCertificates.class, RENEWAL + "field CCUENTA = T009\n"));
    }

    /**
     * Requests the signatories table as well, and reads the certificate from TCUENTADOCUMENTOS1, a
     * table the request does not declare.
     */
    @Test
    public void renovationCertificatesFit3AddSignatoriesAndTheCertificate() throws Exception {
        // Builds the request for T001, which has no stored renewal.
        Detail d = run(RenovationCertificatesFit3.class, RENEWAL + "field CCUENTA = T001\ntable TSOLICITUDFIRMANTES\n");
        // the amount to pay is the term amount; interest is renewed (RENOVAINTERESES 1)
        assertEquals("10000.00,10135.00|ANA PEREZ|CDS-0001", fld(d, "VALORPAGAR") + "," + col(d, "TSOLICITUDPLAZO", "MONTO")
            + "|" + col(d, "TSOLICITUDFIRMANTES", "TPERSONA+NOMBRELEGAL") + "|" + col(d, "TCUENTADOCUMENTOS1", "NUMERODOCUMENTO"));
    }

    /**
     * Shared criteria for the exchange demo. Subsystem 04, version 01 and quote type OFI match the
     * seeded transaction sides and the EUR quotes; each test adds the transaction and the amount.
     */
    private static final String EXCHANGE = H + "table TCONSULTAREPORTEPARAMETROS\ncriterion PARAMETRO4 = 04\n"
        + "criterion PARAMETRO6 = 01\ncriterion PARAMETRO8 = OFI\n";

    /**
     * Transaction 6010 is marked O (origin) and 6011 D (destination). Both results read the
     * current EUR quotes and ignore the older 0.90/0.95 row.
     */
    @Test
    public void exchangeValueTakesTheQuoteOfTheCashTransactionsSide() throws Exception {
        // the cash is the transaction's origin: 1000 EUR at the buy quote 1.05
        Detail d = run(ValueToExchangeDemo.class, EXCHANGE + "criterion PARAMETRO1 = USD\ncriterion PARAMETRO2 = EUR\n"
            + "criterion PARAMETRO5 = 6010\ncriterion PARAMETRO7 = 1,000.00\n");
        // PARAMETRO9 and PARAMETRO10 are the buy and sell quotes, and PARAMETRO11 the value. The
        // amount was sent with a thousands separator, and 1000 × 1.05 = 1050.00.
        assertEquals("1.050000,1.100000,1050.00", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO9") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO10") + "," + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO11"));
        // without an origin currency the local one is taken: 1000 USD buy 952.38 EUR
        d = run(ValueToExchangeDemo.class, EXCHANGE + "criterion PARAMETRO1 = EUR\ncriterion PARAMETRO2 =\n"
            + "criterion PARAMETRO5 = 6011\ncriterion PARAMETRO7 = 1000\n");
        // PARAMETRO2 is filled with the local USD. 1000 / 1.05 = 952.38 when rounded to two
        // decimals.
        assertEquals("USD,952.38", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO2") + ","
            + col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO11"));
    }

    /**
     * The record itself carries the quote type and both quotes, so the seeded quotes are not read.
     */
    @Test
    public void exchangeValueAtTheQuotesGivenFillsTheRecordOnce() throws Exception {
        // the cash is the transaction's destination: 200 at the sell quote 1.12
        Detail d = run(ValueToExchangeDemo.class, EXCHANGE + "criterion PARAMETRO5 = 6011\ncriterion PARAMETRO7 = 200\n"
            + "record\nPARAMETRO8 = OFI\nPARAMETRO9 = 1.04\nPARAMETRO10 = 1.12\n");
        // Worked: 200 × 1.12 = 224.00, using the sell quote given in the record.
        assertEquals("224.00", col(d, "TCONSULTAREPORTEPARAMETROS", "PARAMETRO11"));
        // Transaction 9999 has no origin/destination row, so the side cannot be decided.
        assertEquals("FIN002", error(ValueToExchangeDemo.class, EXCHANGE + "criterion PARAMETRO5 = 9999\n"
            + "criterion PARAMETRO7 = 200\nrecord\nPARAMETRO8 = OFI\nPARAMETRO9 = 1.04\nPARAMETRO10 = 1.12\n"));
    }

    /**
     * Renders a value for comparison. A BigDecimal keeps its scale without exponent notation, so
     * 10000.00 stays "10000.00" and 1.3500 stays "1.3500". Any other value, null included, goes
     * through String.valueOf.
     */
    private static String text(Object v) {
        // Uses toPlainString for BigDecimal values and String.valueOf for everything else.
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    /** The values of the fields (comma separated) in each record of the table, joined with commas. */
    private static String col(Detail d, String alias, String fields) {
        // Collects values record by record.
        List<String> values = new ArrayList<String>();
        // Looks the table up by alias. Callers pass a table name where no alias was given in the
        // request.
        for (Record r : d.findTableByAlias(alias).getRecords()) {
            // Takes the fields of one record in the order given, so asking for three fields across
            // two records yields six values: the first record's three, then the second's.
            for (String field : fields.split(",")) {
                // Passes each field value through text, so decimals keep their scale.
                values.add(text(r.findFieldByName(field).getValue()));
            }
        }
        // An empty table gives an empty string.
        return String.join(",", values);
    }

    /**
     * Reads a top-level field of the Detail, outside any table.
     */
    private static String fld(Detail d, String name) {
        // Looks the field up by name.
        Field f = d.findFieldByName(name);
        // Returns "absent" instead of failing when the field is missing, so the assertion reports
        // the mismatch.
        return f == null ? "absent" : text(f.getValue());
    }

}
