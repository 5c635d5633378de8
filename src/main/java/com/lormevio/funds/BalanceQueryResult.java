/*
 * Adds the bound account to the common result; GjjQueryActivity reads a successful answer with
 * null userData as no account bound.
 */
package com.lormevio.funds;

import com.lormevio.data.GjjUserData;

/**
 * The fund query's answer: the bound account, or the captcha path when a code is wanted.
 */
public class BalanceQueryResult extends RegOrLoginResult {
    private GjjUserData userData;

    public GjjUserData getUserData() {
        return userData;
    }
}
