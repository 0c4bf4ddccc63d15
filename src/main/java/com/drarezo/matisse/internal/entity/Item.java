/*
 * Describes a media file to pick by content Uri, MIME type and byte size, and carries it through
 * Parcels and Bundles. Two items are equal when their uris are, whatever their type or size, and
 * selection lookups rely on that.
 */
package com.drarezo.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video to pick: where it is, its type and its size in bytes.
 */
public class Item implements Parcelable {
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes, uri string, type, then size; changing one
            // order without the other breaks every read.
            return new Item(Uri.parse(source.readString()), source.readString(), source.readLong());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final Uri uri;
    public final String mimeType;
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public boolean isImage() {
        // "image/jpeg" is an image, "video/mp4" is not, and a null type counts as not an image.
        return mimeType != null && mimeType.startsWith("image/");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Item && uri.equals(((Item) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uri must not be null: toString is called on it here, as equals and hashCode use it.
        dest.writeString(uri.toString());
        dest.writeString(mimeType);
        dest.writeLong(size);
    }
}
