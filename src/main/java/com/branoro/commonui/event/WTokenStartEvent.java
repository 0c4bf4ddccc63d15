package com.branoro.commonui.event;

/**
 * A soft token (W-Token) is being generated.
 */
public class WTokenStartEvent {
}
