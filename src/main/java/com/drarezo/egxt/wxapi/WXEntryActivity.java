/*
 * Receives results that the WeChat SDK sends back to the app. Both onCreate and onNewIntent hand
 * the incoming intent to an IWXAPI built with the app id, which calls back into onReq or onResp. A
 * successful response passes its auth code to the rest of the app as a WechatLoginEvent on the
 * default EventBus. The activity closes itself after every response and detaches the API when
 * destroyed.
 */
package com.drarezo.egxt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.drarezo.start.event.WechatLoginEvent;
import com.drarezo.util.BuildConfigHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns signature checking off in the SDK.
        this.api = WXAPIFactory.createWXAPI(this, BuildConfigHelper.Companion.weixinAppId(), false);
        this.api.registerApp(BuildConfigHelper.Companion.weixinAppId());
        // Dispatch happens through this activity's onReq and onResp, so onResp runs in response to
        // this call.
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent pointing at the newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is handled; every request is ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            // Denied or cancelled logins post nothing, but the activity still closes below.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The response is read as an auth response, and its code is the only data passed
                // on to subscribers.
                String code = ((SendAuth.Resp) baseResp).code;
                EventBus.getDefault().post(new WechatLoginEvent(code));
                break;
        }
        // finish runs for every errCode, including ones that match no case.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // api is null only when onCreate never reached its assignment.
        if (api != null) {
            api.detach();
        }
    }
}
