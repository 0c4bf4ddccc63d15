/*
 * Message notification settings screen with five switches that read and write state through the
 * SettingBean singleton. afterViews sets each switch from the cached client settings and only then
 * attaches listeners, so setting the initial state writes nothing back. onCheckedChanged chooses
 * what to store by the switch's id. The mute-time and plain-text changes run on the app thread
 * pool, and the other changes run on the main thread. The new-message switch also shows or hides
 * the notice-content area.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.egxt.R;
import com.drarezo.im.api.model.CacheInfo;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.utils.AppUtil;

import io.reactivex.Observable;

public class SettingMessageActivity extends McBaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.setting_message_new_sb)
    Switch mNewSB;
    @BindView(R.id.setting_message_show_sb)
    Switch mShowMsgSB;
    @BindView(R.id.setting_message_harass_sb)
    Switch mHarassSB;
    @BindView(R.id.setting_message_voice_sb)
    Switch mVoiceSB;
    @BindView(R.id.setting_message_vibration_sb)
    Switch mVibrationSB;
    @BindView(R.id.setting_message_notice_content_ll)
    View mDynamicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);
        ButterKnife.bind(this);
        afterViews();
    }


    void afterViews(){
        setToolbarTitle(getString(R.string.setting_new_msg));
        final CacheInfo cacheInfo = SettingBean.getInstance().getClientCache();
        if(cacheInfo!=null){
            // getPush_plain returns a Boolean that may be null; null is treated as off, so only an
            // explicit true checks the switch.
            mShowMsgSB.setChecked(cacheInfo.getPush_plain()!=null&&cacheInfo.getPush_plain());
            mHarassSB.setChecked(cacheInfo.isSetMuteStartEndTime());
        }else{
            // Without cached client settings, both switches start checked.
            mShowMsgSB.setChecked(true);
            mHarassSB.setChecked(true);
        }


        mVoiceSB.setChecked(SettingBean.getInstance().isMessageVoiceEnableByCacheInfo());
        mVibrationSB.setChecked(SettingBean.getInstance().isMessageVibrateEnableByCacheInfo());

        final boolean hasNewNotices = SettingBean.getInstance().isNotifyMessageEnableByCacheInfo();
        mNewSB.setChecked(hasNewNotices);

        // Listeners are attached after the setChecked calls; attaching them earlier would run
        // onCheckedChanged during setup and write the same values back.
        mNewSB.setOnCheckedChangeListener(this);
        mShowMsgSB.setOnCheckedChangeListener(this);
        mHarassSB.setOnCheckedChangeListener(this);
        mVoiceSB.setOnCheckedChangeListener(this);
        mVibrationSB.setOnCheckedChangeListener(this);

        enableResetView(hasNewNotices);
    }


    /**
     * INVISIBLE keeps the area's space in the layout when notifications are off.
     */
    private void enableResetView(boolean enable) {
        if (enable) {
            mDynamicView.setVisibility(View.VISIBLE);
        } else {
            mDynamicView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.setting_message_harass_sb:
                // empty() completes as soon as it is subscribed, and subscribeOn moves that onto
                // the app pool, so doOnTerminate runs the write off the main thread. Checked calls
                // the no-argument setMuteTime, unchecked passes 0 and 0.
                Observable.empty().subscribeOn(AppUtil.appPool()).compose(bindToLifecycle()).doOnTerminate(()->{
                    if(checked) {
                        SettingBean.getInstance().setMuteTime();
                    }else
                        SettingBean.getInstance().setMuteTime(0, 0);
                }).subscribe();
                break;
            case R.id.setting_message_new_sb:
                // Runs on the main thread, then shows or hides the notice-content area to match
                // the switch.
                SettingBean.getInstance().setMessageNotify(checked);
                enableResetView(checked);
                break;
            case R.id.setting_message_show_sb:
                // Same empty-Observable pattern as the mute switch, used to run the plain-text
                // write on the app pool.
                Observable.empty().subscribeOn(AppUtil.appPool()).compose(bindToLifecycle()).doOnTerminate(()->   SettingBean.getInstance().setMessagePlain(checked)).subscribe();
                break;
            case R.id.setting_message_voice_sb:
                SettingBean.getInstance().setMessageVoice(checked);
                break;
            case R.id.setting_message_vibration_sb:
                SettingBean.getInstance().setMessageVibrate(checked);
                break;
            default:
                break;
        }
    }
}
