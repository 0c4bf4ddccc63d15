package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module's download or install moved on. {@code (state, module)} reports a new install state
 * (see {@link ModuleInfo}) and has no percentage (-1); {@code (module, progress)} reports a
 * download percentage, so its state is 5 (downloading).
 */
public class RefreshModuleProgressEvent {
    private final ModuleInfo module;
    private final int state;
    private final int progress;

    public RefreshModuleProgressEvent(int state, ModuleInfo module) {
        this.module = module;
        this.state = state;
        this.progress = -1;
    }

    public RefreshModuleProgressEvent(ModuleInfo module, int progress) {
        this.module = module;
        this.state = 5;
        this.progress = progress;
    }

    public ModuleInfo getModule() {
        return module;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
