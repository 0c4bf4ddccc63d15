package com.branoro.type;

/**
 * Where the main screen was opened from: the login, or the main screen itself (a restart after a
 * theme or language change).
 */
public enum MainFromType {
    MAIN,
    LOGIN
}
