/*
 * Disk-cache and bitmap helpers shared by the avatar interceptors. Cached images are flat files in
 * an "internal" folder of the app cache directory, named by a user id for a real image or by "_"
 * plus the id for a placeholder; writeToDisk fills that folder through Glide's registered encoder.
 * The drawing helpers make square ARGB bitmaps: text placeholders built from a name or id, and a
 * group avatar that tiles up to four bitmaps with rounded corners. getAvatar and bitmapToStream
 * recycle the bitmaps passed to them, so callers give up those bitmaps when they call.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.drarezo.util.ConvertUtils;
import com.branoro.brcode.DisplayUtil;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.wrap.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class FileCacheUtils {
    public static final String CACHE_FILE = "internal";
    /**
     * BORDER, RADIUS and SIZE are in dp; the interceptors convert them to pixels before passing
     * them in.
     */
    public static final int BORDER = 2;
    public static final int RADIUS = 5;
    public static final int SIZE = 50;

    /**
     * Uses the external cache when external storage is mounted, else the internal cache, and
     * creates the subfolder if missing; the state is checked on every call, so the folder can
     * differ between calls.
     */
    public static File getCacheDiskFile(@NonNull Context context) {
        File cacheDir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        File file = new File(cacheDir, CACHE_FILE);

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns the real-image file if it exists, else the placeholder file, else the real-image
     * path even though it does not exist, so callers must still check exists().
     */
    public static File getIdFile(@NotNull Context context, String uid) {
        //判断是否存在缓存 如果存在  直接读取
        File file = new File(FileCacheUtils.getCacheDiskFile(context), uid);
        if (file.exists()) {
            return file;
        }
        file = new File(FileCacheUtils.getCacheDiskFile(context), "_" + uid);
        if (file.exists()) {
            return file;
        }
        return new File(FileCacheUtils.getCacheDiskFile(context), uid);
    }

    /**
     * Removes both the real-image and the placeholder file for an id; missing files are skipped.
     */
    public static void deleteCacheFile(@NotNull Context context, String uid) {
        File file = new File(FileCacheUtils.getCacheDiskFile(context), uid);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileCacheUtils.getCacheDiskFile(context), "_" + uid);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes the stream to disk with Glide's source encoder registered for InputStream. On success
     * it closes the original stream and returns a fresh stream over the file; on failure it
     * returns the original stream.
     */
    public static InputStream writeToDisk(@NonNull Context context, @NonNull InputStream inputStream, @NonNull String uid) throws IOException {
        File cacheDir = getCacheDiskFile(context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir, uid);
        if (Glide.get(context).getRegistry().getSourceEncoder(inputStream).encode(inputStream, file, null)) {
            IOUtils.closeQuietly(inputStream);
            inputStream = new FileInputStream(file);
        }
        return inputStream;
    }

    @NonNull
    static Bitmap getTextBitmap(Context context, @NonNull String uid, @Nullable String appkey, @Nullable String deptId, int size, @ColorInt int color) {
        try {
            OrganizationUser user = Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), uid, appkey, deptId).toFuture().get();
            if (TextUtils.isEmpty(user.getCn())) {
                uid = user.getUid();
            } else {
                uid = user.getCn();
            }
        } catch (Exception ignored) {
        }

        // Keeps only CJK ideographs in U+4E00 to U+9FA5; if any remain, the last two are used, so
        // a three-character name gives its last two characters.
        String tempUid = uid.replaceAll("[^\\u4e00-\\u9fa5]", "");
        if (TextUtils.isEmpty(tempUid)) {
            // Without ideographs, letters and underscores give one uppercase initial, so
            // "john.doe" gives "J"; with neither, the first trimmed character is used, so "42"
            // gives "4".
            tempUid = uid.replaceAll("[^A-Za-z_]", "");
            if (TextUtils.isEmpty(tempUid)) {
                uid = uid.trim().substring(0, 1);
            } else {
                uid = tempUid.trim().toUpperCase().substring(0, 1);
            }
        } else {
            uid = tempUid.substring(Math.max(0, tempUid.length() - 2));
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        if (!TextUtils.isEmpty(uid)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Text is a fixed 16dp, whatever the bitmap size.
            paint.setTextSize(DisplayUtil.dip2px(context, 16));
            // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
            // vertically; ascent -30 and descent 8 put the baseline 11 px below the middle.
            canvas.drawText(uid, size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }

        return bitmap;
    }

    /**
     * Draws textLength characters of the uppercased text on a fixed colour; any exception,
     * including text shorter than textLength, makes it return null.
     */
    public static Bitmap getTextBitmap(String text, int size, int textLength) {
        try {
            text = text.toUpperCase();
            int start;
            // When byte count equals char count in the default charset, the text is taken from the
            // start; otherwise the last textLength characters are used.
            if (text.getBytes().length == text.length()) {
                start = 0;
            } else {
                start = Math.max(0, text.length() - textLength);
            }

            text = text.subSequence(start, start + textLength).toString();

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            //开始画图
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#3DA8F5"));
            Paint paint = new Paint();
            //抗锯齿
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            //设置字体的大小text为中文的时候
            if (text.getBytes().length != text.length() && text.length() > 1) {
                // Multi-byte text longer than one character gets the smaller size; for size 120
                // that is 30 instead of 40.
                paint.setTextSize(size / 4);
            } else {
                paint.setTextSize(size / 3);
            }

            //这里文字的位置是距离底部的一个偏移，刚好就是原点的位置，一减就是左上角
            canvas.drawText(text, size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the background and then places list.size() tiles; a list size outside 1 to 4 leaves
     * only the background. The finally recycles every input bitmap, even when drawing throws.
     */
    public static Bitmap getAvatar(List<Bitmap> list, int size, int radius, int border, @ColorInt int color) {
        Bitmap groupBitmap = null;
        try {
            groupBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            //开始画图
            Canvas canvas = new Canvas(groupBitmap);

            canvas.drawColor(color);

            //要提前计算好哪个点在哪个位置 计算好就好画了
            int itemSize = (size - border * 3) / 2;
            // Two tiles and three borders span the width: size 100 and border 4 give itemSize (100
            // - 12) / 2 = 44 and tile origins 4 and 4 + 4 + 44 = 52, ending at 96.
            switch (list.size()) {
                case 1:
                    Bitmap b1 = Bitmap.createScaledBitmap(list.get(0), itemSize, itemSize, false);
                    // A single tile is centred; in the example above its origin is 50 - 22 = 28 on
                    // both axes.
                    drawRoundBitmap(canvas, b1, size / 2 - itemSize / 2, size / 2 - itemSize / 2, itemSize, radius);
                    break;
                case 2:
                    Bitmap b2 = Bitmap.createScaledBitmap(list.get(0), itemSize, itemSize, false);
                    Bitmap b3 = Bitmap.createScaledBitmap(list.get(1), itemSize, itemSize, false);
                    // Two tiles sit side by side and are centred vertically.
                    drawRoundBitmap(canvas, b2, border, size / 2 - itemSize / 2, itemSize, radius);
                    drawRoundBitmap(canvas, b3, border * 2 + itemSize, size / 2 - itemSize / 2, itemSize, radius);

                    break;
                case 3:
                    Bitmap b4 = Bitmap.createScaledBitmap(list.get(0), itemSize, itemSize, false);
                    Bitmap b5 = Bitmap.createScaledBitmap(list.get(1), itemSize, itemSize, false);
                    Bitmap b6 = Bitmap.createScaledBitmap(list.get(2), itemSize, itemSize, false);
                    // Three tiles: one centred on the top row and two on the bottom row.
                    drawRoundBitmap(canvas, b4, size / 2 - itemSize / 2, border, itemSize, radius);
                    drawRoundBitmap(canvas, b5, border, border + border + itemSize, itemSize, radius);
                    drawRoundBitmap(canvas, b6, border + border + itemSize, border + border + itemSize, itemSize, radius);
                    break;
                case 4:
                    Bitmap b7 = Bitmap.createScaledBitmap(list.get(0), itemSize, itemSize, false);
                    Bitmap b8 = Bitmap.createScaledBitmap(list.get(1), itemSize, itemSize, false);
                    Bitmap b9 = Bitmap.createScaledBitmap(list.get(2), itemSize, itemSize, false);
                    Bitmap b10 = Bitmap.createScaledBitmap(list.get(3), itemSize, itemSize, false);
                    // Four tiles form a two-by-two grid in list order.
                    drawRoundBitmap(canvas, b7, border, border, itemSize, radius);
                    drawRoundBitmap(canvas, b8, border + border + itemSize, border, itemSize, radius);
                    drawRoundBitmap(canvas, b9, border, border + border + itemSize, itemSize, radius);
                    drawRoundBitmap(canvas, b10, border + border + itemSize, border + border + itemSize, itemSize, radius);
                    break;
                default:
                    break;
            }
        } finally {
            for (Bitmap bitmap : list) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return groupBitmap;
    }

    private static void drawRoundBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int itemSize, int radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader samples the bitmap from the canvas origin, so translating the canvas first
        // lines the bitmap up with the rounded rect; restore undoes the translation before the
        // next tile is drawn.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        canvas.save();
        canvas.translate(x, y);
        RectF rectF = new RectF(0, 0, itemSize, itemSize);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
    }

    /**
     * Caches the error drawable once under its resource id and reuses that file afterwards;
     * getIdFile would also return a "_" file with that name if one existed.
     */
    public static InputStream getExpireDrawableStream(@NonNull Context context) throws IOException {
        int drawableRes = R.drawable.wrap_default_image_error;
        File file = getIdFile(context, String.valueOf(drawableRes));
        if (file.exists()) {
            return new FileInputStream(file);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
            InputStream inputStream = FileCacheUtils.bitmapToStream(ConvertUtils.drawable2Bitmap(drawable));
            return writeToDisk(context, inputStream, String.valueOf(drawableRes));
        }
    }

    /**
     * Encodes to JPEG at quality 100 in memory and recycles the bitmap even if encoding throws, so
     * the caller must not use the bitmap afterwards.
     */
    public static InputStream bitmapToStream(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return new ByteArrayInputStream(baos.toByteArray());
        } finally {
            bitmap.recycle();
        }
    }
}
