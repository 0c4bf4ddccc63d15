package com.branoro.serviceno.event;

/**
 * A service number message was added to the favourites.
 */
public class ServiceFavEvent {
}
