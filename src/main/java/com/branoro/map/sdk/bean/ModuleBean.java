package com.branoro.map.sdk.bean;

import android.content.Context;

import com.branoro.map.sdk.core.ModuleCoreImpl;

/**
 * The app's one {@link ModuleCore}, made and started on first use.
 */
public class ModuleBean extends ModuleCoreImpl {
    private static ModuleBean instance;

    private ModuleBean(Context context) {
        super(context);
    }

    public static synchronized ModuleBean getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleBean(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }
}
