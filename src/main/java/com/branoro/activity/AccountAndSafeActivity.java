package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drarezo.egxt.R;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;

/**
 * Account and security: the account the user is logged in with.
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
    }

    @Override
    public int getActionBarTitle() {
        return R.string.mc_setting_account;
    }
}
