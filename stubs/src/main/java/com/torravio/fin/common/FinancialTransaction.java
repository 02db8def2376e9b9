// Stand-in for the platform: the accounting engine; records each item posted in TMOVIMIENTOS, computes no accounting.
package com.torravio.fin.common;

import com.torravio.balance.helper.BalanceData;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Titemdefinition;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.DateType;
import org.hibernate.type.StringType;

public class FinancialTransaction {

    private static final String SQL_INSERT = "insert into TMOVIMIENTOS (NUMEROMENSAJE, SECUENCIA, CPERSONA_COMPANIA, "
        + "CCUENTA, SUBCUENTA, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, VALOR, CMONEDA, CONCEPTO, CSUBSISTEMA, "
        + "CTRANSACCION, VERSIONTRANSACCION, FCONTABLE, DESCRIPCION) values (:message, :sequence, :company, :account, "
        + ":subaccount, :item, :category, :balancegroup, :side, :amount, :currency, :concept, :subsystem, :transaction, "
        + ":version, :accountingdate, :description)";
    private static final String SQL_SEQUENCE = "select count(*) from TMOVIMIENTOS where NUMEROMENSAJE = :message";
    private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition t "
        + "where t.pk.csubsistema = :subsystem and t.pk.ctransaccion = :transaction "
        + "and t.pk.versiontransaccion = :version and t.pk.rubro = :item";

    /** What the posting gives back: the sequence of the last movement recorded. */
    public static class FinancialResponse {
        private final Integer sequencemovement;

        FinancialResponse(Integer pSequencemovement) {
            sequencemovement = pSequencemovement;
        }

        public Integer getSequencemovement() {
            return sequencemovement;
        }
    }

    private final FinancialRequest financialRequest;
    private final FinancialResponse financialResponse;

    /** Posts the request on the thread's transaction data. */
    public FinancialTransaction(FinancialRequest pFinancialRequest) throws Exception {
        this(pFinancialRequest, TransactionHelper.getTransactionData(), null);
    }

    /**
     * Posts the request and gives it the sequence of its last movement; the transaction data, when
     * given, keeps this posting as its last one.
     */
    public FinancialTransaction(FinancialRequest pFinancialRequest, TransactionData pTransactionData,
            BalanceData pBalanceData) throws Exception {
        financialRequest = pFinancialRequest;
        SQLQuery count = Helper.createSQLQuery(SQL_SEQUENCE);
        count.setString("message", pFinancialRequest.getMessageId());
        int sequence = ((Number) count.uniqueResult()).intValue();
        for (ItemRequest item : pFinancialRequest.getItems()) {
            record(item, ++sequence);
        }
        financialResponse = new FinancialResponse(sequence);
        pFinancialRequest.setSequencemovement(sequence);
        pFinancialRequest.setPosted(true);
        if (pTransactionData != null) {
            pTransactionData.setFinancialTransaction(this);
        }
    }

    private void record(ItemRequest pItem, int pSequence) throws Exception {
        Query q = Helper.getSession().createQuery(HQL_ITEM);
        q.setParameter("subsystem", financialRequest.getSubsystem());
        q.setParameter("transaction", financialRequest.getTransaction());
        q.setParameter("version", financialRequest.getVersion());
        q.setParameter("item", pItem.getItem());
        Titemdefinition definition = (Titemdefinition) q.setMaxResults(1).uniqueResult();
        String side = pItem.getDebitcredit();
        if (side == null && definition != null) {
            side = definition.getDebitocredito();
        }
        SQLQuery insert = Helper.createSQLQuery(SQL_INSERT);
        insert.setParameter("message", financialRequest.getMessageId());
        insert.setParameter("sequence", pSequence);
        insert.setParameter("company", pItem.getCompany());
        insert.setParameter("account", pItem.getAccount());
        insert.setParameter("subaccount", pItem.getSubaccount());
        insert.setParameter("item", pItem.getItem());
        insert.setParameter("category", definition == null ? null : definition.getCategoria(), StringType.INSTANCE);
        insert.setParameter("balancegroup", definition == null ? null : definition.getCgrupobalance(), StringType.INSTANCE);
        insert.setParameter("side", side, StringType.INSTANCE);
        insert.setParameter("amount", pItem.getAmount());
        insert.setParameter("currency", pItem.getCurrency(), StringType.INSTANCE);
        insert.setParameter("concept", pItem.getConcept(), StringType.INSTANCE);
        insert.setParameter("subsystem", financialRequest.getSubsystem(), StringType.INSTANCE);
        insert.setParameter("transaction", financialRequest.getTransaction(), StringType.INSTANCE);
        insert.setParameter("version", financialRequest.getVersion(), StringType.INSTANCE);
        insert.setParameter("accountingdate", financialRequest.getAccountingDate(), DateType.INSTANCE);
        insert.setParameter("description", financialRequest.getDescription(), StringType.INSTANCE);
        insert.executeUpdate();
    }

    public FinancialResponse getFinancialResponse() {
        return financialResponse;
    }

    public FinancialRequest getFinancialRequest() {
        return financialRequest;
    }

    /** Writes out the provision balances built for this request (the rows saved on the session). */
    public void saveProvisionBalances() {
        Helper.flushTransaction();
    }
}
