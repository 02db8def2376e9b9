// Stand-in for the platform: sets up and removes the thread's transaction data around a query.
package com.torravio.fin.helper;

public class ThreadLocalManager {

    public static void fillThreadLocal() {
        TransactionHelper.setTransactionData(new TransactionData());
    }

    public static void cleanThreadLocal() {
        TransactionHelper.setTransactionData(null);
    }
}
