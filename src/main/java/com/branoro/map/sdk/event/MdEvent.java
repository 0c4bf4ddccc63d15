package com.branoro.map.sdk.event;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Collection;

/**
 * The app-store (MAM) events that have no class of their own.
 */
public class MdEvent {

    public enum Status {
        Success, Fail
    }

    /** The module catalogue changed: screens listing modules read it again. */
    public static class RefreshModuleEvent {
    }

    /** The app language changed. */
    public static class RefreshLanguageEvent {
    }

    /** A lock gesture was drawn and saved. */
    public static class GestureTrainEvent {
    }

    /**
     * Modules were taken off the favourites: {@code modules} (null when one module went through
     * the single-module path), with {@code success} or the {@code throwable} that stopped it.
     */
    public static class ModuleDeleteEvent {
        private final Collection<ModuleInfo> modules;
        private final boolean success;
        private final Throwable throwable;

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, boolean success) {
            this.modules = modules;
            this.success = success;
            this.throwable = null;
        }

        public ModuleDeleteEvent(Collection<ModuleInfo> modules, Throwable throwable) {
            this.modules = modules;
            this.success = false;
            this.throwable = throwable;
        }

        public Collection<ModuleInfo> getModules() {
            return modules;
        }

        public boolean isSuccess() {
            return success;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }

    /**
     * Progress of the app's own update download: -1 when it starts, 0..100 while it runs,
     * Integer.MAX_VALUE when the file at {@code path} is complete, Integer.MIN_VALUE when it failed
     * with {@code throwable}. {@code xMd5} is the X-Md5 header of the download, empty when absent.
     */
    public static class RefreshAppUpdateProgressEvent {
        private final int progress;
        private final String path;
        private final String xMd5;
        private final Throwable throwable;

        public RefreshAppUpdateProgressEvent(int progress, String path, String xMd5) {
            this.progress = progress;
            this.path = path;
            this.xMd5 = xMd5;
            this.throwable = null;
        }

        public RefreshAppUpdateProgressEvent(Throwable throwable) {
            this.progress = Integer.MIN_VALUE;
            this.path = null;
            this.xMd5 = null;
            this.throwable = throwable;
        }

        public int getProgress() {
            return progress;
        }

        public String getPath() {
            return path;
        }

        public String getxMd5() {
            return xMd5;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
