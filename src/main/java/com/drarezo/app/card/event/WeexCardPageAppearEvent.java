package com.drarezo.app.card.event;

/**
 * The page holding the workplace cards came into view.
 */
public class WeexCardPageAppearEvent {
}
