/*
 * Rebuilds its children from a message's rich text elements on each render. An "image" element
 * becomes an ImageView loaded through Glide from an app URI built for the message; any other
 * element becomes a TextView. The transformation, image size and line limit setters affect only
 * views made by later render calls. Touches can be switched off as a whole.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.branoro.glide.GlideApp;
import com.branoro.glide.McUri;
import com.branoro.model.ImageSizeInfo;
import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/** A rich text message: its texts and images, one after another. */
public class RichTextView extends LinearLayout {
    private Transformation<Bitmap> transformation;
    private ImageSizeInfo imageSizeInfo;
    /**
     * Integer.MAX_VALUE leaves texts unlimited until setMaxTextLine is called.
     */
    private int maxTextLine = Integer.MAX_VALUE;
    private boolean enableTouch = true;

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransformation(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
    }

    public void setImageSizeInfo(ImageSizeInfo imageSizeInfo) {
        this.imageSizeInfo = imageSizeInfo;
    }

    public void setMaxTextLine(int maxTextLine) {
        this.maxTextLine = maxTextLine;
    }

    /** false: touches go to what holds the view, not to its parts. */
    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Short-circuits before any child sees the event and reports it unhandled when touch is
        // off.
        return enableTouch && super.dispatchTouchEvent(event);
    }

    public void render(IMMessage message) {
        // Old views are removed first so repeated renders do not stack content. A message with no
        // elements ends up empty.
        removeAllViews();
        List<IMMessage.ElementRichText> elements = message.getElementContents();
        if (elements == null) {
            return;
        }
        for (IMMessage.ElementRichText element : elements) {
            if ("image".equals(element.type)) {
                ImageView image = new ImageView(getContext());
                // Without size info the image takes its loaded size; otherwise it gets the fixed
                // width and height, in pixels, as LayoutParams take them.
                LayoutParams params = imageSizeInfo == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        : new LayoutParams(imageSizeInfo.width, imageSizeInfo.height);
                addView(image, params);
                // A non-empty task id takes priority over the file key in forming the URI.
                Uri.Builder builder = TextUtils.isEmpty(element.taskId) ? McUri.toImageFileKeyUri(message.getId(), element.fileKey)
                        : McUri.toImageTaskIdUri(message.getId(), element.taskId);
                if (!TextUtils.isEmpty(element.bucketId)) {
                    builder.appendQueryParameter("bucket", element.bucketId);
                }
                // thum=1 is always appended, after the optional bucket parameter.
                Uri uri = builder.appendQueryParameter("thum", "1").build();
                if (transformation == null) {
                    GlideApp.with(image).load(uri).into(image);
                } else {
                    GlideApp.with(image).load(uri).transform(transformation).into(image);
                }
            } else {
                TextView text = new TextView(getContext());
                text.setMaxLines(maxTextLine);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setText(element.text);
                // In a horizontal layout, width 0 with weight 1 splits the spare width among the
                // texts; in a vertical one each text spans the full width.
                addView(text, new LayoutParams(getOrientation() == HORIZONTAL ? 0 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
