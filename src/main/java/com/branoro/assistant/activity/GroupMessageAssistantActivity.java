package com.branoro.assistant.activity;

import com.branoro.activity.McBaseActivity;

/**
 * The group message assistant (one message to many). Nothing opens it yet: the message tab's
 * shortcut to it is never offered.
 */
public class GroupMessageAssistantActivity extends McBaseActivity {
}
