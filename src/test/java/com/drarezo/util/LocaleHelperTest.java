/*
 * Robolectric tests, run under UtilTestApplication, of LocaleHelper and SizeUtils. A chosen
 * language is stored and read back, applied to the application's resource configuration and passed
 * on to ConfigBean. dp values are scaled by the screen density.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.UtilTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class LocaleHelperTest {

    @Test
    public void chosenLanguageIsKeptAndApplied() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleHelper.setLocale(app, "zh");
        assertEquals("zh", LocaleHelper.getLanguage(app));
        // The short name "zh" is widened to the zh_CN locale.
        assertEquals("zh_CN", LocaleHelper.getLocale(app).toString());
        // The application hands the kept name to the modules.
        assertEquals("zh_CN", ConfigBean.getInstance().get("sys_language"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));

        LocaleHelper.setLocale(app, "en");
        assertEquals("en", LocaleHelper.getLanguage(app));
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpBecomePixelsOfTheScreensDensity() {
        Application app = RuntimeEnvironment.getApplication();
        // xhdpi is density 2.0, so 15 dp gives 30 px, and 1.4 dp gives 2.8 px, which must come out
        // as 3, so the result is rounded rather than truncated.
        assertEquals(30, SizeUtils.dp2px(app, 15));
        assertEquals(3, SizeUtils.dp2px(app, 1.4f));
    }
}
