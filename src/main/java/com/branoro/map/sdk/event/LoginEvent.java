package com.branoro.map.sdk.event;

/**
 * The result of an app-store (MAM) login, posted sticky: its status and, on failure, the message.
 */
public class LoginEvent {
    private final MdEvent.Status status;
    private String msg;

    public LoginEvent(MdEvent.Status status) {
        this.status = status;
    }

    public LoginEvent(MdEvent.Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public MdEvent.Status getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
