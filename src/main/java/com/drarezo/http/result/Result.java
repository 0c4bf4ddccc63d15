package com.drarezo.http.result;

/**
 * The envelope every REST answer of the app's servers comes in:
 * {@code {"code": 0, "msg": "...", "data": ...}}. Code 0 is success; any other code is the
 * server's error code, with msg telling why.
 */
public class Result<T> {
    public static final int SUCCESS = 0;

    private int code;
    private String msg;
    private T data;

    /**
     * A successful result without data, for callers that fill it in themselves.
     */
    public static <T> Result<T> empty() {
        return new Result<>();
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg=" + msg + ", data=" + data + '}';
    }
}
