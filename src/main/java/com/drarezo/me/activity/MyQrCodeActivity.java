package com.drarezo.me.activity;

import com.branoro.activity.McBaseActivity;

/**
 * The QR code of a person's card (intent extra "uid"), to share it. The code's content comes with
 * the "me" screens.
 */
public class MyQrCodeActivity extends McBaseActivity {
}
