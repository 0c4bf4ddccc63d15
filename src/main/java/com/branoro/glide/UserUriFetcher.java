package com.branoro.glide;

import android.content.Context;
import android.net.Uri;

import com.branoro.model.OrganizationUser;

/**
 * Fetches a person's avatar URI ({@link McUri#toUserUri}).
 */
class UserUriFetcher extends AvatarFetcher<OrganizationUser> {

    UserUriFetcher(Context context, Uri uri) {
        super(context, uri, new DefaultUserAvatarInterceptor());
    }
}
