package com.drarezo.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.drarezo.matisse.R;
import com.drarezo.matisse.MatisseFrom;

/**
 * How the picker is set up for its current use: the caller sets the fields before opening it.
 */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public int themeId = R.style.AppStyle;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** selected items show their order (1, 2, ...) instead of a check */
    public boolean countable;
    /** the "original size" switch is offered */
    public boolean checkOrigin;
    public int maxSelectable = 1;
    public MatisseFrom matisseFrom = MatisseFrom.Other;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    public boolean needOrientationRestriction() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public boolean singleSelectionModeEnabled() {
        return !countable && maxSelectable == 1;
    }
}
