/*
 * Lists the company's accounts for a given subsystem and payment form that were opened on the
 * accounting date and appear in neither of the two check-account views, with the holder's
 * identification and name, and loads the requested page into table TCUENTACHEQUESPENDIENTES.
 * execute finds the table, and getStructureField reads its criteria. armarSentencia appends a LIKE
 * filter for each non-null criterion to the fixed HQL, and the same null tests decide which
 * parameters setParameter binds. The query text and the bound parameters therefore always come
 * from one set of values. The scrolled rows and column names are then handed to ScrollToPage.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.ScrollableResults;

public class LovPendingOutstandingChecks extends QueryCommand {

    /*
     * Ccuenta: codigo de la cuenta
     * NombreCuenta: Nombre de la cuenta
     * Cmoneda: codigo de la moneda de la cuenta
     * Cpersona: codigo del titular de la cuenta
     * Identificacion: identificacion del titular de la cuenta
     * Nombrelegal: nombre del titular de la cuenta
     * CTipoidentificacion: tipo de identificacion del titular de la cuenta
     */
    private static final String HQL_CHEQUES_PENDIENTES = "select cuenta.pk.ccuenta,"
            + "cuenta.nombrecuenta,cuenta.cmoneda,persona.pk.cpersona,"
            + "persona.identificacion,persona.nombrelegal,persona.ctipoidentificacion  "
            + "from com.torravio.hb.persistence.acco.Taccountforpayment pagos, "
            + "com.torravio.hb.persistence.acco.Taccount cuenta , "
            + "com.torravio.hb.persistence.person.Tperson persona  "
            + "where pagos.cformapago=:forma "
            + "and pagos.pk.fhasta=:fhasta "
            + " and pagos.pk.ccuenta not in (select cheques.ccuenta from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount cheques where cheques.cpersona_compania=:cia) "
            + " and pagos.pk.ccuenta NOT IN "
            + " ( SELECT cheques.ccuenta FROM com.torravio.hb.persistence.acco.view.Tremitcheckaccount cheques where cheques.cpersona_compania=:cia) "
            + "    and cuenta.csubsistema=:subsistema "
            + "and cuenta.pk.ccuenta=pagos.pk.ccuenta "
            + "and cuenta.pk.fhasta=:fhasta "
            + " and cuenta.fapertura = :fcontable "
            + " and persona.pk.cpersona=cuenta.cpersona_cliente "
            + "and persona.pk.fhasta=:fhasta "
            + " and pagos.pk.cpersona_compania=:cia "
            + "and cuenta.pk.cpersona_compania=:cia";

    private static final long serialVersionUID = 1L;

    /**
     * Returns the same Detail it receives; if it has no TCUENTACHEQUESPENDIENTES table, nothing is
     * queried and the detail comes back unchanged.
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TCUENTACHEQUESPENDIENTES");
        if (structurefield != null) {
            ScrollableResults rs = getStructureField(structurefield,
                                                     pDetail.getAccountingDate(),
                                                     pDetail.getCompany());
            // Column names match the seven select items of HQL_CHEQUES_PENDIENTES by position, so
            // the fourth item, persona.pk.cpersona, goes to CPERSONA; reordering either list
            // shifts values into the wrong columns.
            String[] pColumns = { "CCUENTA", "NOMBRECUENTA", "CMONEDA",
                                 "CPERSONA", "IDENTIFICACION", "NOMBRELEGAL",
                                 "CTIPOIDENTIFICACION" };
            new ScrollToPage(rs, structurefield, pColumns);
        }
        return pDetail;
    }

    /**
     * Reads the filter values from the table's criteria, builds the HQL with only the filters that
     * have values, binds exactly those placeholders plus the fixed ones, and returns a scroll over
     * the requested page.
     */
    private ScrollableResults getStructureField(Table structurefield,
                                                Date fcontable, Integer cia)
        throws Exception {
        Integer cpersona = null;
        String csubsistema = null;
        String condicionoperativa = null;
        String estatus = null;
        String forma = null;
        String nombrelegal = null;
        String moneda = null;
        String nombrecuenta = null;
        String cuenta = null;
        String identificacion = null;

        // Each criterion value is converted with BeanManager.convertObject to the type the query
        // needs. The lookup result is dereferenced directly, so the table is expected to carry
        // every criterion named here.
        cpersona = (Integer) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONA").getValue(),
                                                       Integer.class);
        identificacion = (String) BeanManager.convertObject(structurefield.findCriterionByName("IDENTIFICACION").getValue(),
                                                            String.class);
        nombrelegal = (String) BeanManager.convertObject(structurefield.findCriterionByName("NOMBRELEGAL").getValue(),
                                                         String.class);
        cuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCUENTA").getValue(),
                                                    String.class);
        nombrecuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("NOMBRECUENTA").getValue(),
                                                          String.class);
        moneda = (String) BeanManager.convertObject(structurefield.findCriterionByName("IDENTIFICACION").getValue(),
                                                    String.class);
        csubsistema = (String) BeanManager.convertObject(structurefield.findCriterionByName("CSUBSISTEMA").getValue(),
                                                         String.class);
        condicionoperativa = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCONDICIONOPERATIVA").getValue(),
                                                                String.class);
        estatus = (String) BeanManager.convertObject(structurefield.findCriterionByName("CESTATUSCUENTA").getValue(),
                                                     String.class);
        forma = (String) BeanManager.convertObject(structurefield.findCriterionByName("CFORMAPAGO").getValue(),
                                                   String.class);
        moneda = (String) BeanManager.convertObject(structurefield.findCriterionByName("CMONEDA").getValue(),
                                                    String.class);

        // The statement is built before any binding, so that each optional placeholder such as
        // :ccuenta is already in the text when setParameter binds it below.
        UtilHB util = new UtilHB(armarSentencia(cuenta, nombrecuenta, moneda,
                                                nombrelegal, identificacion,
                                                cpersona));
        // Page number and page size come from the table as the client requested them and are
        // handed to UtilHB for paging.
        util.setPage(structurefield.getPageNumber());
        util.setRecordperpage(structurefield.getRequestedRecords());

        // cpersona is bound only when non-null, the same test armarSentencia uses to decide
        // whether to append condicion6, so :cpersona is bound exactly when it appears.
        if (cpersona != null) {
            util.setInteger("cpersona", cpersona);
        }
        // setParameter skips null values, just as addCondition skips their conditions; for
        // example, a null ccuenta leaves both the LIKE clause and its binding out.
        setParameter(util, "ccuenta", cuenta);
        setParameter(util, "nombrecuenta", nombrecuenta);
        setParameter(util, "identificacion", identificacion);
        setParameter(util, "nombrelegal", nombrelegal);
        setParameter(util, "cmoneda", moneda);
        // :subsistema and :forma are in the fixed part of the query, not optional conditions, so
        // the CSUBSISTEMA and CFORMAPAGO criteria are expected to carry values.
        setParameter(util, "subsistema", csubsistema);
        setParameter(util, "forma", forma);
        setParameter(util, "estatus", estatus);
        setParameter(util, "condicionoperativa", condicionoperativa);
        // One expiry date is bound to every pk.fhasta comparison, so payments, accounts and
        // persons are all taken at the same default expiry version.
        util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        // The accounting date from the Detail filters on cuenta.fapertura, so only accounts opened
        // on that date are listed.
        util.setDate("fcontable", fcontable);
        // The company code appears in both check-view subqueries and in the payment and account
        // company columns, so all of them are restricted to the same company.
        util.setInteger("cia", cia);
        return util.getScroll();
    }

    /**
     * Appends the optional filters in a fixed order and then the ordering clause. For example,
     * with only ccuenta "001%" and nombrelegal "ANA%" set, the result is the base query, then
     * condicion, then condicion5, then " order by cuenta.pk.ccuenta".
     */
    private String armarSentencia(String ccuenta, String nombrecuenta,
                                  String cmoneda, String nombrelegal,
                                  String identificacion, Integer cpersona) {

        String ordengrupo = " order by cuenta.pk.ccuenta";
        String condicion = "  and cuenta.pk.ccuenta like :ccuenta ";
        // The text filters wrap the input in upper() but not the column, so the stored value is
        // compared against the upper-cased input; the account code filter in condicion is used as
        // given.
        String condicion2 = " and cuenta.nombrecuenta like upper(:nombrecuenta) ";
        String condicion3 = " and cuenta.cmoneda like upper(:cmoneda) ";
        String condicion4 = " and persona.identificacion like upper(:identificacion) ";
        String condicion5 = " and persona.nombrelegal like upper(:nombrelegal) ";
        String condicion6 = " and persona.pk.cpersona like upper(:cpersona) ";

        String sql_final = HQL_CHEQUES_PENDIENTES;

        sql_final = addCondition(sql_final, condicion, ccuenta);
        sql_final = addCondition(sql_final, condicion2, nombrecuenta);
        sql_final = addCondition(sql_final, condicion3, cmoneda);
        sql_final = addCondition(sql_final, condicion4, identificacion);
        sql_final = addCondition(sql_final, condicion5, nombrelegal);

        if (cpersona != null) {
            sql_final = sql_final + condicion6;
        }
        // The order by is appended last because HQL requires every where condition to come before
        // it.
        sql_final = sql_final + ordengrupo;

        return sql_final;
    }

    /**
     * Appends condicion only when param is non-null; only null skips the filter, any other string
     * adds it.
     */
    private String addCondition(String sql, String condicion, String param) {
        if (param != null) {
            sql = sql + condicion;
        }
        return sql;
    }

    /**
     * Uses the same null test as addCondition, so a parameter is bound only when its clause was
     * appended.
     */
    private void setParameter(UtilHB util, String pName, String pValue)
        throws Exception {
        if (pValue != null) {
            util.setString(pName, pValue);
        }
    }

}
