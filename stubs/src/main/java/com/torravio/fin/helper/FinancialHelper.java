// Stand-in for the platform: reads the engine's reference data (events, item groups, dates, rates, tariffs).
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tproductpromotionrate;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

public class FinancialHelper {

    private static final FinancialHelper INSTANCE = new FinancialHelper();
    private static final String P = "from com.torravio.hb.persistence.";
    /** Tariff bands: the row whose amount and term ranges hold the values, the narrowest first. */
    private static final String BAND = " and t.pk.montominimo <= :amount and t.montomaximo >= :amount "
        + "and t.pk.plazominimo <= :term and t.plazomaximo >= :term order by t.montomaximo, t.plazomaximo";

    public static FinancialHelper getInstance() {
        return INSTANCE;
    }

    private static UtilHB hql(String pSentence, Object... pNameValues) {
        UtilHB utilHB = new UtilHB(P + pSentence);
        java.util.Map<String, Object> values = new java.util.LinkedHashMap<String, Object>();
        for (int i = 0; i < pNameValues.length; i += 2) {
            values.put((String) pNameValues[i], pNameValues[i + 1]);
        }
        utilHB.setParametersValue(values);
        return utilHB;
    }

    /** The event's transaction for the subsystem (TSUBSISTEMAEVENTOSID), or null. */
    public Tsubsystemtransactionevent getTsubsystemtransactionevent(String pSubsystem, String pEvent, Integer pCompany)
            throws Exception {
        return (Tsubsystemtransactionevent) hql("trans.Tsubsystemtransactionevent t where t.pk.csubsistema = :s "
            + "and t.pk.cevento = :e and t.pk.cpersona_compania = :c and t.pk.fhasta = :f", "s", pSubsystem, "e", pEvent,
            "c", pCompany, "f", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).getObject();
    }

    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
        return (Taccountingdatebranch) hql("loc.Taccountingdatebranch t where t.pk.cpersona_compania = :c "
            + "and t.pk.csucursal = :b", "c", pCompany, "b", pBranch).getObject();
    }

    /** The first working day after the date: not a weekend nor a date registered in TWORKABLEDATE. */
    public Date getNextAccountingdate(Integer pCompany, Integer pBranch, Date pDate) throws Exception {
        return getHoldCheckDate(pBranch, pCompany, pDate, 1).getDate();
    }

    /** The last working day before the date. */
    public Date getPreviousAccountingdate(Integer pCompany, Integer pBranch, Date pDate) throws Exception {
        return getHoldCheckDate(pBranch, pCompany, pDate, -1).getDate();
    }

    /** The date moved by the number of working days (backwards when negative). */
    public Dates getHoldCheckDate(Integer pBranch, Integer pCompany, Date pDate, Integer pDays) throws Exception {
        Dates date = new Dates(pDate);
        int step = pDays < 0 ? -1 : 1;
        for (int moved = 0; moved < Math.abs(pDays);) {
            date.addField(Calendar.DAY_OF_MONTH, step);
            int weekday = date.getField(Calendar.DAY_OF_WEEK);
            boolean holiday = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY
                || hql("loc.Tworkabledate t where t.pk.cpersona_compania = :c and t.pk.csucursal = :b "
                    + "and t.pk.fecha = :d and t.pk.fhasta = :f", "c", pCompany, "b", pBranch, "d", date.getDate(), "f",
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).getObject() != null;
            if (!holiday) {
                moved++;
            }
        }
        return date;
    }

    public Tcurrencyid getTcurrencyid(String pCurrency) throws Exception {
        return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
    }

    public Tfrecuencyid getTfrecuencyid(Integer pFrequency) throws Exception {
        return (Tfrecuencyid) Helper.getBean(Tfrecuencyid.class, pFrequency);
    }

    public Tsubsystemcategorygroup getTsubsystemcategorygroup(String pCategory, String pBalanceGroup, String pSubsystem,
            Integer pCompany) throws Exception {
        return (Tsubsystemcategorygroup) hql("gene.Tsubsystemcategorygroup t where t.pk.categoria = :g "
            + "and t.pk.cgrupobalance = :b and t.pk.csubsistema = :s and t.pk.cpersona_compania = :c", "g", pCategory, "b",
            pBalanceGroup, "s", pSubsystem, "c", pCompany).getObject();
    }

    /** The current rate rows of the account (TCUENTACATEGORIASTASAS). */
    @SuppressWarnings("unchecked")
    public List<Tcategoriesratesaccount> getListTcategoriesratesaccount(Integer pCompany, String pAccount)
            throws Exception {
        return hql("acco.Tcategoriesratesaccount t where t.pk.cpersona_compania = :c and t.pk.ccuenta = :a "
            + "and t.pk.fhasta = :f order by t.pk.categoria", "c", pCompany, "a", pAccount, "f",
            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).getList();
    }

    public Tcategoriesratesaccount getTcategoriesratesaccount(Integer pCompany, String pAccount, String pBalanceGroup,
            String pCategory) throws Exception {
        return (Tcategoriesratesaccount) hql("acco.Tcategoriesratesaccount t where t.pk.cpersona_compania = :c "
            + "and t.pk.ccuenta = :a and t.pk.cgrupobalance = :b and t.pk.categoria = :g and t.pk.fhasta = :f", "c",
            pCompany, "a", pAccount, "b", pBalanceGroup, "g", pCategory, "f", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP)
            .getObject();
    }

    /** The order in which a quota's categories are paid. */
    @SuppressWarnings("unchecked")
    public List<Tquotacategoryorder> getTquotacategoryorders(Integer pCompany, String pSubsystem, String pOrder)
            throws Exception {
        return hql("acco.Tquotacategoryorder t where t.pk.cpersona_compania = :c and t.pk.csubsistema = :s "
            + "and t.pk.cordencategoriacuota = :o and t.pk.fhasta = :f order by t.orden", "c", pCompany, "s", pSubsystem,
            "o", pOrder, "f", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).getList();
    }

    public Tprovisiontransaction getTprovisiontransaction(String pCategory, String pBalanceGroup, Integer pCompany)
            throws Exception {
        return (Tprovisiontransaction) hql("trans.Tprovisiontransaction t where t.pk.categoria = :g "
            + "and t.pk.cgrupobalance = :b and t.pk.cpersona_compania = :c", "g", pCategory, "b", pBalanceGroup, "c",
            pCompany).getObject();
    }

    @SuppressWarnings("unchecked")
    public List<Tcategorymaturation> getTcategorymaturation(String pSubsystem) throws Exception {
        return hql("fin.Tcategorymaturation t where t.csubsistema = :s", "s", pSubsystem).getList();
    }

    @SuppressWarnings("unchecked")
    public List<Tclassificationrange> getTclassificationrange(String pSubsystem, String pClassification, String pStatus,
            String pOperationState) throws Exception {
        return hql("gene.Tclassificationrange t where t.pk.csubsistema = :s and t.pk.cclasificacioncontable = :k "
            + "and t.pk.cestatuscuenta = :e and t.pk.cestadooperacion = :o order by t.plazominimo", "s", pSubsystem, "k",
            pClassification, "e", pStatus, "o", pOperationState).getList();
    }

    public Treferentialrates getTreferencialrates(Integer pCompany, String pRate, String pCurrency) throws Exception {
        return (Treferentialrates) hql("tariff.Treferentialrates t where t.pk.cpersona_compania = :c "
            + "and t.pk.ctasareferencial = :r and t.pk.cmoneda = :m", "c", pCompany, "r", pRate, "m", pCurrency).getObject();
    }

    /** The product's rate band for the amount and term. */
    public Tproductratetariff getTproductratetariff(Integer pCompany, String pProductGroup, String pProduct,
            String pSubsystem, String pCurrency, String pCategory, String pBalanceGroup, BigDecimal pAmount, Integer pTerm)
            throws Exception {
        return getTproductratetarifffrecuency(pCompany, pProductGroup, pProduct, pSubsystem, pCurrency, pCategory,
            pBalanceGroup, pAmount, pTerm, null);
    }

    /** As above, of the interest frequency when one is given. */
    public Tproductratetariff getTproductratetarifffrecuency(Integer pCompany, String pProductGroup, String pProduct,
            String pSubsystem, String pCurrency, String pCategory, String pBalanceGroup, BigDecimal pAmount, Integer pTerm,
            Integer pFrequency) throws Exception {
        UtilHB utilHB = hql("tariff.Tproductratetariff t where t.pk.cpersona_compania = :c "
            + "and t.pk.cgrupoproducto = :gp and t.pk.cproducto = :p and t.pk.csubsistema = :s and t.pk.cmoneda = :m "
            + "and t.pk.categoria = :g and t.pk.cgrupobalance = :b"
            + (pFrequency == null ? "" : " and t.cfrecuencia_interes = :q") + BAND,
            "c", pCompany, "gp", pProductGroup, "p", pProduct, "s", pSubsystem, "m", pCurrency, "g", pCategory, "b",
            pBalanceGroup, "amount", pAmount, "term", pTerm);
        if (pFrequency != null) {
            utilHB.setInteger("q", pFrequency);
        }
        return (Tproductratetariff) utilHB.getObject();
    }

    /** The promotion's rate band for the amount, term and interest frequency. */
    public Tproductpromotionrate getProductPromotionRateFrecuency(Integer pCompany, String pSubsystem,
            String pProductGroup, String pProduct, String pPromotion, String pCategory, String pBalanceGroup,
            String pCurrency, BigDecimal pAmount, Integer pTerm, Integer pFrequency) throws Exception {
        return (Tproductpromotionrate) hql("gene.Tproductpromotionrate t where t.pk.cpersona_compania = :c "
            + "and t.pk.csubsistema = :s and t.pk.cgrupoproducto = :gp and t.pk.cproducto = :p "
            + "and t.pk.cproductopromocion = :pr and t.pk.categoria = :g and t.pk.cgrupobalance = :b and t.pk.cmoneda = :m "
            + "and t.pk.cfrecuencia = :q" + BAND, "c", pCompany, "s", pSubsystem, "gp", pProductGroup, "p", pProduct,
            "pr", pPromotion, "g", pCategory, "b", pBalanceGroup, "m", pCurrency, "q", pFrequency, "amount", pAmount,
            "term", pTerm).getObject();
    }

    /** The general rate tariff's band for the amount and term. */
    public Tgeneralrate getTgeneralRatetariff(String pTariff, Integer pCompany, String pCategory, String pBalanceGroup,
            String pCurrency, BigDecimal pAmount, Integer pTerm) throws Exception {
        return (Tgeneralrate) hql("tariff.Tgeneralrate t where t.pk.ctarifariotasa = :r and t.pk.cpersona_compania = :c "
            + "and t.pk.categoria = :g and t.pk.cgrupobalance = :b and t.pk.cmoneda = :m" + BAND, "r", pTariff, "c",
            pCompany, "g", pCategory, "b", pBalanceGroup, "m", pCurrency, "amount", pAmount, "term", pTerm).getObject();
    }
}
