/*
 * The user part of a login answer and the base of UserDetail. It has no setters, so its fields are
 * filled by deserialization, as MucStore does with Gson, and CoreAuthListener matches users by
 * uid.
 */
package com.drarezo.muc.api.model;

import java.util.List;

public class UserInfo {
    private String uid;
    private String empId;
    private String name;
    private String employeeNumber;
    private String headPhoto;
    private List<UserDeptInfo> userDeptInfoList;

    public String getUid() {
        return uid;
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public List<UserDeptInfo> getUserDeptInfoList() {
        return userDeptInfoList;
    }
}
