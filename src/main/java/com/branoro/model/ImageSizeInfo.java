package com.branoro.model;

/** The size, in pixels, an image is shown at. */
public class ImageSizeInfo {
    public final int width;
    public final int height;

    public ImageSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
