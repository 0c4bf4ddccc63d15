package com.drarezo.matisse;

/**
 * Global flag: when true, the preview screen shows its image-edit button.
 */
public class MatisseSDK {
    public static boolean F_EDIT_IMAGE;
}
