package com.branoro.map.sdk.model;

/**
 * An app-store module: its identifier, its name and its install state (0 idle or failed,
 * 1 downloaded, 2 installing, 3 installed, 5 downloading, 6 waiting to download) and the name of
 * its category. Only the members
 * the module events and their subscribers use so far.
 */
public class ModuleInfo {
    private String identifier;
    private String name;
    private int state;
    private String categoryName;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
