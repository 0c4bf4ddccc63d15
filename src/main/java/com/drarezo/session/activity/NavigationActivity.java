/*
 * Builds a geo URI from the extras and asks any app to view it. If no app can take it, a toast is
 * shown. The activity finishes either way.
 */
package com.drarezo.session.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.util.ToastUtils;

/** Leads to a place ("lat", "lon"): hands it to a map app. */
public class NavigationActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras read as 0. For example, lat 1.5 and lon 2.25 give "1.5,2.25".
        String place = getIntent().getDoubleExtra("lat", 0) + "," + getIntent().getDoubleExtra("lon", 0);
        try {
            // The same pair serves as both the centre and the query.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(this, R.string.p_session_no_map_app);
        }
        // Finishes whether or not a map app opened.
        finish();
    }
}
