package com.drarezo.http.error;

/**
 * A server answer saying the access token has expired (see {@link ErrorHandler#EXPIRE_CODE}); a
 * re-login and a retry can mend it.
 */
public class AccessTokenExpiredException extends McHttpException {
    public AccessTokenExpiredException(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
