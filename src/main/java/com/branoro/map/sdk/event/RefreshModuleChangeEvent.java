package com.branoro.map.sdk.event;

/**
 * An installed module changed (a new version was installed); pages showing it load it again.
 */
public class RefreshModuleChangeEvent {
}
