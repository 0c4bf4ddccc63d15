package com.drarezo.http.error;

/**
 * An error the user is not told about: observers show no toast for it.
 */
public class IgnoreException extends RuntimeException {
}
