package com.branoro.commonui.type;

/**
 * The app's processes: the main one, and ":tools" for web pages and uploads.
 */
public enum ProcessType {
    MAIN(""),
    TOOLS(":tools"),
    OTHER(null);

    private final String suffix;
    private String processName;

    ProcessType(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The type of the named process of this package.
     */
    public static ProcessType of(String packageName, String processName) {
        for (ProcessType type : values()) {
            if (type.suffix != null && (packageName + type.suffix).equals(processName)) {
                type.processName = processName;
                return type;
            }
        }
        OTHER.processName = processName;
        return OTHER;
    }

    public String getProcessName() {
        return processName;
    }
}
