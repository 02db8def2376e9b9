// Stand-in for the platform: the charge (or tax) of a transaction item on an amount, from the tariff (TTARIFAS).
package com.torravio.fin.tariff;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import java.math.BigDecimal;
import java.util.List;
import org.hibernate.SQLQuery;
import org.hibernate.type.StringType;

public class Tariff {

    /** The most specific row first: one naming the product, group, currency or channel beats a general one. */
    private static final String SQL_TARIFF = "select PORCENTAJE, VALORFIJO from TTARIFAS where CPERSONA_COMPANIA = :company "
        + "and CSUBSISTEMA = :subsystem and CTRANSACCION = :transaction and VERSIONTRANSACCION = :version and RUBRO = :item "
        + "and (CGRUPOPRODUCTO is null or CGRUPOPRODUCTO = :productgroup) and (CPRODUCTO is null or CPRODUCTO = :product) "
        + "and (CMONEDA is null or CMONEDA = :currency) and (CCANAL is null or CCANAL = :channel) "
        + "order by case when CPRODUCTO is null then 1 else 0 end, case when CGRUPOPRODUCTO is null then 1 else 0 end, "
        + "case when CMONEDA is null then 1 else 0 end, case when CCANAL is null then 1 else 0 end";

    /** The tariff row applied: its percentage and fixed value. */
    public static class AbstractTariff {
        private final BigDecimal porcentaje;
        private final BigDecimal valorfijo;

        AbstractTariff(BigDecimal pPorcentaje, BigDecimal pValorfijo) {
            porcentaje = pPorcentaje == null ? BigDecimal.ZERO : pPorcentaje;
            valorfijo = pValorfijo == null ? BigDecimal.ZERO : pValorfijo;
        }

        public BigDecimal getPorcentaje() {
            return porcentaje;
        }

        public BigDecimal getValorfijo() {
            return valorfijo;
        }
    }

    private final Integer company;
    private final String productGroup;
    private final String product;
    private final String currency;
    private final String subsystem;
    private final String transaction;
    private final String version;
    private final Integer item;
    private final String channel;
    private final BigDecimal amount;
    private AbstractTariff abstractTariff;

    public Tariff(Integer pCompany, String pProductGroup, String pProduct, String pStatus, String pCurrency,
            String pSubsystem, String pTransaction, String pVersion, Integer pItem, String pChannel, BigDecimal pAmount) {
        company = pCompany;
        productGroup = pProductGroup;
        product = pProduct;
        currency = pCurrency;
        subsystem = pSubsystem;
        transaction = pTransaction;
        version = pVersion;
        item = pItem;
        channel = pChannel;
        amount = pAmount;
    }

    public Tariff(Taccount pTaccount, String pSubsystem, String pTransaction, String pVersion, Integer pItem,
            String pChannel, BigDecimal pAmount, Integer pBranch) {
        this(pTaccount.getPk().getCpersona_compania(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto(),
            pTaccount.getCestatuscuenta(), pTaccount.getCmoneda(), pSubsystem, pTransaction, pVersion, pItem, pChannel,
            pAmount);
    }

    /** The tariff of the item of the request's transaction for the account. */
    public Tariff(Taccount pTaccount, FinancialRequest pFinancialRequest, Integer pItem, BigDecimal pAmount) {
        this(pTaccount, pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
            pFinancialRequest.getVersion(), pItem, pFinancialRequest.getChannel(), pAmount,
            pFinancialRequest.getOriginBranch());
    }

    /**
     * Fixed value plus the percentage of the amount, rounded half up to the currency's decimals
     * (2 when the currency is not defined). FIN012 when the item has no tariff.
     */
    public BigDecimal calculate() throws Exception {
        SQLQuery q = Helper.createSQLQuery(SQL_TARIFF);
        q.setParameter("company", company);
        q.setParameter("subsystem", subsystem, StringType.INSTANCE);
        q.setParameter("transaction", transaction, StringType.INSTANCE);
        q.setParameter("version", version, StringType.INSTANCE);
        q.setParameter("item", item);
        q.setParameter("productgroup", productGroup, StringType.INSTANCE);
        q.setParameter("product", product, StringType.INSTANCE);
        q.setParameter("currency", currency, StringType.INSTANCE);
        q.setParameter("channel", channel, StringType.INSTANCE);
        List<?> rows = q.setMaxResults(1).list();
        if (rows.isEmpty()) {
            throw new TorravioException("FIN012", "TARIFA NO DEFINIDA PARA EL RUBRO {0} DE LA TRANSACCION {1} {2} {3}",
                item, subsystem, transaction, version);
        }
        Object[] row = (Object[]) rows.get(0);
        abstractTariff = new AbstractTariff((BigDecimal) row[0], (BigDecimal) row[1]);
        Tcurrencyid tcurrencyid = currency == null ? null : FinancialHelper.getInstance().getTcurrencyid(currency);
        int decimals = tcurrencyid == null ? 2 : tcurrencyid.getNumerodecimales();
        return abstractTariff.getValorfijo()
            .add(amount.multiply(abstractTariff.getPorcentaje()).divide(new BigDecimal(100)))
            .setScale(decimals, BigDecimal.ROUND_HALF_UP);
    }

    public AbstractTariff getAbstractTariff() {
        return abstractTariff;
    }
}
