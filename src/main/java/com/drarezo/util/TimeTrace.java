package com.drarezo.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Times each run of a method: logged at once under {@link #value()}, or added to the method's
 * total in collect mode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TimeTrace {

    String value() default "TimeTrace";

    boolean isCollectMode() default false;
}
