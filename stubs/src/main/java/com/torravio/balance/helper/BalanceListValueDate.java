// Stand-in for the platform: an account's value-date balance rows (TSALDOSPORFECHAVALOR).
package com.torravio.balance.helper;

import java.util.ArrayList;

public class BalanceListValueDate<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
}
