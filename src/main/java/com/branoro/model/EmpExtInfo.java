package com.branoro.model;

/**
 * A person's own additions to their card: signature and head photo URL.
 */
public class EmpExtInfo {
    private String sign;
    private String headPhoto;

    public String getSign() {
        return sign;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }
}
