package com.drarezo.muc.api.model;

/**
 * One department the user belongs to, with the position held there.
 */
public class UserDeptInfo {
    private String deptNamePath;
    private String positionName;

    public String getDeptNamePath() {
        return deptNamePath;
    }

    public String getPositionName() {
        return positionName;
    }
}
