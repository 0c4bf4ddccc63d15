package com.drarezo.app.card.event;

/**
 * The user pulled the workplace to refresh it.
 */
public class WeexRefreshByUserEvent {
}
