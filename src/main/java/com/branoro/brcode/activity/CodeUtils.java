package com.branoro.brcode.activity;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Reads a code in a picture. */
public final class CodeUtils {

    private CodeUtils() {
    }

    /** Any kind of code (QR, data matrix, bar codes ...), as the scanner reads them; null when there is none. */
    public static Result scanQRImageZbar(Bitmap bitmap) {
        return decode(bitmap, false, new EnumMap<>(DecodeHintType.class));
    }

    /** A QR code, looked for harder; null when there is none. */
    public static Result scanQRImageZXing(Bitmap bitmap) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return decode(bitmap, true, hints);
    }

    private static Result decode(Bitmap bitmap, boolean global, Map<DecodeHintType, Object> hints) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(global ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
