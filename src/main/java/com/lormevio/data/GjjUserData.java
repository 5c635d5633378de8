/*
 * Carries the bound fund account's balance, icon path and account number as plain strings, which
 * GjjQueryActivity prints as they come.
 */
package com.lormevio.data;

/**
 * The fund account bound to the user, as the query answers it.
 */
public class GjjUserData {
    private String balance;
    private String icon;
    /**
     * There is no setter, so only reflective parsing such as the Gson call in GjjQueryActivity
     * fills it.
     */
    private String account;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAccount() {
        return account;
    }
}
