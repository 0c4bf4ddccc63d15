package com.drarezo.session.activity;

import com.branoro.activity.McBaseActivity;

/**
 * Starting a private group. Nothing opens it yet: the message tab's shortcut to it is never offered.
 */
public class PrivateGroupActivity extends McBaseActivity {
}
