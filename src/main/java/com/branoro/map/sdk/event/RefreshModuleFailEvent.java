/*
 * Carries the module whose install failed to subscribers; the module is set once when the event is
 * built and is only read after that.
 */
package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * Installing a downloaded module failed.
 */
public class RefreshModuleFailEvent {
    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
