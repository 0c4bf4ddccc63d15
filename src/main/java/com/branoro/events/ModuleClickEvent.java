/*
 * Carries the opened module, exactly as given, to the event's subscribers.
 */
package com.branoro.events;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * The user opened a module.
 */
public class ModuleClickEvent {
    private final ModuleInfo module;

    public ModuleClickEvent(ModuleInfo module) {
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
