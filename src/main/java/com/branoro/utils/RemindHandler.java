/*
 * Turns @-mentions in an EditText into image spans that draw their own text as a bitmap in the
 * remind colour. insert and insertAtAll replace the current selection with the name plus a
 * trailing space and cover that text with a span, while replace and replaceAtAll attach fresh
 * spans to text that is already present. Both span kinds share a base that sizes the bitmap from
 * the editor's text size, keeps the drawable only through a weak reference, and draws it with its
 * bottom on the line's bottom. getReminds lets callers read back the uid and app_key of each
 * per-user mention.
 */
package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import com.drarezo.util.SizeUtils;
import com.branoro.wrap.R;

import java.lang.ref.WeakReference;

public class RemindHandler {

    private final EditText mEditor;

    public RemindHandler(EditText editText) {
        mEditor = editText;
    }

    public RemindDynamicDrawableSpan[] getReminds() {
        // Only per-user spans come back: the group span is a sibling subclass of the shared base,
        // not a RemindDynamicDrawableSpan, so getSpans filters it out.
        return mEditor.getText().getSpans(0, mEditor.length(), RemindDynamicDrawableSpan.class);
    }

    public void insert(String name, String uid, String app_key) {
        // The trailing space is part of the covered range, so the bitmap includes the gap and the
        // cursor lands after it.
        final String remind = name + " ";
        final RemindDynamicDrawableSpan span = new RemindDynamicDrawableSpan(uid, app_key, remind, mEditor);

        // With no selection start equals end, so the name is inserted at the cursor; with a
        // selection, the selected text is replaced.
        final int startPos = mEditor.getSelectionStart();
        final int endPos = mEditor.getSelectionEnd();
        final Editable text = mEditor.getEditableText();
        text.replace(startPos, endPos, remind);
        // For "Ann" the covered text is "Ann " (length 4), so at startPos 10 the span covers 10 to
        // 14; exclusive flags keep text typed at either edge outside the span.
        text.setSpan(span, startPos, startPos + remind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void insertAtAll(String displayText, String userInfo_json) {
        final String remind = displayText + " ";
        final RemindAllDynamicDrawableSpan span = new RemindAllDynamicDrawableSpan(remind, userInfo_json, mEditor);
        final int startPos = mEditor.getSelectionStart();
        final int endPos = mEditor.getSelectionEnd();
        final Editable text = mEditor.getEditableText();
        text.replace(startPos, endPos, remind);
        text.setSpan(span, startPos, startPos + remind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void replace(String memberName, String uid, String app_key) {
        String text = mEditor.getText().toString();
        int end;
        // Each search starts at the end of the previous match on freshly read text, so overlapping
        // occurrences are not matched twice; end is always assigned in the body before the update
        // step reads it.
        for (int idx = text.indexOf(memberName); idx != -1; idx = mEditor.getText().toString().indexOf(memberName, end)) {
            // A new span per occurrence is needed because setting an already attached span object
            // again only moves it; no trailing space is added here, unlike insert.
            final RemindDynamicDrawableSpan span = new RemindDynamicDrawableSpan(uid, app_key, memberName, mEditor);
            end = idx + memberName.length();
            mEditor.getEditableText().setSpan(span, idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void replaceAtAll(String allName, String key) {
        replaceAtAll(allName, key, 0);
    }

    /**
     * 直接把文本中的@全体成员@替换成内置格式 Editor只负责调整好UI
     *
     * @param allName 文本中的@全体成员@字段
     * @param key     全体成员关键字key
     * @param start   搜索key的文本开始索引
     */
    private void replaceAtAll(String allName, String key, int start) {
        // Recurses once per match, resuming from the end of the previous one, and stops when
        // indexOf returns -1.
        int idx = mEditor.getText().toString().indexOf(allName, start);
        if (idx == -1) return;

        final int end = idx + allName.length();
        // The key argument is stored as the span's userInfoJson.
        final RemindAllDynamicDrawableSpan span = new RemindAllDynamicDrawableSpan(allName, key, mEditor);
        mEditor.getEditableText().setSpan(span, idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceAtAll(allName, key, end);
    }


    /**
     * Shared base for both mention spans: it reads context and text size from the editor, and
     * subclasses only supply the text to draw.
     */
    private static abstract class AbstractAtDrawableSpan extends DynamicDrawableSpan {

        private EditText mEditor;

        private AbstractAtDrawableSpan(EditText editor) {
            // ALIGN_BASELINE is passed, but the overridden draw positions the bitmap by the line's
            // bottom itself.
            super(ALIGN_BASELINE);
            mEditor = editor;
        }

        /**
         * 当前环境上下文
         */
        protected Context getContext() {
            return mEditor.getContext();
        }

        /**
         * EditText 画笔
         */
        protected Paint getEditorPaint() {
            return mEditor.getPaint();
        }


        /**
         * @ 文本的颜色
         */
        protected int getRemindTextColor() {
            return ContextCompat.getColor(getContext(), R.color.remind_text_color);
        }

        /**
         * 创建@文本的画笔
         */
        protected Paint createBitmapPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(getEditorPaint().getTextSize());
            return paint;
        }

        /**
         * @ 组件的Drawable，由@文本绘制成的位图
         */
        @Override
        public Drawable getDrawable() {
            // A new bitmap is built on every call; draw goes through getCachedDrawable so it does
            // not rebuild on every frame.
            Bitmap bitmap = getNameBitmap();
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }

        private Bitmap getNameBitmap() {
            String name = getAtText();
            Paint paint = createBitmapPaint();
            Rect rect = new Rect();
            getEditorPaint().getTextBounds(name, 0, name.length(), rect);

            // Bounds come from the editor's paint and width from a new paint with the same text
            // size, so both measure the same glyphs.
            int padding = SizeUtils.dp2px(getContext(), 1);//文本周边添加内边距
            padding *= 2;
            // If dp2px returns 3, padding is 6; a measured width of 40 and bounds height of 20
            // give a 46 by 32 bitmap.
            int width = (int) paint.measureText(name) + padding;
            int height = rect.height() + padding * 2;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, rect.right, rect.height(), bgPaint);
            paint.setColor(getRemindTextColor());
            // rect.top is negative (ascent) and rect.bottom is the descent, so height minus bottom
            // equals the ascent; with top -15, bottom 5 and padding 6, the baseline is at 20 - 5 +
            // 6 = 21.
            canvas.drawText(name, rect.left, rect.height() - rect.bottom + padding, paint);
            return bitmap;
        }


        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable drawable = getCachedDrawable();
            canvas.save();
            // Aligns the bitmap's bottom with the line's bottom: a line bottom of 60 and bitmap
            // height 32 give transY 28; y and top are ignored.
            int transY = bottom - drawable.getBounds().bottom;

            // save and restore keep this translation from affecting later drawing on the shared
            // canvas.
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * Weak, so the bitmap drawable can be collected and rebuilt on demand instead of being
         * held by every span.
         */
        private WeakReference<Drawable> mDrawableRef;

        private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;     //弱引用是随时可能释放的，取出来用的时候得小心为null
            if (wr != null) d = wr.get();
            if (d == null) {
                d = getDrawable();
                mDrawableRef = new WeakReference<>(d);
            }
            return d;
        }

        /**
         * @ 文本内容
         */
        public abstract String getAtText();
    }

    /**
     * 点对点@ 自定义span
     */
    public static class RemindDynamicDrawableSpan extends AbstractAtDrawableSpan {
        private String uid;

        private String nickname;

        private String app_key;

        /**
         * nickname is the exact text covered by the span. From insert it carries the trailing space.
         */
        public RemindDynamicDrawableSpan(String uid, String app_key, String nickname, EditText editText) {
            super(editText);
            this.uid = uid;
            this.app_key = app_key;
            this.nickname = nickname;
        }

        /**
         * uid and app_key are only carried for callers that read back spans through getReminds.
         */
        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppkey() {
            return app_key;
        }

        @Override
        public String getAtText() {
            return nickname;
        }

    }

    /**
     * 群组@ 自定义span
     *
     */
    public static class RemindAllDynamicDrawableSpan extends AbstractAtDrawableSpan {

        private String displayName;
        /**
         * Holds whatever insertAtAll passed as JSON, or the key given to replaceAtAll.
         */
        private String userInfoJson;

        public RemindAllDynamicDrawableSpan(String displayName, String userInfoJson, EditText editText) {
            super(editText);
            this.displayName = displayName;
            this.userInfoJson = userInfoJson;

        }

        public String getUserInfoJson() {
            return userInfoJson;
        }

        public void setUserInfoJson(String userInfoJson) {
            this.userInfoJson = userInfoJson;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            // Changes what getAtText returns, which affects only drawables built afterwards.
            this.displayName = displayName;
        }

        @Override
        public String getAtText() {
            return displayName;
        }
    }
}
