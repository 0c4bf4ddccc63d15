package com.drarezo.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;

/**
 * A Weex page: its name as the title and its bundle's address. The Weex engine that would render
 * the bundle is not part of this build (see WeexBean).
 */
public class WeexActivity extends McBaseActivity {

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView bundle = new TextView(this);
        bundle.setPadding(32, 32, 32, 32);
        bundle.setText(getIntent().getStringExtra("bundleUrl"));
        setContentView(bundle);
        setToolbarTitle(getIntent().getStringExtra("pageName"));
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WeexActivity.class);
        }

        public IntentBuilder pageName(String pageName) {
            intent.putExtra("pageName", pageName);
            return this;
        }

        public IntentBuilder bundleUrl(String bundleUrl) {
            intent.putExtra("bundleUrl", bundleUrl);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
