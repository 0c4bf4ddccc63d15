package com.drarezo.im.api.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** The IM features the server grants the user (answered at login). */
public class ImAccess {

    static final String IM_ZOOM_VIDEO = "IM_ZOOM_VIDEO";

    private final Set<String> granted;
    private final boolean all;

    public ImAccess(Collection<String> granted, boolean all) {
        this.granted = new HashSet<>(granted);
        this.all = all;
    }

    /** Video meetings from chats. */
    public boolean HAS_IM_ZOOM_VIDEO() {
        return all || granted.contains(IM_ZOOM_VIDEO);
    }
}
