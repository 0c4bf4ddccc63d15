/*
 * Shows the guide layout; its start button opens SplashActivity and closes this page.
 * IntentBuilder offers a static way to start it from a given context.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drarezo.egxt.R;

/**
 * The welcome page of a first start; its button goes on to the app's start.
 */
public class GuidePageActivity extends AppCompatActivity {

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.guide_start).setOnClickListener(v -> {
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing here keeps back from returning to the guide from the splash screen.
            finish();
        });
    }

    public static class IntentBuilder {
        private final Context context;

        private IntentBuilder(Context context) {
            this.context = context;
        }

        public void start() {
            context.startActivity(new Intent(context, GuidePageActivity.class));
        }
    }
}
