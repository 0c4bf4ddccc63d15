package com.branoro.serviceno.adapter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServicePushInfo;
import com.bumptech.glide.Glide;
import com.drarezo.util.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageHolderTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, data.newFolder());
    }

    @After
    public void stop() {
        Glide.tearDown();
        server.stop();
    }

    @Test
    public void anImagePushShowsItsImageAndOpensOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageHolder holder = new ImageHolder();
        holder.itemView = LayoutInflater.from(app).inflate(R.layout.p_serviceno_item_image, null);
        List<Object> opened = new ArrayList<>();
        holder.setOnClick((view, push, extra) -> {
            opened.add(push);
            return Unit.INSTANCE;
        });
        ServicePushInfo push = new ServicePushInfo();
        push.setContent("http://localhost:" + server.httpPort() + "/contacts/photo/alice.png");

        holder.bindData(push, null, false);
        ImageView image = holder.itemView.findViewById(R.id.image);
        // the placeholder first, then the image at the screen's width
        int width = ScreenUtils.getScreenWidth(app);
        for (int i = 0; i < 500 && image.getDrawable().getIntrinsicWidth() != width; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(width * 6 / 5, image.getDrawable().getIntrinsicHeight());
        image.performClick();
        assertSame(push, opened.get(0));
    }
}
