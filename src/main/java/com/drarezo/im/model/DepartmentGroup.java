package com.drarezo.im.model;

/**
 * One of the user's departments and its group chat, if it has one (groupId).
 */
public class DepartmentGroup {

    private String deptId;
    private String deptName;
    private int deptMemberCount;
    private boolean isExistGroup;
    private String groupId;

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public int getDeptMemberCount() {
        return deptMemberCount;
    }

    public boolean isExistGroup() {
        return isExistGroup;
    }

    public String getGroupId() {
        return groupId;
    }
}
