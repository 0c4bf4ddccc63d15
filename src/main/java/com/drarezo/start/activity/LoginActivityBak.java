/*
 * A login screen whose views ButterKnife binds into its fields. The button sends the account and
 * password to ModuleBean's pwdLogin. The result arrives later as a LoginEvent on the event bus,
 * which the activity follows from onCreate until onDestroy.
 */
package com.drarezo.start.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The former login screen (its views are bound by LoginActivityBak_ViewBinding): the account and
 * password log in to the app store; on success it closes with RESULT_OK, on failure it tells why
 * and stays.
 */
public class LoginActivityBak extends AppCompatActivity {
    /**
     * These fields are package-visible rather than private because the binding class assigns them
     * directly.
     */
    EditText login_username_et;
    EditText login_password_et;
    Button login;
    TextView login_can_not;
    TextView login_forget_password;
    TextView tv_gesture_tips;
    ImageButton login_user_clear;
    ImageButton login_pwd_clear;
    ImageButton login_pwd_show;
    ScrollView login_scrollview;
    LinearLayout code_layout;
    ImageView login_img_code;
    EditText login_code_et;
    TextView version;
    ImageView login_logo;
    View layout_safe_first_recognize;
    LinearLayout login_href_left;
    LinearLayout login_href_center;
    LinearLayout login_href_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bak);
        // bind must follow setContentView, since it looks the views up in that layout; login is
        // null before it.
        ButterKnife.bind(this);
        // Only the account is trimmed; the password is sent as typed, so spaces in it count.
        login.setOnClickListener(v -> ModuleBean.getInstance(this)
                .pwdLogin(login_username_et.getText().toString().trim(), login_password_et.getText().toString()));
        // The subscriber is not sticky, so a LoginEvent posted before this registration is not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Any status other than Success counts as a failure and shows the event's message.
        if (event.getStatus() == MdEvent.Status.Success) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
