// Stand-in for the platform: holds the balance data of the request that runs on this thread.
package com.torravio.balance.helper;

public final class TransactionBalance {

    private static final ThreadLocal<BalanceData> DATA = new ThreadLocal<BalanceData>();

    private TransactionBalance() {
    }

    /** The thread's balance data; one is made when there is none. */
    public static BalanceData getBalanceData() {
        if (DATA.get() == null) {
            DATA.set(new BalanceData());
        }
        return DATA.get();
    }

    public static void setBalanceData(BalanceData pBalanceData) {
        DATA.set(pBalanceData);
    }
}
