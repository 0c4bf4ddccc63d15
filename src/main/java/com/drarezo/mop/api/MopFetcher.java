package com.drarezo.mop.api;

import android.support.annotation.Nullable;

/**
 * Where the MOP SDK gets the current user's employee id and the device id when it needs them.
 */
public interface MopFetcher {

    @Nullable
    String fetchEmpId();

    @Nullable
    String fetchDeviceId();
}
