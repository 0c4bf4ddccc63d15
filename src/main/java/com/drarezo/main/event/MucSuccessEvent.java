package com.drarezo.main.event;

/**
 * The MUC login succeeded.
 */
public class MucSuccessEvent {
}
