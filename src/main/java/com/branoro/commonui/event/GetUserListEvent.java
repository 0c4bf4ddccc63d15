package com.branoro.commonui.event;

import com.branoro.commonui.model.UserInfo;

import java.util.List;

/**
 * Group members fetched late, for the web page that asked for them.
 */
public class GetUserListEvent {

    private final List<UserInfo> userInfoList;

    public GetUserListEvent(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }
}
