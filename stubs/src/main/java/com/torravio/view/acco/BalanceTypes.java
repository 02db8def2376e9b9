// Stand-in for the platform: the balance categories of demand (view) accounts.
package com.torravio.view.acco;

public enum BalanceTypes {

    /** Interest paid on a demand account's balance. */
    PASIVE_INTEREST("INTPAS");

    private String category;

    BalanceTypes(String pCategory) {
        this.category = pCategory;
    }

    public String getCategory() throws Exception {
        return this.category;
    }
}
