package com.branoro.assistant.event;

/**
 * The group assistant's sessions changed.
 */
public class GroupAssistantEvent {
}
