/*
 * Shows the splash layout and fills splash_layout_f with a new SplashFragment, which holds this
 * screen's content.
 */
package com.drarezo.start.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarezo.base.LifecycleActivity;
import com.drarezo.egxt.R;
import com.drarezo.start.fragment.SplashFragment;
import com.branoro.utils.FragmentUtil;

public class SplashActivity extends LifecycleActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), SplashFragment.newInstance(), R.id.splash_layout_f);
    }
}
