/*
 * Checks the toast that ErrorHandler.showError raises for each kind of error: a server exception
 * shows its message, or its code as text when the message is empty; a socket timeout shows the
 * timeout string; and a plain IOException shows nothing.
 */
package com.drarezo.http.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.drarezo.http.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    @Test
    public void toastNamesTheServersMessageOrCodeOrTheNetworkFault() {
        Application app = RuntimeEnvironment.getApplication();
        ErrorHandler.showError(app, new McHttpException(61003, "wrong password"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        ErrorHandler.showError(app, new McHttpException(60004, ""));
        assertEquals("60004", ShadowToast.getTextOfLatestToast());
        ErrorHandler.showError(app, new SocketTimeoutException());
        assertEquals(app.getString(R.string.http_connect_timeout), ShadowToast.getTextOfLatestToast());
        // The latest toast is cleared first, so the null check proves that no toast was raised,
        // instead of reading the timeout toast that is still there.
        ShadowToast.reset();
        ErrorHandler.showError(app, new IOException("broken pipe"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
