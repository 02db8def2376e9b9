// Stand-in for the platform: exchanges an amount between currencies at the bank's buy and sell quotes.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.SqlHelper;
import java.math.BigDecimal;
import org.hibernate.SQLQuery;

/**
 * Quotes are local currency units per unit of a foreign currency (TCOTIZACIONMONEDAS). Origin 'O'
 * takes the buy quote; any other (a destination, 'D') takes the sell quote.
 */
public class ExchangeRates {

    private static final String SQL_QUOTES = "SELECT COMPRA, VENTA FROM TCOTIZACIONMONEDAS WHERE CPERSONA_COMPANIA = :company "
        + "AND CTIPOCAMBIO = :type AND CMONEDA = :currency AND FHASTA = :fhasta";

    private BigDecimal buyQuote = BigDecimal.ONE;
    private BigDecimal sellQuote = BigDecimal.ONE;
    private BigDecimal exchangeValue;

    /**
     * The value of the account currency in the movement currency, through the local currency. The
     * quotes kept are the movement currency's, or the account currency's when the movement one is local.
     */
    public ExchangeRates(BigDecimal pValue, String pAccountCurrency, String pMovementCurrency, String pOriginDestiny,
            String pExchangeType, Integer pCompany) throws Exception {
        String local = FinancialParameters.getInstance().getValue("localCurrency");
        BigDecimal value = pValue;
        if (!local.equals(pAccountCurrency)) {
            readQuotes(pCompany, pExchangeType, pAccountCurrency);
            value = value.multiply(quote(pOriginDestiny));
        }
        if (!local.equals(pMovementCurrency)) {
            readQuotes(pCompany, pExchangeType, pMovementCurrency);
            value = value.divide(quote(pOriginDestiny), 10, BigDecimal.ROUND_HALF_UP);
        }
        exchangeValue = round(value, pMovementCurrency);
    }

    /** A value of a foreign currency in the local currency at the quotes given. */
    public ExchangeRates(BigDecimal pBuyQuote, BigDecimal pSellQuote, BigDecimal pValue, String pOriginDestiny)
            throws Exception {
        buyQuote = pBuyQuote;
        sellQuote = pSellQuote;
        exchangeValue = round(pValue.multiply(quote(pOriginDestiny)),
            FinancialParameters.getInstance().getValue("localCurrency"));
    }

    private void readQuotes(Integer pCompany, String pExchangeType, String pCurrency) {
        SQLQuery query = Helper.createSQLQuery(SQL_QUOTES);
        query.setInteger("company", pCompany);
        query.setString("type", pExchangeType);
        query.setString("currency", pCurrency);
        query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object[] quotes = (Object[]) query.uniqueResult();
        buyQuote = (BigDecimal) quotes[0];
        sellQuote = (BigDecimal) quotes[1];
    }

    private BigDecimal quote(String pOriginDestiny) {
        return "O".equals(pOriginDestiny) ? buyQuote : sellQuote;
    }

    private static BigDecimal round(BigDecimal pValue, String pCurrency) {
        return pValue.setScale(SqlHelper.getInstance().getTcurrencyid(pCurrency).getNumerodecimales(),
            BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getBuyQuote() {
        return buyQuote;
    }

    public BigDecimal getSellQuote() {
        return sellQuote;
    }

    public BigDecimal getExchangeValue() {
        return exchangeValue;
    }
}
