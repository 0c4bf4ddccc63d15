package com.drarezo.session.events;

/**
 * A group found from the session list was opened.
 */
public class GroupResultClickEvent {
}
