package com.branoro.map.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

/**
 * An app-store module as the MAM server lists it and the app keeps it (table "module").
 * <p>
 * Install state: 0 idle or failed, 1 downloaded, 2 installing, 3 installed, 5 downloading,
 * 6 waiting to download. {@code version}/{@code buildNo} are the server's current release,
 * {@code oldVersion}/{@code oldBuildNo} the one installed here (none before the first install).
 * modType: 0 a bundle (a zip holding index.html, or an APK when {@code nativeModule}) to download
 * and install, 2 another app, 3 an action; widgetType: 0 a bundle, 1 a web link
 * ({@code foreignUrl}), 2 another app. displayType 2 puts the module in the user's favourites
 * ("my apps"). {@code size} is in KB.
 */
@DatabaseTable(tableName = "module")
public class ModuleInfo implements Serializable {
    public static final int DISPLAY_FAVORITE = 2;

    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private String name;
    @DatabaseField
    private int state;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private String version;
    @DatabaseField
    private String buildNo;
    @DatabaseField
    private String oldVersion;
    @DatabaseField
    private String oldBuildNo;
    @DatabaseField
    private String bundle;
    @DatabaseField
    private int modType;
    @DatabaseField
    private int widgetType;
    @DatabaseField
    private boolean nativeModule;
    @DatabaseField
    private boolean hidden;
    @DatabaseField
    private int displayType;
    @DatabaseField
    private boolean deprecated;
    /** The server asks for the module to be kept up to date on its own. */
    @DatabaseField
    private boolean autoUpdate;
    /** The new release must be installed before the module is used again. */
    @DatabaseField
    private boolean upgrade;
    @DatabaseField
    private long size;
    @DatabaseField
    private String releaseNote;
    @DatabaseField
    private String foreignUrl;
    @DatabaseField
    private String androidPackage;
    @DatabaseField
    private String appDownloadUrl;
    /** When the server published the current release (ms). */
    @DatabaseField
    private long updateTime;
    /** The card the module shows on the workplace, as JSON (see {@link #cardSerial()}). */
    @DatabaseField
    private String cardInfo;

    /** The card as the server sends it (catalogue with card information). */
    private Map<String, Object> card;
    /** A screen's note on the module, the download percentage while it downloads. */
    private transient Object tag;

    /**
     * Keeps the card the server sent in the stored JSON column.
     */
    public void cardSerial() {
        cardInfo = card == null ? null : new Gson().toJson(card);
    }

    /** Downloading, waiting for it or installing. */
    public boolean isBusy() {
        return state == 2 || state == 5 || state == 6;
    }

    /** Installed here, and the server has a newer release. */
    public boolean isUpdatable() {
        return !TextUtils.isEmpty(oldBuildNo) && !TextUtils.equals(oldBuildNo, buildNo);
    }

    /** An update that must be installed before the module is opened. */
    public boolean isUpgrade() {
        return upgrade && isUpdatable();
    }

    public boolean isFavorite() {
        return displayType == DISPLAY_FAVORITE;
    }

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

    public String getVersion() {
        return version;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public String getOldBuildNo() {
        return oldBuildNo;
    }

    public void setOldBuildNo(String oldBuildNo) {
        this.oldBuildNo = oldBuildNo;
    }

    public String getBundle() {
        return bundle;
    }

    public int getModType() {
        return modType;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public boolean isNative() {
        return nativeModule;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public long getSize() {
        return size;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
