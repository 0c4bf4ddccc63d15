package com.branoro.serviceno;

/**
 * Settings of the service-number module: its server, its article pages and the app's callback.
 */
public final class SNSDK {

    private static String APPKEY;
    private static String snHost;
    private static String snImgtextDetailUrl;
    private static SNCallback snCallback;

    private SNSDK() {
    }

    public static void setAPPKEY(String appKey) {
        APPKEY = appKey;
    }

    public static void setSnHost(String host) {
        snHost = host;
    }

    public static void setSnImgtextDetailUrl(String url) {
        snImgtextDetailUrl = url;
    }

    /**
     * The session id of a service number named by its number; throws when it is not one.
     */
    public static int getServiceId(String serviceNumber) {
        return Integer.parseInt(serviceNumber.trim());
    }

    public static void setSNCallback(SNCallback callback) {
        snCallback = callback;
    }
}
