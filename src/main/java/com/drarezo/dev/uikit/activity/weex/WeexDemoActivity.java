package com.drarezo.dev.uikit.activity.weex;

import android.app.Activity;
import android.os.Bundle;

import com.drarezo.weex.WeexActivity;

/**
 * The Weex demo of the developer menu: opens the demo bundle's page.
 */
public class WeexDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeexActivity.intent(this).pageName("index.js").bundleUrl("http://dev.example/weex/index.js").start();
        finish();
    }
}
