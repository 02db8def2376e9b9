/*
 * Builds the term-deposit part of a solicitude for the record whose SECUENCIA matches
 * internalSequence. process takes the TSOLICITUDPLAZO record from the request or from the stored
 * row, and fills gaps from the product's term configuration. Unless the operation is exempt, it
 * then adds charges, which can lower the amount. It then builds the rate categories, generates the
 * installment table and finally runs the signers. The steps share state through instance fields:
 * termsolicitudeRecord, termAmount, term, capitalfrecuency and calculationBase are set by the
 * early steps and read by the later ones, so the order of calls in process must be kept.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.SolicitudeInstallment;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.TproductcatchmenttermKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.helper.InstallmentHelper;
import com.torravio.solicitude.common.AbstractProductSolicitude;
import com.torravio.solicitude.common.AbstractSolicitude;
import com.torravio.solicitude.common.ChargesDefault;
import com.torravio.solicitude.common.SolicitudeSigners;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.TypesExoneration;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class SolicitudeTermNormal extends AbstractProductSolicitude {

    /**
     * Error code used for every failure in this class that means the solicitude or its stored data
     * could not be found.
     */
    private static final String CODIGO_ERROR = "SOL012";
    private static final String NO_EXISTE_SOLICITUD = "NO EXISTE NUMERO DE SOLICITUD {0}";
    /**
     * Name of the per-company parameter that, when set to "1", makes generateTermSolicitude
     * rewrite the calculation base.
     */
    private static final String BCE_BASECALCULO = "NORMBCEBASECALCULO";
    /**
     * The request record for this internal sequence. Most steps write into it, so its changes
     * travel back with the request, and every step after getTermSolicitudeData expects it to be
     * set.
     */
    private Record termsolicitudeRecord;
    /**
     * Selects which SECUENCIA rows of the form and rate tables belong to this instance; the
     * no-argument constructor leaves it null.
     */
    private Integer internalSequence;
    private Long solicitudeSequence;

    private Integer capitalfrecuency;
    private Integer interestfrecuency;
    private Integer term;
    private Integer termFecuency;
    /**
     * Starts as the form MONTO and can be reduced by verifyDeduceITF before the installment table
     * is generated from it.
     */
    private BigDecimal termAmount;
    private String installmentType;
    private Integer paymentDay;
    private Integer quotasQuantity;
    private String calculationBase;
    private Integer efectivedays;
    private String adjustemntQuota;

    /**
     * Holds the parts of the product calculation base split on "/", as produced by the last BCE
     * rewrite.
     */
    private String[] Basecal_Arr = null;

    public SolicitudeTermNormal() {

    }

    public SolicitudeTermNormal(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    /**
     * Runs the full build in a fixed order; any TorravioException thrown by a step, including the
     * simulation signal, stops the steps after it.
     */
    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {

        // Read first because the data lookup and generateRateCategories use it both as a key and
        // in their error messages.
        solicitudeSequence = pAbstractSolicitude.getSolicitudenumber();

        getTermSolicitudeData(pAbstractSolicitude);

        generateTermSolicitude(pAbstractSolicitude);

        String vExonerate = pAbstractSolicitude.getTsolicitude().getCindicadoroperacionexenta();

        // A missing exemption flag is stored back on the solicitude as "N", so later readers of
        // the solicitude also see a value.
        if (vExonerate == null) {
            pAbstractSolicitude.getTsolicitude().setCindicadoroperacionexenta("N");
            vExonerate = "N";
        }

        // Charges are added whenever the flag differs from the EXONERATE type, so the defaulted
        // "N" leads to charges.
        if (vExonerate.compareTo(TypesExoneration.EXONERATE.getType()) != 0) {
            completeCharges(pAbstractSolicitude);
        }

        // Must run before generateInstallmentTable, which is given the category list this step
        // fills.
        generateRateCategories(pAbstractSolicitude);

        generateInstallmentTable(pAbstractSolicitude);

        // The signers are processed with the same internal sequence as this term instance.
        SolicitudeSigners signers = new SolicitudeSigners(internalSequence);

        signers.process(pAbstractSolicitude);

    }

    /**
     * Uses the TSOLICITUDPLAZO table from the request when it is present. Otherwise it loads the
     * current (default expiry) Ttermsolicitude and adds it to the request as an equivalent table, failing with
     * SOL012 when there is no solicitude number or no stored row.
     */
    private void getTermSolicitudeData(AbstractSolicitude pAbstractSolicitude) throws Exception {

        pAbstractSolicitude.getLog().info("Entra a getTermSolicitudeData");

        Table solicitudeFormTable = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDPLAZO");

        if (solicitudeFormTable == null) {

            // Without a solicitude number the stored row cannot be keyed, so the error message
            // carries a null number.
            if (solicitudeSequence == null) {
                throw new TorravioException(CODIGO_ERROR, NO_EXISTE_SOLICITUD, new Object[] { solicitudeSequence });
            }

            TtermsolicitudeKey termsolicitudeKey = new TtermsolicitudeKey(solicitudeSequence, internalSequence,
                    pAbstractSolicitude.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            Ttermsolicitude termsolicitude = (Ttermsolicitude) Helper.getSession().get(Ttermsolicitude.class,
                    termsolicitudeKey);

            if (termsolicitude == null) {
                throw new TorravioException(CODIGO_ERROR, NO_EXISTE_SOLICITUD, new Object[] { solicitudeSequence });
            }

            // The stored row is added to the request as a table, so the loop below and later steps
            // treat stored and submitted data the same way.
            RecordUtil recordUtil = new RecordUtil(termsolicitude);
            solicitudeFormTable = new Table("TSOLICITUDPLAZO", "tsolicitudplazo1");
            solicitudeFormTable.addRecord(recordUtil.getRecord());
            pAbstractSolicitude.getRequest().addTable(solicitudeFormTable);
        }

        // If several records match, the last one wins. A record with no SECUENCIA counts as this
        // sequence, so with internalSequence 1, a record with a null SECUENCIA is taken and one
        // with 2 is skipped.
        for (Record recordFormulario : solicitudeFormTable.getRecords()) {

            Integer sequence = (Integer) BeanManager.convertObject(recordFormulario
                    .findFieldByName("SECUENCIA").getValue(), Integer.class);

            if (sequence == null) {
                sequence = internalSequence;
            }

            if (sequence.compareTo(internalSequence) == 0) {
                termsolicitudeRecord = recordFormulario;
            }
        }

        // When no record matches, all the derived fields stay null.
        if (termsolicitudeRecord != null) {

            capitalfrecuency = (Integer) BeanManager.convertObject(termsolicitudeRecord
                    .findFieldByNameCreate("CFRECUENCIA_CAPITAL").getValue(), Integer.class);

            interestfrecuency = (Integer) BeanManager.convertObject(termsolicitudeRecord
                    .findFieldByNameCreate("CFRECUENCIA_INTERES").getValue(), Integer.class);

            termAmount = (BigDecimal) BeanManager.convertObject(
                    termsolicitudeRecord.findFieldByName("MONTO").getValue(), BigDecimal.class);
            // MONTOINICIAL keeps the amount as submitted, because completeCharges may later
            // overwrite MONTO with the reduced amount.
            termsolicitudeRecord.findFieldByNameCreate("MONTOINICIAL").setValue(termAmount);

            term = (Integer) BeanManager.convertObject(termsolicitudeRecord.findFieldByName("PLAZO")
                    .getValue(), Integer.class);

            paymentDay = (Integer) BeanManager.convertObject(termsolicitudeRecord
                    .findFieldByName("DIADEPAGO").getValue(), Integer.class);

            quotasQuantity = (Integer) BeanManager.convertObject(termsolicitudeRecord
                    .findFieldByName("NUMEROCUOASINTERES").getValue(), Integer.class);

            Field fAdjustQuota = termsolicitudeRecord.findFieldByNameCreate("AJUSTECUOTA");

            adjustemntQuota = (String) fAdjustQuota.getValue();
            // An absent quota-adjustment value defaults to "1" before it reaches the installment
            // generator.
            if (adjustemntQuota == null) {
                adjustemntQuota = "1";
            }

        }

    }

    private void generateTermSolicitude(AbstractSolicitude pAbstractSolicitude) throws Exception {
        pAbstractSolicitude.getLog().info("Entra a completeSequences");

        // Looks up the current product term configuration (default expiry timestamp) for company,
        // subsystem, product group and product; it supplies every default below.
        TproductcatchmenttermKey producttermkey = new TproductcatchmenttermKey(pAbstractSolicitude.getCompany(),
                pAbstractSolicitude.getSubsystem(), pAbstractSolicitude.getProductGroup(),
                pAbstractSolicitude.getProduct(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tproductcatchmentterm productterm = (Tproductcatchmentterm) Helper.getSession().get(
                Tproductcatchmentterm.class, producttermkey);

        // CSOLICITUD gets the solicitude number both as real and as old value.
        termsolicitudeRecord.findFieldByNameCreate("CSOLICITUD").setRealValue(solicitudeSequence);
        termsolicitudeRecord.findFieldByNameCreate("CSOLICITUD").setOldValue(solicitudeSequence);
        termsolicitudeRecord.findFieldByNameCreate("CPERSONA_COMPANIA").setRealValue(pAbstractSolicitude.getCompany());

        // DOCUMENTONEGOCIABLE, MANTIENETASA and TASAANTICIPADA are always taken from the product,
        // overriding any submitted value.
        termsolicitudeRecord.findFieldByNameCreate("DOCUMENTONEGOCIABLE").setValue(
                productterm.getDocumentonegociable());
        termsolicitudeRecord.findFieldByNameCreate("MANTIENETASA").setRealValue(productterm.getMantienetasa());
        termsolicitudeRecord.findFieldByNameCreate("TASAANTICIPADA").setValue(productterm.getTasaanticipada());

        // TASAREAJUSTABLE and TASAVARIABLE keep a submitted value and fall back to the product
        // only when empty.
        if (termsolicitudeRecord.findFieldByNameCreate("TASAREAJUSTABLE").getValue() == null) {
            termsolicitudeRecord.findFieldByNameCreate("TASAREAJUSTABLE").setValue(productterm.getTasareajustable());
        }
        // CFRECUENCIA_REAJUSTE is copied from the product whenever TASAREAJUSTABLE has any value
        // after defaulting, including a submitted one.
        if (termsolicitudeRecord.findFieldByNameCreate("TASAREAJUSTABLE").getValue() != null) {
            termsolicitudeRecord.findFieldByNameCreate("CFRECUENCIA_REAJUSTE").setValue(
                    productterm.getCfrecuencia_reajuste());
        }

        if (termsolicitudeRecord.findFieldByNameCreate("TASAVARIABLE").getValue() == null) {
            termsolicitudeRecord.findFieldByNameCreate("TASAVARIABLE").setValue(productterm.getTasavariable());
        }

        // Con el parametro BCE activo la base de calculo usa 365 dias sin frecuencia de capital y 360 con ella
        ParameterHelper parameterHelperBCE = ParameterHelper.getInstance();
        String parameter_BCE = (String) parameterHelperBCE.obtainParameterObjectWithOutError(BCE_BASECALCULO,
                pAbstractSolicitude.getCompany());

        // Only the value "1" turns on the rewrite; any other value keeps the submitted
        // CBASECALCULO.
        if ((parameter_BCE != null) && (parameter_BCE != " ") && (parameter_BCE.compareTo("1") == 0)) {

            String basecal_BCE = "";
            // CFRECUENCIA_CAPITAL is read with findFieldByName and unboxed, so the field must be
            // present with a value for this check.
            if (((Integer) BeanManager.convertObject(termsolicitudeRecord.findFieldByName("CFRECUENCIA_CAPITAL")
                    .getValue(), Integer.class).intValue()) == 0) {

                // Only the second part of the product base is replaced, and any submitted base is
                // overwritten: a product base "360/360" becomes "360/365" here.
                Basecal_Arr = productterm.getCbasecalculo().split("/");
                Basecal_Arr[1] = "365";
                basecal_BCE = Basecal_Arr[0] + "/" + Basecal_Arr[1];

                termsolicitudeRecord.findFieldByNameCreate("CBASECALCULO").setValue(basecal_BCE);
                calculationBase = (String) termsolicitudeRecord.findFieldByName("CBASECALCULO")
                        .getValue();
            }

            else {

                // Same split as above with the second part set to 360: a product base "365/365"
                // becomes "365/360".
                Basecal_Arr = productterm.getCbasecalculo().split("/");
                Basecal_Arr[1] = "360";
                basecal_BCE = Basecal_Arr[0] + "/" + Basecal_Arr[1];

                termsolicitudeRecord.findFieldByNameCreate("CBASECALCULO").setValue(basecal_BCE);
                calculationBase = (String) termsolicitudeRecord.findFieldByName("CBASECALCULO")
                        .getValue();
            }
        }

        else {

            // Outside the BCE rule the submitted base is kept as is.
            calculationBase = (String) termsolicitudeRecord
                    .findFieldByNameCreate("CBASECALCULO").getValue();
        }
        // A still-missing base falls back to the product value and is stored in the record, so the
        // record and the field agree.
        if (calculationBase == null) {
            calculationBase = productterm.getCbasecalculo();
            termsolicitudeRecord.findFieldByNameCreate("CBASECALCULO").setValue(calculationBase);
        }

        installmentType = (String) termsolicitudeRecord.findFieldByName("CTIPOCUOTA")
                .getValue();
        // The installment type follows the same rule: a submitted value wins, otherwise the
        // product type is used and stored.
        if (installmentType == null) {
            installmentType = productterm.getCtipocuota();
            termsolicitudeRecord.findFieldByNameCreate("CTIPOCUOTA").setValue(installmentType);
        }

        // Runs last because it reads the already completed record and the product configuration.
        verifyExistCheck(pAbstractSolicitude, productterm);

    }

    /**
     * Only when some payment form record has CFORMAPAGO "CHE" are the effective days applied to
     * move the solicitude's opening date.
     */
    private void verifyExistCheck(AbstractSolicitude pAbstractSolicitude, Tproductcatchmentterm productterm)
            throws Exception {

        Boolean existcheck = false;
        Table tforpays = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDPARAPAGOS");
        if (tforpays != null) {
            for (Record record : tforpays.getRecords()) {
                // The first check-type payment is enough; the loop stops there.
                if (record.findFieldByName("CFORMAPAGO").getValue().toString().compareTo("CHE") == 0) {
                    existcheck = true;
                    break;
                }
            }
        }

        if (existcheck) {

            // A submitted DIASEFECTIVOS wins; otherwise the product value is used and stored in
            // the record.
            efectivedays = (Integer) termsolicitudeRecord.findFieldByName("DIASEFECTIVOS").getValue();
            if (efectivedays == null) {
                efectivedays = productterm.getDiasefectivos();
                termsolicitudeRecord.findFieldByNameCreate("DIASEFECTIVOS").setValue(efectivedays);
            }

            // Zero or null effective days leave the opening date unchanged.
            if (efectivedays != null && efectivedays > 0) {

                // The new opening date is the accounting date moved by efectivedays through
                // Dates.addMonthBased.
                Dates openingdate = new Dates(pAbstractSolicitude.getAccountingDate());
                openingdate.addMonthBased(efectivedays);
                // The previous opening date is saved into FEFECTIVA before setFapertura replaces
                // it, so the order of these two steps matters.
                termsolicitudeRecord.findFieldByNameCreate("FEFECTIVA").setValue(
                        pAbstractSolicitude.getTsolicitude().getFapertura());
                pAbstractSolicitude.getTsolicitude().setFapertura(openingdate.getDate());
            }
        }

    }

    private void completeCharges(AbstractSolicitude pAbstractSolicitude) throws Exception {

        // Charges are based on MONTOTARIFADO when it can be read, otherwise on the current
        // termAmount.
        BigDecimal tariffAmount = getTariffAmount();
        if (tariffAmount == null) {
            tariffAmount = termAmount;
        }
        ChargesDefault chargesDefault = new ChargesDefault(pAbstractSolicitude, tariffAmount);
        // ChargesDefault computes the default charges for the ACTIVE account status.
        List<Tsolicitudeliquidation> tSolicitudecharges = chargesDefault.complete(AccountStatusTypes.ACTIVE
                .getStatus());

        Table tablesolicitudeliquidation = new Table("TSOLICITUDLIQUIDACION", "TSOLICITUDLIQUIDACION");

        boolean updateamount = false;
        String deduceITF = null;
        // DISMINUIRCARGO from the request detail is a single flag applied to every charge.
        if (RequestData.getDetail().findFieldByName("DISMINUIRCARGO") != null) {
            deduceITF = RequestData.getDetail().findFieldByName("DISMINUIRCARGO").getStringValue();
        }
        for (Tsolicitudeliquidation solicitudecharges : tSolicitudecharges) {

            // verifyDeduceITF is called before the OR so that every charge is processed even after
            // an earlier one already set updateamount.
            updateamount = verifyDeduceITF(solicitudecharges, deduceITF) || updateamount;

            RecordUtil record = new RecordUtil(solicitudecharges);
            tablesolicitudeliquidation.addRecord(record.getRecord());

        }

        // MONTO is rewritten only when at least one charge lowered termAmount; MONTOINICIAL still
        // holds the original amount.
        if (updateamount) {
            termsolicitudeRecord.findFieldByNameCreate("MONTO").setValue(termAmount);
        }

        // The charges travel back to the caller as a TSOLICITUDLIQUIDACION table in the request
        // detail.
        RequestData.getDetail().addTable(tablesolicitudeliquidation);

    }

    /**
     * Sets each charge's Descuento to "1" only when the flag is "1", and to "0" otherwise. It then
     * subtracts the charge's applied value from the shared termAmount when Descuento or Cuota is
     * "1". For example, termAmount 1000 with a 5 charge and flag "1" becomes 995 and returns true.
     */
    private boolean verifyDeduceITF(Tsolicitudeliquidation solicitudecharges, String deduceITF) {
        boolean updateamount = false;

        if (deduceITF != null && deduceITF.compareTo("1") == 0) {
            solicitudecharges.setDescuento("1");
        }
        else {
            solicitudecharges.setDescuento("0");
        }

        if ((solicitudecharges.getDescuento() != null && solicitudecharges.getDescuento().compareTo("1") == 0)
                || (solicitudecharges.getCuota() != null && solicitudecharges.getCuota().compareTo("1") == 0)) {
            termAmount = termAmount.subtract(solicitudecharges.getValoraplicado());

            if (!updateamount) {
                updateamount = true;
            }
        }
        return updateamount;
    }

    /**
     * Any exception raised while reading or converting MONTOTARIFADO, such as an absent field, is
     * turned into null so the caller falls back to termAmount.
     */
    private BigDecimal getTariffAmount() throws Exception {
        BigDecimal tariffAmount = null;
        try {
            tariffAmount = (BigDecimal) BeanManager.convertObject(termsolicitudeRecord
                    .findFieldByName("MONTOTARIFADO").getValue(), BigDecimal.class);
        }
        catch (Exception e) {
            tariffAmount = null;
        }
        return tariffAmount;
    }

    public void generateRateCategories(AbstractSolicitude pAbstractSolicitude) throws Exception {

        // The category list is reset first, so only rows added by setRateCategories during this
        // run reach the installment table.
        pAbstractSolicitude.setTCategoryRateSolicitude(new ArrayList<Tcategoryratesolicitude>());

        Table rateCategoriesTable = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDCATEGORIASTASAS");

        // A missing or empty request table leads to the stored categories, which must exist;
        // otherwise SOL012 is thrown.
        if (rateCategoriesTable == null || rateCategoriesTable.getRecordCount() == 0) {

            if (solicitudeSequence == null) {
                throw new TorravioException(CODIGO_ERROR, NO_EXISTE_SOLICITUD, new Object[] { solicitudeSequence });
            }

            List<Tcategoryratesolicitude> listCategoryratesolicitude = SolicitudeHelper.getInstance()
                    .getCategoryRatesSolicitude(pAbstractSolicitude.getCompany(), solicitudeSequence, internalSequence);

            if (listCategoryratesolicitude == null || listCategoryratesolicitude.isEmpty()) {
                throw new TorravioException(CODIGO_ERROR, NO_EXISTE_SOLICITUD, new Object[] { solicitudeSequence });
            }

            // Unlike the term table, this rebuilt table is not added to the request; it is only
            // passed on for conversion.
            rateCategoriesTable = new Table("TSOLICITUDCATEGORIASTASAS", "tsolicitudcategoriastasas1");

            for (Tcategoryratesolicitude categoryratesolicitude : listCategoryratesolicitude) {

                RecordUtil recordUtil = new RecordUtil(categoryratesolicitude);
                rateCategoriesTable.addRecord(recordUtil.getRecord());
            }
        }

        setRateCategories(pAbstractSolicitude, rateCategoriesTable);
    }

    /**
     * Rows whose SECUENCIA is null or equals internalSequence are stamped with currency and
     * solicitude number, then converted into Tcategoryratesolicitude beans for the solicitude.
     */
    public void setRateCategories(AbstractSolicitude pAbstractSolicitude, Table rateCategoriesTable) throws Exception {
        FinancialHelper financialHelper = FinancialHelper.getInstance();
        BigDecimal rateterm = BigDecimal.ZERO;
        for (Record rateCategoriesRecord : rateCategoriesTable.getRecords()) {

            Integer sequence = (Integer) BeanManager.convertObject(rateCategoriesRecord
                    .findFieldByName("SECUENCIA").getValue(), Integer.class);

            if (sequence == null) {
                sequence = internalSequence;
            }

            if (sequence.compareTo(internalSequence) == 0) {

                String category = (String) rateCategoriesRecord.findFieldByName("CATEGORIA").getValue();
                String balanceGroup = (String) rateCategoriesRecord.findFieldByName("CGRUPOBALANCE")
                        .getValue();
                BigDecimal rate = (BigDecimal) BeanManager.convertObject(rateCategoriesRecord
                        .findFieldByName("TASA").getValue(), BigDecimal.class);

                // Looks up the category group for category and balance group, whose type decides
                // below whether an effective rate is computed.
                Tsubsystemcategorygroup tsubsystemcategorygroup = FinancialHelper.getInstance()
                        .getTsubsystemcategorygroup(category, balanceGroup, pAbstractSolicitude.getSubsystem(),
                                pAbstractSolicitude.getCompany());

                rateterm = rateterm.add(rate);

                // Only categories of type "IP" produce an effective rate; with several such rows,
                // the last one's TASAEFECTIVA remains.
                if (tsubsystemcategorygroup.getTipocategoria().equalsIgnoreCase("IP")) {
                    Tcurrencyid tcurrencyId = financialHelper.getTcurrencyid(pAbstractSolicitude.getCurrency());
                    // Uses the calculationBase set in generateTermSolicitude, so that step must
                    // run first.
                    CalculationBase pCalculationBase = CalculationBase.getCalculationBase(calculationBase);
                    // The period in days is the capital frequency's day count when the frequency
                    // is nonzero, otherwise the whole term: with capital frequency 0 and a term of
                    // 180, termFecuency is 180.
                    if (!capitalfrecuency.equals(0)) {
                        Tfrecuencyid frequencyId = FinancialHelper.getInstance().getTfrecuencyid(capitalfrecuency);
                        termFecuency = frequencyId.getNumerodias();
                    }
                    else {
                        termFecuency = term;
                    }
                    // The effective rate is rounded to the currency's number of decimals.
                    BigDecimal effectiveRate = InstallmentHelper
                            .getInstance()
                            .getEffectiveRate(rate, termFecuency, pCalculationBase, tcurrencyId.getNumerodecimales());
                    termsolicitudeRecord.findFieldByNameCreate("TASAEFECTIVA").setValue(effectiveRate);

                }

                // Currency and solicitude number are set on the record before conversion so the
                // resulting bean carries them.
                rateCategoriesRecord.findFieldByNameCreate("CMONEDA").setValue(
                        pAbstractSolicitude.getCurrency());
                rateCategoriesRecord.findFieldByNameCreate("TSOLICITUDCATEGORIASTASAS.CSOLICITUD").setValue(
                        pAbstractSolicitude.getSolicitudenumber());

                RecordUtil record = new RecordUtil(rateCategoriesRecord, "TSOLICITUDCATEGORIASTASAS");
                pAbstractSolicitude.getTCategoryRateSolicitude().add((Tcategoryratesolicitude) record.getBean());
            }
        }
    }

    private void generateInstallmentTable(AbstractSolicitude pAbstractSolicitude) throws Exception {

        // termAmount here is the amount after any charge deductions made in completeCharges.
        SolicitudeInstallment solicitudeInstallment = new SolicitudeInstallment(pAbstractSolicitude.getTsolicitude(),
                pAbstractSolicitude.getTCategoryRateSolicitude(), termAmount, term, quotasQuantity,
                capitalfrecuency, interestfrecuency, installmentType, calculationBase,
                pAbstractSolicitude.getAccountingDate());

        // The capital grace period is fixed at 0 for this product.
        solicitudeInstallment.capitalGracePeriod = 0;
        solicitudeInstallment.adjustemntQuota = adjustemntQuota;
        solicitudeInstallment.paymentDay = paymentDay;

        Detail detail = RequestData.getDetail();
        // findFieldByNameCreate yields a field even when the request has no _SIMULACION flag, so
        // the check below needs no null field test.
        Field fsimulation = detail.findFieldByNameCreate("_SIMULACION");
        solicitudeInstallment.generate();

        // In simulation mode the simulation is written to the detail and the SIMULACION exception
        // ends processing, so the record update and the signers are skipped.
        if (fsimulation.getValue() != null && ((String) fsimulation.getValue()).compareTo("1") == 0) {
            solicitudeInstallment.simulationToDetail();
            throw new TorravioException("SIMULACION", "SIMULACION GENERADA", new Object[] {});
        }
        else {
            solicitudeInstallment.installmentToDetal();
        }

        // The record takes the end date, quota count and term produced by the generator, which can
        // differ from the submitted values.
        setUpdateTermSolicitud(solicitudeInstallment.getEndPaymentDate(), solicitudeInstallment.getQuotasQuantity(),
                solicitudeInstallment.getTerm());

    }

    /**
     * One quota count is written to all three quota fields, and PLAZO is replaced with the
     * generator's term.
     */
    private void setUpdateTermSolicitud(Date pexpiryDate, Integer pQuotasQuantity, Integer pTerm) throws Exception {

        termsolicitudeRecord.findFieldByNameCreate("FVENCIMIENTO").setValue(pexpiryDate);
        termsolicitudeRecord.findFieldByNameCreate("NUMEROCUOTAS").setValue(pQuotasQuantity);
        termsolicitudeRecord.findFieldByNameCreate("NUMEROCUOTASCAPITAL").setValue(pQuotasQuantity);
        termsolicitudeRecord.findFieldByNameCreate("NUMEROCUOASINTERES").setValue(pQuotasQuantity);
        termsolicitudeRecord.findFieldByNameCreate("PLAZO").setValue(pTerm);

    }

}
