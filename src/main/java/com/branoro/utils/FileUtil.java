/*
 * Maps a file extension to the drawable that shows its kind of document.
 */
package com.branoro.utils;

import android.support.annotation.DrawableRes;

import com.drarezo.egxt.R;

import java.util.Locale;

public final class FileUtil {

    private FileUtil() {
    }

    /** The icon of a file of the extension (without the dot). */
    @DrawableRes
    public static int getFileIcon(String extension) {
        // Null becomes empty and the case is folded with the root locale, so "PDF" matches "pdf",
        // while null and unknown extensions get the generic icon.
        switch (extension == null ? "" : extension.toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
                return R.drawable.p_file_icon_word;
            case "xls":
            case "xlsx":
                return R.drawable.p_file_icon_excel;
            case "ppt":
            case "pptx":
                return R.drawable.p_file_icon_ppt;
            case "pdf":
                return R.drawable.p_file_icon_pdf;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.p_file_icon_zip;
            default:
                return R.drawable.p_file_icon_other;
        }
    }
}
