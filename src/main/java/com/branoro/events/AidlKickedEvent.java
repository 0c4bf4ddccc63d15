package com.branoro.events;

/**
 * The IM server kicked this login out (another device logged in); open web modules are told.
 */
public class AidlKickedEvent {
}
