package com.branoro.model;

/**
 * A person of the organisation, as the organisation server describes them.
 */
public class OrganizationUser {

    private String departmentPathName;
    private String positionname;

    public String getDepartmentPathName() {
        return departmentPathName;
    }

    public void setDepartmentPathName(String departmentPathName) {
        this.departmentPathName = departmentPathName;
    }

    public String getPositionname() {
        return positionname;
    }

    public void setPositionname(String positionname) {
        this.positionname = positionname;
    }
}
