package com.branoro.bean;

import android.content.Context;

import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.drarezo.http.rx.McFunction;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's contacts (the people they follow), as the organisation server last listed
 * them.
 */
public class ContactBean {
    private static String immApi;
    private static ContactBean instance;

    private final Context context;
    private final Set<String> contacts = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private ContactBean(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The IM management server's address (the contact list itself comes from the organisation
     * server).
     */
    public static void init(String immApi) {
        ContactBean.immApi = immApi;
    }

    public static synchronized ContactBean getInstance(Context context) {
        if (instance == null) {
            instance = new ContactBean(context);
        }
        return instance;
    }

    public boolean isFriend(String uid, String appkey) {
        return contacts.contains(uid + "/" + appkey);
    }

    public void removeContact(String uid, String appkey) {
        contacts.remove(uid + "/" + appkey);
    }

    /**
     * Loads the contacts of the user uid from the server, in place of those held (blocking).
     */
    public void load(String appKey, String uid) {
        List<OrganizationUser> list = Organization.getInstance(context).getOrgClient().getContacts(appKey, uid)
                .concatMap(new McFunction<>(context)).blockingFirst().getData();
        contacts.clear();
        for (OrganizationUser user : list) {
            contacts.add(user.getUid() + "/" + user.getAppkey());
        }
    }
}
