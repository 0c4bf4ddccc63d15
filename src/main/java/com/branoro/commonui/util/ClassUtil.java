/*
 * Reports whether the mail module is on the class path by loading its class by name. A missing
 * class means the module is absent.
 */
package com.branoro.commonui.util;

/**
 * Which optional modules this build carries, found by their classes.
 */
public final class ClassUtil {
    private static final String MAIL_CLASS = "com.branoro.utils.MailUtil";

    private ClassUtil() {
    }

    public static boolean isMailPresent() {
        return isPresent(MAIL_CLASS);
    }

    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
