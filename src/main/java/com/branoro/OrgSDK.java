package com.branoro;

import android.content.Context;

/**
 * The organisation (contacts) module's settings: the application it runs in and the address of the
 * organisation server, which an application implementing {@link IOrgContext} gives.
 */
public final class OrgSDK {

    private static Context context;
    private static String orgServerUrl;

    private OrgSDK() {
    }

    public static void init(Context context) {
        OrgSDK.context = context.getApplicationContext();
        if (OrgSDK.context instanceof IOrgContext) {
            orgServerUrl = ((IOrgContext) OrgSDK.context).getOrgServerUrl();
        }
    }

    /**
     * The organisation server's base address, ending in "/", for an application that is no
     * {@link IOrgContext}.
     */
    public static void setOrgServerUrl(String url) {
        orgServerUrl = url;
    }

    public static String getOrgServerUrl() {
        return orgServerUrl;
    }

    public static Context getContext() {
        return context;
    }
}
