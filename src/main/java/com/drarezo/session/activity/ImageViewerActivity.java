/*
 * Shows chat images full screen in a swipeable pager, with a menu of actions on the current image.
 * The images come from one of two sources. One is every image and rich-text image message of a
 * session, loaded from the local message table. The other is a single message passed in the
 * intent. onCreate builds the action-sheet options and wires the listeners, then handleImageData
 * builds Items off the main thread and installs ImageAdapter at currentPosition. Each Item starts
 * as a thumbnail URI carrying thum=1. The download button, the file-event subscription and
 * ImageAdapter.notifyItemChange strip that flag and reload the page at full size. Non-trace mode
 * hides the menu, sets FLAG_SECURE and polls the remaining time every 500 ms. On exit, the current
 * page's shareId is returned so the shared-element transition can map back to it.
 */
package com.drarezo.session.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.RxFileBus;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.request.From;
import com.drarezo.log.MLog;
import com.drarezo.pictureprocess.IMGEditActivity;
import com.drarezo.session.widget.DismissFrameLayout;
import com.drarezo.session.widget.biv.BigImageViewer;
import com.drarezo.session.widget.biv.indicator.ProgressIndicator;
import com.drarezo.session.widget.biv.loader.glide.GlideImageLoader;
import com.drarezo.session.widget.biv.loader.glide.GlideImageViewFactory;
import com.drarezo.session.widget.biv.view.BigImageView;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ViewUtils;
import com.drarezo.widget.McButton;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.brcode.activity.CodeUtils;
import com.branoro.brcode.result.MideaScanCallback;
import com.branoro.glide.GlideApp;
import com.branoro.glide.McUri;
import com.branoro.glide.TextDrawable;
import com.branoro.news.R;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewerActivity extends McBaseActivity {
    /**
     * Intent extra keys. getExtras reads them and the previewImage helpers write them;
     * END_SHARE_ELEMENT_EXTRA appears only in the result intent set by finishAfterTransition.
     */
    public static final String SID_EXTRA = "sid";
    public static final String MSG_EXTRA = "msg";
    public static final String NON_TRACE_MODE_EXTRA = "non_trace_mode";
    public static final String CAN_FAV_EXTRA = "fav";
    public static final String PATH_EXTRA = "path";
    public static final String START_SHARE_ELEMENT_EXTRA = "start_share_element_id";
    public static final String END_SHARE_ELEMENT_EXTRA = "end_share_element_id";
    /**
     * ButterKnife fills these views in onCreate only after setContentView, so nothing may touch
     * them before that point.
     */
    @BindView(R.id.container)
    View container;
    @BindView(com.drarezo.egxt.R.id.download_btn)
    McButton downloadBtn;
    @BindView(com.drarezo.egxt.R.id.viewpager)
    ViewPager viewPager;
    @BindView(com.drarezo.egxt.R.id.more_btn)
    ImageView moreBtn;
    @BindView(com.drarezo.egxt.R.id.non_track_tips)
    TextView nonTrackTips;

    /**
     * Full opacity for colorDrawable; onCancel restores it after a drag that does not dismiss.
     */
    private int ALPHA_MAX = 255;
    private ColorDrawable colorDrawable;
    private String originPath;
    private String shareElementExtra;
    private String sid;
    private IMMessage message;
    private boolean isNonTraceMode = false;
    /**
     * Entries of the action sheet, in display order; detectQrCode may append the QR entry later
     * while the sheet is open.
     */
    public ArrayList<Option> options = new ArrayList<>();
    private McActionSheet.ListAdapter<Option> actionSheetAdapter;
    /**
     * Used only as a probe for options.contains, which works because Option.equals compares the
     * string resource id.
     */
    private Option qrCodeOption;
    /**
     * Last decoded QR result from detectQrCode; analyzeQrCode acts only when it is non-null.
     */
    private Result qrResult = null;
    /**
     * Index of the page opened first. It is written on the io thread inside handleImageData's
     * callable and read on the main thread after emission, and it is compared again in
     * instantiateItem and finishAfterTransition.
     */
    private int currentPosition;
    /**
     * Fixed when the activity is created and appended to every Item URI, so all pages of one
     * viewer share the same value.
     */
    private long timestamp = System.currentTimeMillis();
    /**
     * Pending QR detection; disposing it when the sheet is dismissed stops a late result from
     * adding the QR entry.
     */
    private Disposable qrCodeDisposable;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Makes the window full screen with transparent status and navigation bars, then lays content
     * out under the navigation bar. The flag is OR-ed into the current visibility so flags set by
     * the earlier calls are kept.
     */
    @Override
    protected void initStatusBar() {
        StatusBarUtil.transparentFullscreenStatusBar(this);
        StatusBarUtil.transparentNavigationBar(this);
        ViewUtils.setFullScreen(this, true);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Order matters here: extras are read before the layout is inflated, views are bound before
     * any listener uses them, and onLongClickListener and mOnPageChangeListener are assigned
     * before handleImageData hands them to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(com.drarezo.egxt.R.transition.subsampling_scale_image_transition));
        }
        // BigImageViewer needs its loader before ImageAdapter creates any BigImageView.
        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));
        // Restarts any paused requests on the application-scoped Glide manager before the pages
        // begin loading.
        Glide.with(getApplicationContext()).resumeRequests();
        getExtras();
        setContentView(com.drarezo.egxt.R.layout.p_session_activity_image_viewer);
        ButterKnife.bind(this);
        // Kept as a field so onDismissListener can fade the black background while a page is
        // dragged.
        colorDrawable = new ColorDrawable(Color.BLACK);
        ViewCompat.setBackground(container, colorDrawable);
        // Each entry is added only when its check or flag passes, so the sheet may list anywhere
        // from zero to five entries here.
        if (addShare()) {
            options.add(new Option(com.drarezo.egxt.R.string.mc_share));
        }
        if (UserAppAccess.hasImageAccess()) {
            options.add(new Option(com.branoro.wrap.R.string.photo_view_action_more_transfer));
        }
        if (UserAppAccess.hasImageSaveAccess()) {
            options.add(new Option(com.branoro.wrap.R.string.photo_view_action_more_save));
        }
        // Defaults to true; both message-based previewImage overloads pass false, so the favorite
        // entry appears only for session previews.
        if (getIntent().getBooleanExtra(CAN_FAV_EXTRA, true)) {
            options.add(new Option(com.drarezo.egxt.R.string.photo_view_action_more_star));
        }
        if (BuildConfigHelper.Companion.fEditImage()) {
            options.add(new Option(com.branoro.wrap.R.string.edit));
        }
        actionSheetAdapter = new McActionSheet.ListAdapter<>(options);
        // The string resource id doubles as the option id. The sheet is dismissed first, which
        // also disposes any running QR detection, and then the action is dispatched.
        actionSheetAdapter.setOnItemClickListener((sheet, view, option) -> {
            sheet.dismiss();
            switch (option.id) {
                case com.drarezo.egxt.R.string.mc_share:
                    share();
                    break;
                case com.drarezo.egxt.R.string.photo_view_action_more_qr:
                    analyzeQrCode();
                    break;
                case com.branoro.wrap.R.string.photo_view_action_more_transfer:
                    transfer();
                    break;
                case com.branoro.wrap.R.string.photo_view_action_more_save:
                    // Saving needs storage permission. If it is missing it is requested, and the
                    // image is saved only when the grant comes back true; a denial does nothing
                    // and errors are only logged.
                    if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                        new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                            if (aBoolean) {
                                saveToLocal();
                            }
                        }, MLog::e);
                    } else {
                        saveToLocal();
                    }
                    break;
                case com.drarezo.egxt.R.string.photo_view_action_more_star:
                    addFav();
                    break;
                case com.branoro.wrap.R.string.edit:
                    imageEdit();
                    break;
                default:
                    break;
            }
        });
        qrCodeOption = new Option(com.drarezo.egxt.R.string.photo_view_action_more_qr);
        // In non-trace mode the button does nothing. Otherwise QR detection on the current page
        // starts only while the QR entry is absent, and the sheet opens at once, so the entry can
        // appear in the sheet after it is shown.
        moreBtn.setOnClickListener(v -> {
            if (isNonTraceMode) {
                return;
            }
            if (!options.contains(qrCodeOption)) {
                detectQrCode();
            }
            McActionSheet actionSheet = new McActionSheet.Builder().setAdapter(actionSheetAdapter).build();
            actionSheet.setOnDismissListener(dialog -> {
                if (qrCodeDisposable != null) {
                    qrCodeDisposable.dispose();
                }
            });
            actionSheet.show(getSupportFragmentManager());
        });

        // Same behavior as the more button, and it returns true so the long click is consumed.
        // handleImageData passes this field to the adapter, so it must be assigned before that
        // call.
        onLongClickListener = v -> {
            if (isNonTraceMode) {
                return true;
            }
            if (!options.contains(qrCodeOption)) {
                detectQrCode();
            }
            McActionSheet actionSheet = new McActionSheet.Builder().setAdapter(actionSheetAdapter).build();
            actionSheet.setOnDismissListener(dialog -> {
                if (qrCodeDisposable != null) {
                    qrCodeDisposable.dispose();
                }
            });
            actionSheet.show(getSupportFragmentManager());
            return true;
        };
        // On each selection, the button is reset to the selected item's size tip and any
        // original-state check for the previous page is cancelled. A new check then runs for the
        // selected item.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            // Check for the last selected page, kept so a quick swipe does not let an older result
            // set the button's visibility.
            private Disposable disposable;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Item item = ((ImageAdapter) viewPager.getAdapter()).getItem(position);
                downloadBtn.setText(String.format(getString(com.drarezo.egxt.R.string.check_origin_photo_tip), FileUtils.byte2FitMemorySize(item.size)));
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                // checkOriginal reads the taskid or file_key query parameter from this URI to
                // decide whether the original is already stored.
                disposable = checkOriginal(Uri.parse(item.path).buildUpon().appendQueryParameter("only_state", "1").build(), downloadBtn);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        };
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Items whose path holds a file_key are downloaded through the file SDK, tagged with the
        // item path so the file-event subscription below can match the tag to the path. Other
        // items just drop the thumbnail flag and reload, for example ...&thum=1&timestamp=9
        // becoming ...&timestamp=9.
        downloadBtn.setOnClickListener(v -> {
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            Item item = adapter.getItem(viewPager.getCurrentItem());
            if (item.path.contains("file_key")) {
                FileSDK.getImFileManagerV5()
                       .downloadV5(From.IM, item.key, item.path)
                       .bucket(ImMessageFileHelper.getBucket(item.bucketId))
                       .tag(item.path)
                       .start();
            } else {
                item.path = item.path.replace("&thum=1", "");
                adapter.notifyItemChange(item);
            }
        });

        // Rewraps the pager with the watermark each time the access observer fires.
        UserAppAccess.addObserver(getLifecycle(), () -> WaterContainer.wrap(viewPager, WaterMarkHelperKt.getImageWaterMark()));
        // Runs after all listeners exist, because its subscriber uses onLongClickListener and
        // mOnPageChangeListener.
        handleImageData();
        // Only events for the page currently shown are handled. A tag equal to the path matches
        // directly. Otherwise, when the path has no thumbnail flag and the item kept a body, both
        // sides are reduced to fname-taskId keys before comparing.
        RxFileBus.getDefault().toObservable(IMFileEvent.class).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(imFileEvent -> {
            String tag = imFileEvent.getRequest().getTag().toString();
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            Item item = adapter.getItem(viewPager.getCurrentItem());
            if (item == null) {
                return;
            }
            String path = item.path;
            String body = item.body;
            boolean isMergeMessage = false;
            if (!TextUtils.isEmpty(path) && !path.contains("thum=1") && !TextUtils.isEmpty(body)) {
                try {
                    // A tag with an elementContents array is one or more merged elements. Each
                    // image element adds "|fname-taskId"; for example, images a.png/7 and b.png/9
                    // give "|a.png-7|b.png-9", which contains the body key "b.png-9". Any JSON
                    // object in the array marks the event as merged.
                    JSONObject obj = new JSONObject(tag);
                    JSONArray array = obj.optJSONArray("elementContents");
                    if (array != null && array.length() > 0) {
                        tag = "";
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            if (json != null) {
                                isMergeMessage = true;
                                if (TextUtils.equals(json.optString("type"), "image")) {
                                    tag += "|" + json.optString("fname") + "-" + json.optString("taskId");
                                }
                            }
                        }
                    } else {
                        JSONObject bodyObj = obj.optJSONObject("body");
                        tag = bodyObj.optString("fname") + "-" + bodyObj.optString("taskId");
                    }
                    JSONObject bodyJson = new JSONObject(body);
                    body = bodyJson.optString("fname") + "-" + bodyJson.optString("taskId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals(tag, path) || (!isMergeMessage && TextUtils.equals(tag, body)) || (isMergeMessage && tag.contains(body))) {
                // ERROR puts back the size tip and PRE shows 0%. PROCESS truncates the fraction,
                // so 0.456 shows 45%. DONE hides the button and reloads the page without the
                // thumbnail flag.
                switch (imFileEvent.getState()) {
                    case ERROR:
                        downloadBtn.setText(String.format(getString(com.drarezo.egxt.R.string.check_origin_photo_tip), FileUtils.byte2FitMemorySize(item.size)));
                        break;
                    case PRE:
                        downloadBtn.setText("0%");
                        break;
                    case PROCESS:
                        downloadBtn.setText((int) (imFileEvent.getImFileTask().getProcess() * 100) + "%");
                        break;
                    case DONE:
                        downloadBtn.setVisibility(View.GONE);
                        item.path = item.path.replace("&thum=1", "");
                        adapter.notifyItemChange(item);
                        break;
                }
            }
        }, MLog::e);

        //接收消息撤回
        MIMClient.registerListener(getLifecycle(), new MessageListener() {
            @Override
            public void recall(List<IMMessage> msgList) {
                ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
                List<Item> items = adapter.getData();
                List<Item> deletes = new ArrayList<>();
                for (IMMessage message : msgList) {
                    for (Item item : items) {
                        if (TextUtils.equals(message.getMid(), item.mid)) {
                            deletes.add(item);
                        }
                    }
                }
                if (deletes.size() > 0) {
                    if (deletes.size() == items.size()) {
                        //全部都是撤回消息，关闭页面
                        finish();
                        return;
                    }
                    items.removeAll(deletes);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Downloads the current page through Glide with a blocking get on the io thread. The editor
     * then opens on the main thread with the cached file's absolute path. A failure shows the same
     * tip text as a failed save.
     */
    private void imageEdit() {
        Observable.fromCallable(() -> ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).path)
            .subscribeOn(Schedulers.io())
            .map(s -> Glide.with(getContext()).download(Uri.parse(s)).submit().get())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(file -> {
                IMGEditActivity.startForResult(getActivity(), file.getAbsolutePath(), true, null);
            }, throwable -> {
                MLog.e(throwable);
                showTips(TipsDialogDelegate.TIPS_FAILED, getString(com.drarezo.egxt.R.string.p_session_save_to_gallery_failed));
            });
    }

    /**
     * message being non-null switches handleImageData to single-image mode; without it, sid and
     * originPath drive the session query.
     */
    private void getExtras() {
        sid = getIntent().getStringExtra(SID_EXTRA);
        originPath = getIntent().getStringExtra(PATH_EXTRA);
        shareElementExtra = getIntent().getStringExtra(START_SHARE_ELEMENT_EXTRA);
        message = (IMMessage) getIntent().getSerializableExtra(MSG_EXTRA);
        isNonTraceMode = getIntent().getBooleanExtra(NON_TRACE_MODE_EXTRA, false);
    }

    /**
     * Builds the page list off the main thread. In session mode, each image row gives one Item and
     * each rich-text row gives one Item per image element. Window security is set right away,
     * before any data arrives.
     */
    private void handleImageData() {
        Observable<List<Item>> observable;
        if (message == null) {
            observable = Observable.fromCallable(() -> {
                // Filters on fixed type, subtype and delivery-state values and orders by
                // timestamp, so pages follow the chat order.
                StringBuilder stringBuilder = new StringBuilder("select id,mid,body,subtype from message where type =1 and (subtype=8 or subtype = 11) and msgDeliveryState <>3");
                if (!TextUtils.isEmpty(sid)) {
                    // quotes are doubled so the value stays inside the SQL string literal
                    stringBuilder.append(" and sid = ").append("'" + sid.replace("'", "''") + "'");
                }
                stringBuilder.append(" order by timestamp ");
                List<IMRawColumn> result = MessageManager.get().query(stringBuilder.toString());
                // Returning null makes fromCallable signal an error, so the subscriber only logs
                // it and no adapter is installed.
                if (result == null || result.isEmpty()) {
                    return null;
                }
                List<Item> items = new ArrayList<>(result.size());
                Uri outUri = Uri.parse(originPath);
                // Session mode needs originPath to carry an integer id query parameter; otherwise
                // Integer.valueOf throws and the error path is taken.
                int originId = Integer.valueOf(outUri.getQueryParameter("id"));
                Gson gson = new Gson();
                String mid;
                String body;
                int id;
                int subtype;
                for (IMRawColumn e : result) {
                    id = e.getInt("id");
                    mid = e.getString("mid");
                    body = e.getString("body");
                    subtype = e.getInt("subtype");
                    // For an image row, items.size() before the add is the index this row's Item
                    // will get. A rich-text row instead points at its first image here, and a
                    // later shareId match can override that.
                    if (originId == id) {
                        currentPosition = items.size();
                    }
                    if (subtype == MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue()) {
                        IMElementFile elementFile = gson.fromJson(body, IMElementFile.class);
                        if (elementFile != null) {
                            Item item = newItem(id, mid, elementFile.taskId, elementFile.fileKey, elementFile.fSize, elementFile.bucketId);
                            // The raw body is kept only for items identified by taskId without a
                            // fileKey, which are the items the file-event subscription matches by
                            // fname-taskId.
                            if (!TextUtils.isEmpty(elementFile.taskId) && TextUtils.isEmpty(elementFile.fileKey)) {
                                item.body = body;
                            }
                            items.add(item);
                        }
                    } else {
                        Type listType = new TypeToken<List<IMMessage.ElementRichText>>() {}.getType();
                        List<IMMessage.ElementRichText> richTextElementList = gson.fromJson(body, listType);
                        if (richTextElementList != null) {
                            for (IMMessage.ElementRichText richText : richTextElementList) {
                                if (TextUtils.equals(richText.type, "image")) {
                                    Item item = newItem(id, mid, richText.taskId, richText.fileKey, richText.fSize, richText.bucketId);
                                    if (!TextUtils.isEmpty(richText.taskId) && TextUtils.isEmpty(richText.fileKey)) {
                                        item.body = richText.toString();
                                    }
                                    items.add(item);
                                    // A rich-text row can hold several images, so the start page
                                    // is found by comparing shareId with the launching view's tag
                                    // rather than by row id.
                                    if (TextUtils.equals(item.shareId, shareElementExtra)) {
                                        currentPosition = items.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                }
                return items;
            });
        } else {
            // The body goes into the URI as a query parameter; item.body stays null, so file
            // events for this item match only by path.
            observable = Observable.just(message).map(message -> {
                IMElementFile elementFile = ImMessageFileHelper.elementFile(message);
                Item item = newItem(message.getId(), message.getMid(), elementFile.taskId, elementFile.fileKey, elementFile.fSize, elementFile.bucketId, message.getBody());
                return Collections.singletonList(item);
            });
        }
        // Installs the adapter on the main thread and jumps to currentPosition. The menu shows
        // only when there are pages, and non-trace mode then hides it again and shows the tips
        // view.
        observable.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
            ImageAdapter adapter = new ImageAdapter(items, onDismissListener);
            adapter.onLongClickListener = onLongClickListener;
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);
            if (items.size() > 0) {
                moreBtn.setVisibility(View.VISIBLE);
            }
            if (isNonTraceMode) {
                moreBtn.setVisibility(View.GONE);
                nonTrackTips.setVisibility(View.VISIBLE);
            }
            // setCurrentItem(0) reports no selection when the pager is already at 0, so the
            // listener is called by hand to run the original-state check for the first page.
            if (currentPosition == 0 && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(0);
            }
        }, MLog::e);
        if (isNonTraceMode) {
            startTimer();
            // FLAG_SECURE keeps non-trace images out of screenshots and off non-secure displays;
            // other modes clear it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Ticks immediately and then every 500 ms until the lifecycle binding stops it; each tick is
     * handled on the main thread.
     */
    private void startTimer() {
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateNonTrackMessage(), MLog::e);
    }

    /**
     * Hides the tips on every tick and shows them again only in state 1, with readState + 1
     * seconds; for example, a remaining value of 4 shows "5S". State 2 closes the viewer with no
     * exit animation.
     */
    @SuppressLint("SetTextI18n")
    private void updateNonTrackMessage() {
        nonTrackTips.setVisibility(View.GONE);
        if (message != null) {
            int readState = NonTraceManager.Companion.get().remainingTime(message.getMid());
            int state = NonTraceManagerKt.getReadState(readState);
            switch (state) {
                case 1:
                    nonTrackTips.setText((readState + 1) + "S");
                    nonTrackTips.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }

    @NonNull
    private Item newItem(int id, String mid, String taskId, String fileKey, long fSize, String bucketId) {
        // Variant without a body, used for session rows.
        return newItem(id, mid, taskId, fileKey, fSize, bucketId, null);
    }

    @NonNull
    private Item newItem(int id, String mid, String taskId, String fileKey, long fSize, String bucketId, String body) {
        // The URI and key come from taskId when present, otherwise from fileKey. thum=1 marks a
        // thumbnail until a download strips it. shareId is formatted from id and key; it is
        // compared with START_SHARE_ELEMENT_EXTRA and becomes the page's transition name.
        String key;
        Uri.Builder builder;
        if (!TextUtils.isEmpty(taskId)) {
            builder = McUri.toImageTaskIdUri(id, taskId);
            key = taskId;
        } else {
            builder = McUri.toImageFileKeyUri(id, fileKey);
            key = fileKey;
        }
        builder.appendQueryParameter("thum", "1");
        builder.appendQueryParameter("timestamp", String.valueOf(timestamp));
        if (!TextUtils.isEmpty(body)) {
            builder.appendQueryParameter("body", body);
        }
        Uri uri = builder.build();
        return new Item(id, mid, uri.toString(), key, getString(com.drarezo.egxt.R.string.p_session_recycler_image_transition_name, id, key), fSize, bucketId);
    }

    /**
     * Decodes the current page at up to 1000x1000 on the io thread and tries the Zbar scanner,
     * then ZXing. A drawable that is not a BitmapDrawable, or a null result from both scanners,
     * ends in the error handler, so the QR entry is added only when a code was found.
     */
    private void detectQrCode() {
        qrCodeDisposable = Observable.just(((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).path)
            .subscribeOn(Schedulers.io()).map(s -> ((BitmapDrawable) GlideApp.with(getActivity()).load(s).submit(1000, 1000).get()).getBitmap())
            .compose(bindToLifecycle()).map(bitmap -> {
                qrResult = CodeUtils.scanQRImageZbar(bitmap);
                if (qrResult == null) {
                    qrResult = CodeUtils.scanQRImageZXing(bitmap);
                }
                return qrResult;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                // The count is taken before the add so the insertion is reported at the new
                // entry's index.
                int index = actionSheetAdapter.getItemCount();
                options.add(new Option(com.drarezo.egxt.R.string.photo_view_action_more_qr));
                actionSheetAdapter.notifyItemInserted(index);
            }, MLog::e);
    }

    /**
     * Loads the full message for the current page by its row id on the io thread, then opens the
     * contact chooser with that one message.
     */
    private void transfer() {
        Observable<IMMessage> observable = Observable.fromCallable(() -> {
            Item item = ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
            return MessageManager.get().queryById(item.id);
        });
        observable.subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(message->{
            ChooseActivity.intent(getActivity())
                    .actionType(0)
                    .supportCustomerTitle(true)
                    .messages(Collections.singletonList(message))
                    .canChooseOwn(false)
                    .start();
        },MLog::e);
    }

    /**
     * Downloads the image on the io thread, then writes it to the gallery on the main thread,
     * together with the pager's current watermark drawable. A tip reports success or failure.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @SuppressLint("MissingPermission")
    private void saveToLocal() {
        Observable.fromCallable(() -> ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).path)
            .subscribeOn(Schedulers.io())
            .map(s -> Glide.with(getContext()).download(Uri.parse(s)).submit().get())
            .observeOn(AndroidSchedulers.mainThread())
            .map(file -> GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath(), WaterContainer.getWaterDrawable(viewPager)))
            .compose(bindToLifecycle())
            .subscribe(s -> {
                showTips(TipsDialogDelegate.TIPS_SUCCESS, getString(com.drarezo.egxt.R.string.p_session_save_to_gallery_success));
            }, throwable -> {
                MLog.e(throwable);
                showTips(TipsDialogDelegate.TIPS_FAILED, getString(com.drarezo.egxt.R.string.p_session_save_to_gallery_failed));
            });
    }

    /**
     * There is no observeOn, so addFavorite runs on the io thread. The name extra is copied from
     * the launching activity by previewImage.
     */
    private void addFav() {
        Observable.fromCallable(() -> {
            Item item = ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
            return MessageManager.get().queryById(item.id);
        }).subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .subscribe(message -> {
                Favorites.Companion.getInstance(getContext()).addFavorite(ImageViewerActivity.this, getIntent().getStringExtra("name"), null, message);
            });
    }

    @McAspect
    private boolean addShare() {
        return false;
    }

    @McAspect
    private void showShare(IMMessage message) {

    }

    /**
     * Like addFav, showShare is called on the io thread with the message of the current page.
     */
    private void share() {
        Observable.fromCallable(() -> {
            Item item = ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
            return MessageManager.get().queryById(item.id);
        }).subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .subscribe(message -> {
                showShare(message);
            });
    }

    /**
     * Hands the stored result to the scan callback as if it had come from a live scan.
     */
    private void analyzeQrCode() {
        if (qrResult != null) {
            new MideaScanCallback(this).onAnalyzeSuccess(null, qrResult);
        }
    }

    /**
     * Returns the starting path and the current page's shareId so the caller can remap its exit
     * element. If the user paged away from the first image, the enter mapping is switched to the
     * view tagged with that shareId. instantiateItem tags the image view with its transition name.
     */
    @Override
    public void finishAfterTransition() {
        if (viewPager.getAdapter() != null) {
            int pos = viewPager.getCurrentItem();
            String endShareId = viewPager.getAdapter().getPageTitle(pos).toString();
            Intent intent = new Intent();
            intent.putExtra(START_SHARE_ELEMENT_EXTRA, originPath);
            intent.putExtra(END_SHARE_ELEMENT_EXTRA, endShareId);
            MLog.i("finishAfterTransition:" + endShareId);
            setResult(RESULT_OK, intent);
            if (pos != currentPosition) {
                View view = viewPager.findViewWithTag(endShareId);
                setSharedElementCallback(view);
            }
        }
        super.finishAfterTransition();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Replaces whatever names the framework mapped with this single view, so the return transition
     * animates the image now shown rather than the one first opened.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setSharedElementCallback(View view) {
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                MLog.i("onMapSharedElements:" + "TransitionName:" + view.getTransitionName() + " names:" + names);
                names.clear();
                sharedElements.clear();
                names.add(view.getTransitionName());
                sharedElements.put(view.getTransitionName(), view);
            }
        });
    }

    /**
     * One-shot listener that removes itself and starts the postponed enter transition just before
     * the first draw; returning false skips that frame.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStartPostTransition(View sharedView) {
        sharedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedView.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return false;
            }
        });
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * Fades the background as a page is dragged. With alpha 255 and scale 0.1, progress is 25 and
     * the new alpha is 230. The more button drops by scale × 10, so the same drag takes it from 1
     * to 0.
     */
    private DismissFrameLayout.OnDismissListener onDismissListener = new DismissFrameLayout.OnDismissListener() {
        @Override
        public void onScaleProgress(float scale) {
            int progress = (int) (ALPHA_MAX * scale);
            int alpha = Math.min(ALPHA_MAX, colorDrawable.getAlpha() - progress);
            colorDrawable.setAlpha(alpha);
            moreBtn.setAlpha(Math.min(1f, moreBtn.getAlpha() - scale * 10));
        }

        @Override
        public void onDismiss() {
            ActivityCompat.finishAfterTransition(getActivity());
        }

        @Override
        public void onCancel() {
            colorDrawable.setAlpha(ALPHA_MAX);
            moreBtn.setAlpha(1f);
        }
    };


    /**
     * Runs when a page is tapped, closing the viewer with its return transition.
     */
    @McAspect
    private void finishActivity() {
        ActivityCompat.finishAfterTransition(getActivity());
    }

    /**
     * Each page is a DismissFrameLayout, tagged with its Item, that wraps a BigImageView tagged
     * with the transition name. notifyItemChange queues an Item and calls notifyDataSetChanged.
     * The pager then calls getItemPosition on every live page, which reloads the queued one in
     * place.
     */
    private class ImageAdapter extends PagerAdapter {
        private List<Item> data;
        View.OnLongClickListener onLongClickListener;
        private List<Item> changedItems;
        private DismissFrameLayout.OnDismissListener onDismissListener;

        public ImageAdapter(@NonNull List<Item> data, DismissFrameLayout.OnDismissListener onDismissListener) {
            this.data = data;
            this.onDismissListener = onDismissListener;
            this.changedItems = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BigImageView view = new BigImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CENTER_INSIDE);
            view.setImageViewFactory(new GlideImageViewFactory());
            view.setFailureImage(ContextCompat.getDrawable(getContext(), com.drarezo.egxt.R.drawable.wrap_default_image_load_failed));
            view.setProgressIndicator(new ProgressIndicator() {

                ImageView progress;

                @Override
                public View getView(BigImageView parent) {
                    progress = new ImageView(parent.getContext());
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    frameLayoutParams.gravity = Gravity.CENTER;
                    progress.setLayoutParams(frameLayoutParams);
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(parent.getContext());
                    circularProgressDrawable.setStyle(CircularProgressDrawable.LARGE);

                    circularProgressDrawable.setColorSchemeColors(ResUtils.getAttrColor(parent.getContext(), com.daasuu.bl.R.attr.colorPrimary));
                    circularProgressDrawable.setArrowEnabled(false);
                    progress.setImageDrawable(circularProgressDrawable);
                    return progress;
                }

                @Override
                public void onStart() {
                    if (progress != null && progress.getDrawable() instanceof CircularProgressDrawable) {
                        ((CircularProgressDrawable) progress.getDrawable()).start();
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {
                    if (progress != null && progress.getDrawable() instanceof CircularProgressDrawable) {
                        ((CircularProgressDrawable) progress.getDrawable()).stop();
                    }
                }
            });
            Item item = getItem(position);
            if (message == null || !NonTraceManagerKt.needHide(message)) {
                view.showImage(Uri.parse(item.path));
            } else {
                Context context = getContext();
                TextDrawable textDrawable = new TextDrawable(ContextCompat.getDrawable(context, com.drarezo.egxt.R.drawable.p_session_chat_non_trace_img_placeholder),
                        context.getString(com.drarezo.egxt.R.string.p_session_non_trace_img_read_tips),
                        ContextCompat.getColor(context, R.color.M07),
                        SizeUtils.dp2px(context, 12));
                view.setFailureImage(textDrawable);
                view.onFail(new RuntimeException("nonTraceManager needHide message"));
            }
            DismissFrameLayout layout = new DismissFrameLayout(container.getContext());
            layout.setDismissListener(onDismissListener);
            layout.setLayoutParams(new ViewPager.LayoutParams());
            layout.addView(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String transitionName = getPageTitle(position).toString();
                view.setTransitionName(transitionName);
                view.setTag(transitionName);
                // Only the starting page schedules the postponed enter transition, so it begins
                // once that image view is about to draw.
                if (position == currentPosition) {
                    setStartPostTransition(view);
                }
            }
            view.setOnClickListener(v -> {
                finishActivity();
            });
            container.addView(layout);
            // The Item tag is what getItemPosition uses to find which live page to reload.
            layout.setTag(item);
            view.setOnLongClickListener(onLongClickListener);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the layout itself, so identity is the right match.
            return view == object;
        }

        public Item getItem(int position) {
            return data.get(position);
        }

        public List<Item> getData() {
            return data;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is the Item's shareId, used as the transition name, the view tag and
            // the END_SHARE_ELEMENT_EXTRA value.
            return data.get(position).shareId;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Item has no equals, so changedItems.remove matches the exact Item object held in the
            // layout tag. The super call returns POSITION_UNCHANGED, so the page is reloaded
            // rather than rebuilt.
            if (object instanceof DismissFrameLayout) {
                if (((View) object).getTag() instanceof ImageViewerActivity.Item) {
                    DismissFrameLayout layout = (DismissFrameLayout) object;
                    ImageViewerActivity.Item item = (ImageViewerActivity.Item) layout.getTag();
                    if (changedItems.remove(item)) {
                        BigImageView imageView = (BigImageView) layout.getChildAt(0);
                        imageView.showImage(Uri.parse(item.path));
                    }
                }
            }
            return super.getItemPosition(object);
        }

        public void notifyItemChange(Item item) {
            changedItems.add(item);
            notifyDataSetChanged();
        }
    }


    /**
     * path is mutable: stripping the thumbnail flag from it is what makes a page load the
     * original. body is set only for taskId-only items.
     */
    public static class Item {
        String body;
        int id;
        String mid;
        String path;
        String shareId;
        String key;
        long size;
        String bucketId;

        Item(int id, String mid, String path, String key, String shareId, long size, String bucketId) {
            this.id = id;
            this.mid = mid;
            this.path = path;
            this.shareId = shareId;
            this.key = key;
            this.size = size;
            this.bucketId = bucketId;
        }
    }

    /**
     * An inner class, so toString can resolve the id to its localized text. Equality compares only
     * the string resource id.
     */
    public class Option {
        @StringRes
        int id;

        public Option(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return getString(id);
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof Option) && (((Option) obj).id == id);
        }
    }

    /**
     * Uses taskid, or else the file_key value decoded once more; a raw query of file_key=a%252Fb
     * gives a%2Fb from getQueryParameter and a/b after decoding. The button is hidden when
     * ImMessageFileHelper.isOk reports true and shown otherwise.
     */
    private Disposable checkOriginal(final Uri uri, final View progress) {
        String taskId = uri.getQueryParameter("taskid");
        String fileKey = uri.getQueryParameter("file_key");
        if (TextUtils.isEmpty(taskId)) {
            taskId = Uri.decode(fileKey);
        }
        return Observable.just(taskId)
            .map(ImMessageFileHelper::isOk)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aBoolean -> {
                if (aBoolean) {
                    downloadBtn.setVisibility(View.GONE);
                } else {
                    downloadBtn.setVisibility(View.VISIBLE);
                }
            }, MLog::e);
    }

    /**
     * The view's tag becomes START_SHARE_ELEMENT_EXTRA and its transition name names the shared
     * element. On Lollipop and later the viewer starts for a result with request code 0; earlier
     * versions start it plainly and get no result.
     */
    public static void previewImage(@NonNull AppCompatActivity activity, @NonNull View view, @NonNull String sid, @NonNull String path, @NonNull SharedElementCallback sharedElementCallback) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra(PATH_EXTRA, path);
        intent.putExtra(SID_EXTRA, sid);
        intent.putExtra("name", activity.getIntent().getStringExtra("name"));
        intent.putExtra(START_SHARE_ELEMENT_EXTRA, view.getTag().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.startActivityForResult(activity, intent, 0, ActivityOptions.makeSceneTransitionAnimation(activity, view, view.getTransitionName()).toBundle());
            activity.setExitSharedElementCallback(sharedElementCallback);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same as the activity variant. Any exception, such as a view without a tag, is only printed
     * and the viewer does not open.
     */
    public static void previewImage(@NonNull Fragment fragment, @NonNull View view, @NonNull String sid, @NonNull String path, @NonNull SharedElementCallback sharedElementCallback) {
        try {
            Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
            intent.putExtra(PATH_EXTRA, path);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra("name", fragment.getActivity().getIntent().getStringExtra("name"));
            intent.putExtra(START_SHARE_ELEMENT_EXTRA, view.getTag().toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName()).toBundle());
                fragment.setExitSharedElementCallback(sharedElementCallback);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single-message preview with favorites turned off. It is not started for a result, so no
     * shared-element id comes back.
     */
    public static void previewImage(@NonNull Fragment fragment, @NonNull View view, @NonNull IMMessage message) {
        Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
        intent.putExtra(MSG_EXTRA, message);
        intent.putExtra(CAN_FAV_EXTRA, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName()).toBundle());
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * view may be null here, in which case the viewer starts without a scene transition.
     */
    public static void previewImage(@NonNull Fragment fragment, View view, @NonNull IMMessage message, boolean isNonTraceMode) {
        Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
        intent.putExtra(MSG_EXTRA, message);
        intent.putExtra(NON_TRACE_MODE_EXTRA, isNonTraceMode);
        intent.putExtra(CAN_FAV_EXTRA, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&&view != null) {
            fragment.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName()).toBundle());
        } else {
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean disableConvertActivityFromTranslucent() {
        return true;
    }

    private View.OnLongClickListener onLongClickListener;
}
