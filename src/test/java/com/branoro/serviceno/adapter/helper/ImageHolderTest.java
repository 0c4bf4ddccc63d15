/*
 * Tests how service-number image pushes are shown: ImageHolder binding one push to its inflated
 * layout, and ServiceChatActivity listing a text push and an image push saved from IM messages.
 * ImFixture serves the image and builds its URL. The first test idles the main looper until the
 * real image replaces the placeholder; the second measures and lays out the list itself.
 */
package com.branoro.serviceno.adapter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ServiceNoBean;
import com.branoro.commonui.util.WebHelper;
import com.branoro.serviceno.R;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.util.ScreenUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import stubserver.ImFixture;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ImageHolderTest {

    @Rule
    public ImFixture im = new ImFixture();

    @Test
    public void anImagePushShowsItsImageAndOpensOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The holder is given its inflated item view directly instead of receiving it from an
        // adapter.
        ImageHolder holder = new ImageHolder();
        holder.itemView = LayoutInflater.from(app).inflate(R.layout.p_serviceno_item_image, null);
        List<Object> opened = new ArrayList<>();
        // The callback records the push it was given; returning Unit.INSTANCE is how a Java lambda
        // satisfies a Kotlin function type.
        holder.setOnClick((view, push, extra) -> {
            opened.add(push);
            return Unit.INSTANCE;
        });
        ServicePushInfo push = new ServicePushInfo();
        push.setContent(im.url("contacts/photo/alice.png"));

        holder.bindData(push, null, false);
        ImageView image = holder.itemView.findViewById(R.id.image);
        // the placeholder first, then the image at the screen's width
        int width = ScreenUtils.getScreenWidth(app);
        // Polls up to 500 times, 10 ms apart, until the drawable's width equals the screen width,
        // that is, until the placeholder has been replaced.
        for (int i = 0; i < 500 && image.getDrawable().getIntrinsicWidth() != width; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The expected height is width * 6 / 5 in integer arithmetic; for example, a width of 480
        // gives 576.
        assertEquals(width * 6 / 5, image.getDrawable().getIntrinsicHeight());
        image.performClick();
        assertSame(push, opened.get(0));
    }

    @Test
    public void theServiceNumbersChatDrawsATextAndAnImageThatATapOpens() {
        // Both messages are for service number 7; the second carries the image URL as its content.
        ServiceNoBean.savePushByIM(new IMMessage("7", MessageType.MESSAGE_SERVICE_NO, MessageType.SubType.MESSAGE_CHAT_COMMON, "Canteen menu"));
        ServiceNoBean.savePushByIM(new IMMessage("7", MessageType.MESSAGE_SERVICE_NO, MessageType.SubType.MESSAGE_CHAT_IMAGE, im.url("contacts/photo/alice.png")));
        // The sid extra is an int, 7, matching the service id of the saved pushes.
        ServiceChatActivity chat = Robolectric.buildActivity(ServiceChatActivity.class, new Intent().putExtra("sid", 7)).setup().get();
        ListView list = chat.findViewById(com.drarezo.egxt.R.id.service_chat_list);
        // A ListView creates child rows only in a layout pass, so it is measured and laid out at
        // 480 x 4000, enough for both rows, before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals("Canteen menu", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Tapping the image row must start a web screen whose EXTRA_URL is the pushed image URL.
        list.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(im.url("contacts/photo/alice.png"), shadowOf(chat).getNextStartedActivity().getStringExtra(WebHelper.EXTRA_URL));
    }
}
