package com.branoro.luckymoney;

/**
 * Settings of the red-packet module: its server and the wallet it pays through.
 */
public final class LMSDK {

    private static String APPKEY;
    private static String lmUrl;
    private static String mcWallet;

    private LMSDK() {
    }

    public static void setAPPKEY(String appKey) {
        APPKEY = appKey;
    }

    public static void setLmUrl(String url) {
        lmUrl = url;
    }

    public static void setMcWallet(String wallet) {
        mcWallet = wallet;
    }
}
