package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drarezo.egxt.R;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;

/**
 * Account and security: the account the user is logged in with, and the way to the app lock's settings.
 */
public class AccountAndSafeActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        UserInfo user = MucSdk.curUserInfo();
        if (user != null) {
            ((TextView) findViewById(R.id.account_uid)).setText(user.getUid());
            ((TextView) findViewById(R.id.account_name)).setText(user.getName());
        }
        findViewById(R.id.account_lock).setOnClickListener(v -> startActivity(new Intent(this, SettingLockActivity.class)));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.mc_setting_account;
    }
}
