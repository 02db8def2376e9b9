// Stand-in for the platform: holds the transaction data of the request that runs on this thread.
package com.torravio.fin.helper;

public final class TransactionHelper {

    private static final ThreadLocal<TransactionData> DATA = new ThreadLocal<TransactionData>();

    private TransactionHelper() {
    }

    public static TransactionData getTransactionData() {
        return DATA.get();
    }

    public static void setTransactionData(TransactionData pTransactionData) {
        if (pTransactionData == null) {
            DATA.remove();
        } else {
            DATA.set(pTransactionData);
        }
    }
}
