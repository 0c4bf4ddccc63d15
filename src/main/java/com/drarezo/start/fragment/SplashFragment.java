package com.drarezo.start.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.bean.SplashAdBean;

import com.drarezo.base.BaseFragment;
import com.drarezo.egxt.R;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;

import java.io.File;

/**
 * The splash screen, with the app store's advert when one was fetched: after a moment it goes on to the main screen when a login is stored (which
 * it renews in the background), or to the login screen when none is, and from there to the main
 * screen once the login is stored.
 */
public class SplashFragment extends BaseFragment {

    private static final long SPLASH_MILLIS = 800;
    private static final int REQUEST_LOGIN = 1;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        File ad = SplashAdBean.adFile(view.getContext());
        if (ad.exists()) {
            ImageView adView = view.findViewById(R.id.splash_ad);
            adView.setImageURI(Uri.fromFile(ad));
            adView.setVisibility(View.VISIBLE);
        }
        view.postDelayed(this::enter, SPLASH_MILLIS);
    }

    private void enter() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (MucSdk.canLogin()) {
            MucSdk.getInstance().autoLogin(null);
            MainActivity.intent(activity).start();
            activity.finish();
        } else {
            startActivityForResult(LoginActivity.intent(activity).needUserLogin(true).get(), REQUEST_LOGIN);
        }
    }

    /**
     * Back from the login screen: on to the main screen when the login was stored, else the app
     * ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && getActivity() != null) {
            if (MucSdk.canLogin()) {
                MainActivity.intent(getActivity()).start();
            }
            getActivity().finish();
        }
    }
}
