package com.drarezo.aop;

import com.drarezo.log.MLog;

import org.aspectj.lang.JoinPoint;

/**
 * The app's main aspect; its advice is woven into the application's start.
 */
public class MainAspect {

    private static final MainAspect INSTANCE = new MainAspect();

    public static MainAspect aspectOf() {
        return INSTANCE;
    }

    public void afterOnCreate(JoinPoint joinPoint) {
        MLog.d("after " + joinPoint.getSignature().toShortString());
    }
}
