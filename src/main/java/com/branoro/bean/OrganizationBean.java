package com.branoro.bean;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.OrganizationUser;

import java.util.List;

/**
 * The people of the organisation kept locally, for the other modules.
 */
public class OrganizationBean {
    private static final OrganizationBean INSTANCE = new OrganizationBean();

    public static OrganizationBean getInstance() {
        return INSTANCE;
    }

    /**
     * Those of the uids that are kept locally.
     */
    public List<OrganizationUser> getUsersByIds(String[] uids) {
        return OrganizationUserDao.getInstance().searchUsersByUids(uids);
    }
}
