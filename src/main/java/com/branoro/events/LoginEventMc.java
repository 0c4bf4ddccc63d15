package com.branoro.events;

/**
 * The app finished logging in.
 */
public class LoginEventMc {
}
