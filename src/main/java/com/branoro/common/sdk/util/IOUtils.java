package com.branoro.common.sdk.util;

/**
 * Stream helpers: those of Apache Commons IO.
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
