/*
 * Keeps process-wide host and key strings in static fields. Each setter stores its argument as
 * given, null included, and a later call replaces the earlier value for every reader; before any
 * setter runs, the fields read as null.
 */
package com.branoro;

/**
 * The hosts and keys the web wrapper's pages and plug-ins use.
 */
public final class Wrap {

    private static String immApi;
    private static String sidDelimiter;
    private static String walletApi;
    private static String walletWss;
    private static String walletPartner;
    private static String walletNewApi;

    /**
     * The constructor is private because the class only holds static state.
     */
    private Wrap() {
    }

    public static void setImmApi(String immApi) {
        Wrap.immApi = immApi;
    }

    public static void setSidDelimiter(String sidDelimiter) {
        Wrap.sidDelimiter = sidDelimiter;
    }

    public static String getWalletApi() {
        return walletApi;
    }

    public static void setWalletApi(String walletApi) {
        Wrap.walletApi = walletApi;
    }

    public static void setWalletWss(String walletWss) {
        Wrap.walletWss = walletWss;
    }

    public static void setWalletPartner(String walletPartner) {
        Wrap.walletPartner = walletPartner;
    }

    public static void setWalletNewApi(String walletNewApi) {
        Wrap.walletNewApi = walletNewApi;
    }
}
