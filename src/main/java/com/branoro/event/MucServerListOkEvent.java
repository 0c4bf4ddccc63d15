package com.branoro.event;

/**
 * The MUC server list was fetched.
 */
public class MucServerListOkEvent {
}
