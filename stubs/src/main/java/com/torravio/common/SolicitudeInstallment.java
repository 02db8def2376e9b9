// Stand-in for the platform: the installment table of a solicitude: interest by period on the rate categories, capital at maturity.
package com.torravio.common;

import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.soli.Tcategoryquotasolicitude;
import com.torravio.hb.persistence.soli.TcategoryquotasolicitudeKey;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tquotasolicitude;
import com.torravio.hb.persistence.soli.TquotasolicitudeKey;
import com.torravio.hb.persistence.soli.Tsolicitude;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class SolicitudeInstallment {

    /** Settings the caller gives the generator; this plan (capital at maturity) has no grace or adjustment to apply. */
    public Integer capitalGracePeriod;
    public String adjustemntQuota;
    /** Day of the month the quotas fall due; none keeps the day the periods give. */
    public Integer paymentDay;

    private final Tsolicitude tsolicitude;
    private final List<Tcategoryratesolicitude> categories;
    private final BigDecimal amount;
    private final Integer term;
    private final Integer interestFrequency;
    private final CalculationBase base;
    private final Date start;
    private final List<Tquotasolicitude> quotas = new ArrayList<Tquotasolicitude>();
    private final List<Tcategoryquotasolicitude> quotaCategories = new ArrayList<Tcategoryquotasolicitude>();
    private Date endPaymentDate;
    private Integer termDays;

    public SolicitudeInstallment(Tsolicitude pTsolicitude, List<Tcategoryratesolicitude> pCategories, BigDecimal pAmount,
        Integer pTerm, Integer pQuotasQuantity, Integer pCapitalFrequency, Integer pInterestFrequency,
        String pInstallmentType, String pCalculationBase, Date pAccountingDate) {
        tsolicitude = pTsolicitude;
        categories = pCategories;
        amount = pAmount;
        term = pTerm;
        interestFrequency = pInterestFrequency;
        base = CalculationBase.getCalculationBase(pCalculationBase);
        start = pTsolicitude.getFapertura() != null ? pTsolicitude.getFapertura() : pAccountingDate;
    }

    /**
     * One quota per interest period (the interest frequency's days; the whole term when the
     * frequency is 0), the last one ending at the term. Each rate category earns amount * rate /
     * 100 * days / days of the year on it; the capital falls in the last quota.
     */
    public void generate() throws Exception {
        int period = term;
        if (interestFrequency != null && interestFrequency != 0) {
            period = FinancialHelper.getInstance().getTfrecuencyid(interestFrequency).getNumerodias();
        }
        int count = Math.max(1, term / period);
        Tcurrencyid currency = FinancialHelper.getInstance().getTcurrencyid(tsolicitude.getCmoneda());
        int decimals = currency == null ? 2 : currency.getNumerodecimales();
        Dates previous = new Dates(start, base);
        for (int subaccount = 1; subaccount <= count; subaccount++) {
            Dates due = new Dates(start, base);
            due.addDaysBased(subaccount == count ? term : period * subaccount, paymentDay);
            int days = due.substract(previous);
            Tquotasolicitude quota = new Tquotasolicitude();
            quota.setPk(quotaKey(subaccount));
            quota.setCmoneda(tsolicitude.getCmoneda());
            quota.setFvencimiento(due.getDate());
            quota.setNumerodiasprovision(days);
            quota.setNumerodiascalendario(new Dates(due.getDate()).substract(new Dates(previous.getDate())));
            quota.setCapitalreducido(amount);
            quota.setCapital(subaccount == count ? amount : BigDecimal.ZERO);
            BigDecimal interest = BigDecimal.ZERO;
            for (Tcategoryratesolicitude category : categories) {
                BigDecimal value = amount.multiply(category.getTasa()).multiply(new BigDecimal(days))
                    .divide(new BigDecimal(100 * base.getYearDays()), decimals, BigDecimal.ROUND_HALF_UP);
                interest = interest.add(value);
                quotaCategories.add(quotaCategory(subaccount, category.getPk().getCategoria(),
                    category.getPk().getCgrupobalance(), value));
            }
            quota.setInteres(interest);
            if (subaccount == count && !categories.isEmpty()) {
                quotaCategories.add(quotaCategory(subaccount, categories.get(0).getPk().getCategoria_capital(),
                    categories.get(0).getPk().getCgrupobalance_capital(), amount));
            }
            quotas.add(quota);
            previous = due;
        }
        endPaymentDate = previous.getDate();
        termDays = previous.substract(new Dates(start, base));
    }

    private TquotasolicitudeKey quotaKey(int pSubaccount) {
        TquotasolicitudeKey key = new TquotasolicitudeKey();
        key.setCsolicitud(tsolicitude.getPk().getCsolicitud());
        key.setSecuencia(tsolicitude.getPk().getSecuencia());
        key.setSubcuenta(pSubaccount);
        key.setCpersona_compania(tsolicitude.getPk().getCpersona_compania());
        return key;
    }

    private Tcategoryquotasolicitude quotaCategory(int pSubaccount, String pCategory, String pBalanceGroup,
        BigDecimal pValue) {
        TcategoryquotasolicitudeKey key = new TcategoryquotasolicitudeKey();
        key.setCsolicitud(tsolicitude.getPk().getCsolicitud());
        key.setSecuencia(tsolicitude.getPk().getSecuencia());
        key.setSubcuenta(pSubaccount);
        key.setCategoria(pCategory);
        key.setCgrupobalance(pBalanceGroup);
        key.setCpersona_compania(tsolicitude.getPk().getCpersona_compania());
        Tcategoryquotasolicitude quotaCategory = new Tcategoryquotasolicitude();
        quotaCategory.setPk(key);
        quotaCategory.setValorcategoria(pValue);
        return quotaCategory;
    }

    /** The table shown for a simulation: the same quota tables, which nothing saves. */
    public void simulationToDetail() throws Exception {
        installmentToDetal();
    }

    /** Puts the quotas and their categories into the request (TSOLICITUDCUOTAS, TSOLICITUDCUOTASCATEGORIAS), in place of any there. */
    public void installmentToDetal() throws Exception {
        toDetail("TSOLICITUDCUOTAS", quotas);
        toDetail("TSOLICITUDCUOTASCATEGORIAS", quotaCategories);
    }

    private static void toDetail(String pName, List<?> pBeans) throws Exception {
        Detail detail = RequestData.getDetail();
        Table old = detail.findTableByName(pName);
        if (old != null) {
            detail.removeTable(old.getAlias());
        }
        Table table = new Table(pName, pName);
        for (Object bean : pBeans) {
            table.addRecord(new RecordUtil(bean).getRecord());
        }
        detail.addTable(table);
    }

    public Date getEndPaymentDate() {
        return endPaymentDate;
    }

    public Integer getQuotasQuantity() {
        return quotas.size();
    }

    public Integer getTerm() {
        return termDays;
    }
}
