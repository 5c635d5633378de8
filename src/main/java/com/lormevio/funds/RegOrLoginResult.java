/*
 * Base answer that Gson fills from JSON keys of the same names; NoticeResult and
 * BalanceQueryResult extend it, so every screen checks rstcde the same way.
 */
package com.lormevio.funds;

/**
 * The server's answer: rstcde "0000" is success, else msg says why. A login carries the token.
 */
public class RegOrLoginResult {
    private String rstcde;
    private String msg;
    private String url;
    private String accessToken;

    public String getRstcde() {
        return rstcde;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
