package com.branoro.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page in the app's web container as its cordova.js talks to Cordova's bridge (Robolectric's
 * web view runs no script): it asks for the bridge's secret by a prompt, in polling mode, makes each
 * cordova.exec through the exposed _cordovaNative on a thread of its own, and polls for answers.
 */
public class WebPage {
    private final ExposedJsApi bridge;
    private final int secret;
    private final Map<String, List<String>> answers = new ConcurrentHashMap<>();
    private int calls;

    public WebPage(WebView web) {
        JsPromptResult result = new JsPromptResult(done -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(service, action, args); gives the call's callback id. */
    public String exec(String service, String action, String args) throws Exception {
        String id = service + calls++;
        List<Exception> failed = new ArrayList<>();
        Thread thread = new Thread(() -> {
            try {
                receive(bridge.exec(secret, service, action, id, args));
            } catch (Exception e) {
                failed.add(e);
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (!failed.isEmpty()) {
            throw failed.get(0);
        }
        return id;
    }

    /**
     * What the call was answered so far (after the main thread has run), each answer as "S" or
     * "F" (success, failure), "1" when more may follow or "0", a space and the payload: "N" for
     * none, "s" and a text, "n" and a number, or JSON.
     */
    public List<String> answers(String id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        receive(bridge.retrieveJsMessages(secret, false));
        return answers.getOrDefault(id, new ArrayList<>());
    }

    private void receive(String batch) {
        while (batch != null && !batch.isEmpty() && !batch.equals("*")) {
            int space = batch.indexOf(' ');
            int end = space + 1 + Integer.parseInt(batch.substring(0, space));
            String[] message = batch.substring(space + 1, end).split(" ", 3);
            answers.computeIfAbsent(message[1], id -> new CopyOnWriteArrayList<>()).add(message[0].substring(0, 2) + " " + message[2]);
            batch = batch.substring(end);
        }
    }
}
