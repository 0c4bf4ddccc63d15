package com.branoro.event;

/**
 * The floating ball was shown.
 */
public class FloatBallShowEvent {
}
