package com.branoro.model;

/**
 * A person of the organisation, as the organisation server describes them: who they are (uid, the
 * app key of their company, employee id), their names (cn Chinese, en English, name as shown),
 * their post, how to reach them, and their photo (URL, and when it last changed).
 */
public class OrganizationUser {

    private String uid;
    private String appkey;
    private String empId;
    private String deptId;
    private String cn;
    private String en;
    private String name;
    private String departmentname;
    private String departmentPathName;
    private String positionname;
    private String mobile;
    private String mail;
    private String gender;
    private String signature;
    private String photo;
    private long timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getEmpId() {
        return empId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getName() {
        return name;
    }

    public String getDepartmentname() {
        return departmentname;
    }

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

    public String getMobile() {
        return mobile;
    }

    public String getMail() {
        return mail;
    }

    public String getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
