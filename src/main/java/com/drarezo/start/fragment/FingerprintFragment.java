/*
 * A lock screen that unlocks with a fingerprint. It shows the user's head image and opens
 * FingerprintDialogFragment as soon as its view exists. Tapping the fingerprint icon or the tip
 * text opens the dialog again. A match resets the pattern failure count in LockBean and finishes
 * the activity. The other-login link asks for confirmation and then hands over to
 * LockBean.clickOtherLogin.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseFragment;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.bean.LockBean;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;

import java.util.concurrent.TimeUnit;

/**
 * 功能：指纹解锁
 */
public class FingerprintFragment extends BaseFragment {

    public static FingerprintFragment newInstance() {
        return new FingerprintFragment();
    }

    @BindView(R.id.iv_unlock_head)
    ImageView headIV;
    @BindView(R.id.iv_finger_logo)
    AppCompatImageView fingerLogoIV;
    @BindView(R.id.tv_finger_unlock_tips)
    TextView tipsTV;
    @BindView(R.id.tv_other_login)
    TextView otherLoginTV;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        ButterKnife.bind(this, layout);
        // The head image is loaded for the current MucSdk uid.
        GlideUtil.createContactHead(headIV,MucSdk.uid());
        // Head taps are only logged. throttleFirst lets the first tap of each one-second window
        // through, so taps at 0 s, 0.4 s and 1.2 s pass at 0 s and 1.2 s. bindToLifecycle ends
        // each subscription with the fragment.
        RxView.clicks(headIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    MLog.d("Head clicked");
                });


        // The icon and the tip text both reopen the fingerprint dialog.
        RxView.clicks(fingerLogoIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> authFingerprint());
        RxView.clicks(tipsTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> authFingerprint());
        RxView.clicks(otherLoginTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> changeAccount());
        return layout;
    }

    /***
     * 更换账号
     */
    private void changeAccount() {
        // Confirmation before switching account; cancel leaves the lock screen as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_change_account_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            LockBean.getInstance(getContext()).clickOtherLogin(getActivity());
        });

        // Wrapped in McDialogFragment and shown in the activity's fragment manager.
        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prompts for a fingerprint at once, without waiting for a tap.
        authFingerprint();
    }

    private void authFingerprint() {
        // Each call creates and shows a new dialog in the activity's fragment manager.
        FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                // A match clears the pattern failure count and closes the lock activity.
                LockBean.getInstance(getContext()).resetPatternFailedTimes();
                getActivity().finish();
            }

            @Override
            public void onFailed() {

            }
        }).show(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press.
        return true;
    }

}
