package com.drarezo.start.event;

/**
 * WeChat authorised the login and returned its one-time {@code code}.
 */
public class WechatLoginEvent {
    private final String code;

    public WechatLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
