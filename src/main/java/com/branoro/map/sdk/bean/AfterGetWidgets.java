package com.branoro.map.sdk.bean;

/**
 * Runs when a catalogue refresh has ended, whether it succeeded or not.
 */
public interface AfterGetWidgets {
    void doAfter();
}
