package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

/** Hears the notice messages of team changes. */
public interface TeamNoticeListener {
    void onResult(IMMessage notice);
}
