package com.drarezo.start.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FragmentUtil;
import com.drarezo.start.fragment.FingerprintFragment;

/**
 * The app lock's unlock page (LockBean opens it): FingerprintFragment, which closes it once a
 * finger is recognised and keeps back from leaving it.
 */
public class LockActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(), FingerprintFragment.newInstance(), android.R.id.content);
        }
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
