/*
 * Builds every endpoint once, when the class loads, by appending a path to one host. The fields
 * are static final, so the fund.host property must be set before this class is first used;
 * otherwise the built-in default host stays for the life of the process.
 */
package com.lormevio.utils;

/**
 * The server's addresses. The host is the system property fund.host.
 */
public class ApiUrls {
    public static final String host = System.getProperty("fund.host", "http://gjj.fundhome.example");
    public static final String settingsUrl = host + "/api/settings";
    public static final String userLoginUrl = host + "/api/user/login";
    public static final String queryUrl = host + "/api/gjj/query";
    public static final String loginUrl = host + "/api/gjj/login";
    /** The captcha path that the server answers is appended to this. */
    public static final String captchaBaseUrl = host + "/api/gjj/";
    public static final String newsUrl = host + "/api/news";
    public static final String extractGuideUrl = host + "/guide/extract";
    public static final String loanGuideUrl = host + "/guide/loan";
    public static final String branchUrl = host + "/branch";
}
