package com.branoro.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide setup, from which Glide's processor generates {@code GlideApp}.
 */
@GlideModule
public class McGlideModule extends AppGlideModule {
}
