/*
 * Swaps the fragment shown in a container in one transaction.
 */
package com.branoro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class FragmentUtil {

    private FragmentUtil() {
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // Commits even after the state is saved, so the change can be lost if the activity is
        // restored.
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
