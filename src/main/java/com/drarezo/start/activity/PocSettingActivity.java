/*
 * Edits the proof-of-concept server settings kept in ConfigBean. onCreate fills the host and the
 * two port fields from the stored values, and the button calls save, which needs a host but stores
 * the ports as typed. PocBean.check lets login go on once the host saved here is non-empty.
 */
package com.drarezo.start.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ConfigBean;
import com.drarezo.egxt.R;
import com.drarezo.start.bean.PocBean;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McButton;

/**
 * The server of a proof-of-concept build (see {@link PocBean}): its host, which login waits for,
 * and the ports of its message and file services.
 */
public class PocSettingActivity extends McBaseActivity {
    /**
     * ConfigBean keys for the two ports, stored as trimmed strings with no number check; the host
     * uses PocBean.KEY_HOST instead.
     */
    static final String KEY_MSG_PORT = "poc_msg_port";
    static final String KEY_FILE_PORT = "poc_file_port";

    @BindView(R.id.login_host_et)
    TextInputEditText hostET;
    @BindView(R.id.login_msg_port)
    TextInputEditText msgPortET;
    @BindView(R.id.login_file_port)
    TextInputEditText filePortET;
    @BindView(R.id.setting)
    McButton setBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poc_setting);
        // This must follow setContentView, because the bound fields are looked up in the inflated
        // layout and stay null until then.
        ButterKnife.bind(this);
        setToolbarTitle(R.string.login_poc_setting);
        ConfigBean config = ConfigBean.getInstance();
        hostET.setText(config.get(PocBean.KEY_HOST));
        msgPortET.setText(config.get(KEY_MSG_PORT));
        filePortET.setText(config.get(KEY_FILE_PORT));
        setBtn.setOnClickListener(v -> save());
    }

    private void save() {
        String host = hostET.getText().toString().trim();
        if (TextUtils.isEmpty(host)) {
            // The field's hint serves as the message for an empty host, and the screen stays open.
            ToastUtils.showShort(this, hostET.getHint());
            return;
        }
        ConfigBean config = ConfigBean.getInstance();
        // Login checks this key, so saving a host ends the POC "not configured" dialog.
        config.config(PocBean.KEY_HOST, host);
        config.config(KEY_MSG_PORT, msgPortET.getText().toString().trim());
        // An empty port is saved as an empty string.
        config.config(KEY_FILE_PORT, filePortET.getText().toString().trim());
        finish();
    }
}
