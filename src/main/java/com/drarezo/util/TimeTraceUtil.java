package com.drarezo.util;

import com.drarezo.log.MLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class TimeTraceUtil {

    private static final Map<String, Long> totals = new HashMap<>();

    private TimeTraceUtil() {
    }

    public static String getMethodName(Method method) {
        return method.getDeclaringClass().getSimpleName() + "#" + method.getName();
    }

    /**
     * Adds one run's cost to the method's total and logs the total.
     */
    public static synchronized void addCollect(Method method, long cost) {
        String name = getMethodName(method);
        Long total = totals.get(name);
        total = total == null ? cost : total + cost;
        totals.put(name, total);
        MLog.d(name + " total cost " + total + "ms");
    }
}
