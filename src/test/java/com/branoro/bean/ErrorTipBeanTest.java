/*
 * Checks how ErrorTipBean picks error text: an McHttpException's own message comes first, and an
 * unknown code is formatted into util_error_unknown. A socket timeout maps to the HTTP module's
 * timeout text, and a KICKED status with no code gives util_error_kicked.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.http.error.McHttpException;
import com.drarezo.im.api.type.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class ErrorTipBeanTest {

    @Test
    public void serversMessageElseATextForTheCodeOrTheFault() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("account locked", ErrorTipBean.getErrorMsg(new McHttpException(61010, "account locked")));
        assertEquals(app.getString(R.string.util_error_unknown, "61010"), ErrorTipBean.getErrorMsg("61010", null));
        assertEquals(app.getString(com.drarezo.http.R.string.http_connect_timeout), ErrorTipBean.getErrorMsg(new SocketTimeoutException()));

        StatusCode kicked = StatusCode.KICKED;
        // This changes the shared KICKED enum constant itself, not a copy.
        kicked.code = null;
        assertEquals(app.getString(R.string.util_error_kicked), ErrorTipBean.getErrMsg(app, kicked));
    }
}
