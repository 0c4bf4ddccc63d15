package com.branoro.events;

/**
 * Asks the current screen to show its loading dialog.
 */
public class ShowLoadingDialogEvent {
}
