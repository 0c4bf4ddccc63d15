/*
 * Builds a team's avatar image for the image loader: fetchDataSource loads the TeamInfo named by
 * the uri's id parameter, and fetchDataStream turns it into image bytes. If the team's head info
 * is an http URL, that image is downloaded directly. Otherwise up to four member images are read
 * from the shared disk cache or fetched per user, and any that fail are replaced by text
 * placeholders. FileCacheUtils then tiles them into one bitmap. The volatile cancel flag and the
 * okHttpStreamFetcher field are the state shared with onCancel and cleanup, which may run on
 * another thread while a load is in progress.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.util.SizeUtils;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class DefaultGroupAvatarInterceptor implements AvatarInterceptor<TeamInfo> {
    /**
     * Set only on the URL branch of fetchDataStream so onCancel and cleanup can reach the running
     * download; it stays null for composed avatars.
     */
    protected OkHttpStreamFetcher okHttpStreamFetcher;
    /**
     * Written by onCancel and read by the loading thread between steps; volatile so the loader
     * sees the change without locking.
     */
    private volatile boolean cancel;

    @NonNull
    @Override
    public Future<TeamInfo> fetchDataSource(@NonNull final Context context, @NonNull Uri uri) {
        final String teamId = uri.getQueryParameter("id");
        // An absent or empty id fails at once, before any lookup starts.
        if (TextUtils.isEmpty(teamId)) {
            throw new IllegalArgumentException("TeamId cannot be null");
        }

        // No scheduler is applied, so toFuture subscribes immediately and getTeam runs on the
        // calling thread; its exception is delivered through Future.get.
        return Observable.fromCallable(new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() throws Exception {
                return GroupManager.get().getTeam(teamId, DataFetchType.LOCAL_REMOTE, false);
            }
        }).toFuture();
    }


    @NonNull
    @Override
    public InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull TeamInfo teamInfo) throws Throwable {
        // Only head info that begins with "http" is treated as a downloadable image; empty or
        // other values fall through to composing from members.
        if (!TextUtils.isEmpty(teamInfo.getHeadinfo()) && teamInfo.getHeadinfo().startsWith("http")) {
            if (cancel) {
                throw new IllegalArgumentException("request has been canceled");
            }

            // The field is assigned before loadData so that a concurrent onCancel can abort this
            // download.
            okHttpStreamFetcher = new OkHttpStreamFetcher(OkHttpUrlLoader.Factory.getInternalClient(), new GlideUrl(teamInfo.getHeadinfo()));
            return okHttpStreamFetcher.loadData(priority);
        } else {
            ArrayList<String> topAccount = teamInfo.getTopAccount();
            ArrayList<String> topAppkey = teamInfo.getTopAppkey();
            // Accounts are required, while appkeys are optional and matched to accounts by index.
            if (topAccount == null) {
                throw new IllegalArgumentException("TopAccount cannot be null");
            }

            // Pixel side of the composed image and of each text placeholder, converted from a
            // fixed dp value.
            int size = SizeUtils.dp2px(context, FileCacheUtils.SIZE);

            InputStream inputStream = null;
            String uid = null;
            String appkey = null;
            List<Bitmap> bitmapList = new ArrayList<>(4);
            // At most four members are used, which is the most tiles getAvatar lays out; empty
            // uids are skipped, so accounts ["a", "", "b"] give two tiles.
            for (int i = 0, len = Math.min(4, topAccount.size()); i < len; i++) {
                if (!cancel) {
                    uid = topAccount.get(i);
                    if (!TextUtils.isEmpty(uid)) {
                        // A shorter or missing appkey list gives a null appkey for the remaining
                        // members.
                        appkey = topAppkey != null && i < topAppkey.size() ? topAppkey.get(i) : null;

                        OrganizationUser user = new OrganizationUser();
                        user.setUid(uid);
                        user.setAppkey(appkey);
                        try {
                            // Reuses the file a user avatar load wrote under the plain uid name,
                            // which avoids a network fetch; a "_"-prefixed placeholder file is not
                            // read here.
                            File file = new File(FileCacheUtils.getCacheDiskFile(context), uid);
                            if (file.exists()) {
                                inputStream = new FileInputStream(file);
                            } else {
                                inputStream = new UserUriFetcher(context, McUri.toUserUri(user).build()).loadData(priority);
                            }

                            // Cancel is checked again after the slow read; breaking here still
                            // runs the finally that closes the stream.
                            if (!cancel) {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                if (bitmap != null) {
                                    bitmapList.add(bitmap);
                                } else {
                                    // Sends an undecodable image down the placeholder path, so
                                    // each non-empty uid still adds one tile.
                                    throw new IllegalArgumentException();
                                }
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            //如果取不到
                            int color = ContextCompat.getColor(context, R.color.background_color_avatar);
                            // user_color must be a decimal int holding ARGB bits, such as "-1"; an
                            // unparsable value is ignored and the resource colour stays.
                            String userColorStr = uri.getQueryParameter("user_color");
                            try {
                                if (!TextUtils.isEmpty(userColorStr)) {
                                    color = Integer.valueOf(userColorStr);
                                }
                            } catch (Exception ignored) {
                            }
                            // The placeholder is drawn at the same pixel size as a loaded tile.
                            bitmapList.add(FileCacheUtils.getTextBitmap(context, user.getUid(), user.getAppkey(), user.getDeptId(), size, color));
                        } finally {
                            // Closes the stream opened for this member, also after a failure.
                            IOUtils.closeQuietly(inputStream);
                        }
                    }
                } else {
                    break;
                }

            }
            // A cancel during the loop throws here instead of composing a partial avatar.
            if (cancel) {
                throw new IllegalArgumentException("request has been canceled");
            }

            int radius = SizeUtils.dp2px(context, FileCacheUtils.RADIUS);
            int border = SizeUtils.dp2px(context, FileCacheUtils.BORDER);

            // Default background, replaced only by a group_color value that parses as a decimal
            // int.
            int backgroundColor  = 0XFFDFE3E6;
            try {
                String groupColor = uri.getQueryParameter("group_color");
                if (!TextUtils.isEmpty(groupColor)) {
                    backgroundColor = Integer.valueOf(uri.getQueryParameter("group_color"));
                }
            } catch (Exception ignored) {
            }

            // getAvatar recycles every bitmap in bitmapList, so the list must not be used after
            // this call.
            Bitmap bitmap = FileCacheUtils.getAvatar(bitmapList, size, radius, border, backgroundColor);

            if (cancel) {
                throw new IllegalArgumentException("request has been canceled");
            }

            // bitmapToStream encodes the composite as JPEG and then recycles it.
            return FileCacheUtils.bitmapToStream(bitmap);
        }
    }

    @NonNull
    @Override
    public InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable TeamInfo data, @NonNull Throwable throwable) throws Throwable {
        // No fallback image is made for teams; the original failure is rethrown unchanged.
        throw throwable;
    }

    @Override
    public void onCancel() {
        // The flag is set before the download is cancelled, so a loader that is between steps also
        // stops at its next check.
        cancel = true;
        if (okHttpStreamFetcher != null) {
            okHttpStreamFetcher.cancel();
        }
    }

    @Override
    public void cleanup() {
        if (okHttpStreamFetcher != null) {
            okHttpStreamFetcher.cleanup();
        }
    }

    @Override
    public void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull TeamInfo data) {
    }

    @Override
    public void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable e) {
    }
}
