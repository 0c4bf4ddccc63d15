/*
 * Tells EventBus ahead of time which methods of each listed subscriber class handle which event
 * types, so registering those classes needs no scan of their annotations. A static block fills one
 * class-keyed map through putIndex. Each entry gives the subscriber class, the handler method
 * names, the event parameter types and the delivery thread, plus a priority and a sticky flag
 * where they are given. While registering a subscriber, EventBus calls getSubscriberInfo once for
 * each class in its hierarchy. A hit supplies that class's handlers, and a null sends the library
 * to reflection for that class.
 */
package com.drarezo;

import com.drarezo.aop.checker.MucChecker;
import com.drarezo.app.MamModuleObserver;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.card.WPlaceAppCard;
import com.drarezo.app.card.WPlaceAppCardV3;
import com.drarezo.app.card.WeexCard;
import com.drarezo.app.card.event.WeexCardPageAppearEvent;
import com.drarezo.app.card.event.WeexRefreshByUserEvent;
import com.drarezo.app.fragment.AppFragment;
import com.drarezo.app.fragment.AppStoreFragment;
import com.drarezo.app.fragment.WorkplaceFragment;
import com.drarezo.app.fragment.WorkplaceFragmentV2;
import com.drarezo.app.fragment.WorkplaceFragmentV3;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.handler.SendFileHandler;
import com.drarezo.contacts.fragment.ContactsFragment;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.egxt.fragment.LoginFragment;
import com.drarezo.favorites.FavoriteResultClickEvent;
import com.drarezo.favorites.Favorites;
import com.drarezo.favorites.FavoritesActivity;
import com.drarezo.found.event.RefreshFoundCountEvent;
import com.drarezo.found.fragment.FoundFragment;
import com.drarezo.found.fragment.FoundListFragment;
import com.drarezo.found.fragment.FoundWebFragment;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.events.FileTransDoneEvent;
import com.drarezo.im.api.events.FileTransFileInfoEvent;
import com.drarezo.im.api.events.FileTransProcessEvent;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.activity.MainWebActivity;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.main.event.MucSuccessEvent;
import com.drarezo.me.activity.AboutActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.me.activity.V5MeActivity;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.me.fragment.V5MeFragment;
import com.drarezo.session.activity.AidActivity;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.session.activity.V5AidActivity;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.events.GroupResultClickEvent;
import com.drarezo.session.events.SessionHasReadEvent;
import com.drarezo.session.fragment.MessageFragment;
import com.drarezo.session.fragment.SessionFragment;
import com.drarezo.session.fragment.V5SessionFragment;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.widget.SessionRefreshHeader;
import com.drarezo.start.activity.LoginActivityBak;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.start.event.WechatLoginEvent;
import com.drarezo.todo.TodoHeaderAdapter;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.event.FloatBallShowEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.ModuleClickEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.events.VPNResultEvent;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceFavEvent;
import com.branoro.serviceno.event.ServiceInSessionEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.type.AppSortMode;
import com.branoro.web.WebService;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.plugin.MideaCommonPlugin;
import com.branoro.web.plugin.MideaFinancePlugin;
import com.branoro.web.plugin.MideaUserPlugin;
import com.branoro.widget.MideaGlideImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the library's lookup contract. EventBus consults it only when an instance is passed
 * to its builder's addIndex. It is then asked before reflection for every class the finder visits
 * while registering a subscriber.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class, not by event type. A lookup never matches a subclass or
     * an implemented interface, so each class that declares handlers needs its own entry or it is
     * scanned by reflection.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because it is filled only inside class initialization, which
        // the JVM completes before any other thread can use the class. After that, the only access
        // is get.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // These four handlers have distinct names, one per file-transfer stage, and each runs on
        // the Android main thread. With MAIN, an event posted from the main thread is handled
        // inside post, and one posted from another thread is queued to the main looper. The true
        // second argument is the library's check-superclass flag.
        putIndex(new SimpleSubscriberInfo(MideaGlideImageView.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 places this McLoginEvent handler ahead of priority-0 subscriptions in
        // EventBus's ordered list for that type, so it is handed each McLoginEvent first. Sticky
        // true also delivers the last McLoginEvent stored with postSticky as soon as a MainHelper
        // registers. The second handler has the same name and is told apart only by its parameter
        // type.
        putIndex(new SimpleSubscriberInfo(MainHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // At registration, each SubscriberMethodInfo is turned into a Method by looking up that
        // name with exactly that parameter type among the methods declared on AppStoreFragment.
        // Renaming an onEvent overload or changing its parameter makes registration throw instead
        // of falling back to annotations.
        putIndex(new SimpleSubscriberInfo(AppStoreFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // The three-argument form means priority 0 and sticky false. This handler therefore only
        // receives LoginEvent instances posted while the activity is registered.
        putIndex(new SimpleSubscriberInfo(LoginActivityBak.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // The finder moves up the superclass chain and queries the index once per class. Any
        // registered subscriber extending McBaseActivity therefore also gets this
        // ShowLoadingDialogEvent handler through this entry, alongside its own entry.
        putIndex(new SimpleSubscriberInfo(McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // HideSyncLoadingEvent is also indexed for MainWebActivity, ConnectService,
        // OrganizationFragment and MainActivity. One post calls every registered instance of all
        // five classes, each on the main thread.
        putIndex(new SimpleSubscriberInfo(ContactsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FavoritesActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FavoriteResultClickEvent.class, ThreadMode.MAIN),
        }));

        // Here MucFailedEvent is sticky, so if it was posted with postSticky, an activity that
        // registers afterwards still receives it at once. McLaunchActivity's onMucFailed lacks the
        // flag and sees only failures posted while it is registered.
        putIndex(new SimpleSubscriberInfo(MainWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MucFailedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(V5AppStoreActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // With BACKGROUND, a MucServerListOkEvent posted from the main thread runs on EventBus's
        // background thread, queued one at a time. One posted from any other thread runs on that
        // thread. On registration, the last sticky instance is delivered under the same rule,
        // judged by the registering thread.
        putIndex(new SimpleSubscriberInfo(ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(V5VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // These handlers are MAIN like the UI classes' handlers, so SyncOrganizationEvent work in
        // ConnectService is moved to the main thread even when a worker posts it.
        putIndex(new SimpleSubscriberInfo(ConnectService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SyncOrganizationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // Only UpdateTabUnreadEvent is BACKGROUND here, so its handler can run off the main thread
        // while the other three run on it. Since Android lets only the main thread change views,
        // any view update in that handler has to be handed back to the main thread.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HomeChangeTabEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupResultClickEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode is given, so the library default POSTING applies. ServiceFavEvent is
        // handled synchronously on whatever thread posts it, before post returns.
        putIndex(new SimpleSubscriberInfo(Favorites.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceFavEvent.class),
        }));

        // The same POSTING default applies to FileErrorEvent, while
        // MideaGlideImageView.ImageLoaderListener handles that type on the main thread. A post
        // from a worker therefore runs this handler inline and queues the listener's handler.
        putIndex(new SimpleSubscriberInfo(SendFileHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileErrorEvent.class),
        }));

        // The handler name is stored verbatim, so the method must be declared under exactly this
        // name, with a HideSyncLoadingEvent parameter, on OrganizationFragment itself.
        putIndex(new SimpleSubscriberInfo(OrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventSyncFinish", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // RefreshModuleProgressEvent is indexed for many classes, including cards, fragments,
        // plugins, the web classes and MamModuleObserver. Each post reaches every registered
        // instance of all of them.
        putIndex(new SimpleSubscriberInfo(WPlaceAppCardV3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 with sticky: a GestureTrainEvent stored by postSticky is handed to the
        // activity when it registers. Later posts reach it ahead of any priority-0 subscriber of
        // that type.
        putIndex(new SimpleSubscriberInfo(SettingLockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // RecModeChangeEvent is MAIN here but BACKGROUND in SessionFragment and V5SessionFragment.
        // One post can therefore run these handlers on different threads.
        putIndex(new SimpleSubscriberInfo(GroupSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
        }));

        // V5AidActivity and AidActivity both take AidSessionRemoveEvent. Each needs its own entry
        // because the lookup matches exact classes only.
        putIndex(new SimpleSubscriberInfo(V5AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // The key is the nested class MideaFinancePlugin.LiveDetect. Registering a LiveDetect
        // instance finds its FinanceEvent handler through this entry, and the outer class plays no
        // part in the lookup.
        putIndex(new SimpleSubscriberInfo(MideaFinancePlugin.LiveDetect.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinanceEvent.class, ThreadMode.MAIN),
        }));

        // MainHelper also handles MdEvent.RefreshAppUpdateProgressEvent, and both handlers run on
        // the main thread.
        putIndex(new SimpleSubscriberInfo(AboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TodoHeaderAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TodoHeaderAdapter.RefreshUnread.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FoundListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are sticky. A header registering on the main thread therefore gets the
        // latest stored ModuleClickEvent and RefreshModuleEvent, one call per type, before
        // register returns.
        putIndex(new SimpleSubscriberInfo(SessionRefreshHeader.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ModuleClickEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Because of the sticky flag, a BindWebService instance registered after a
        // WebServiceConnectEvent was stored with postSticky still receives that event on
        // registration.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.BindWebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // ConnectionChangeEvent is also indexed for WorkplaceFragment and AppFragment, so one post
        // reaches this observer and those fragments.
        putIndex(new SimpleSubscriberInfo(ConnectionChangeReceiver.Observer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // HomeFragment takes GroupResultClickEvent as well, so an open GroupActivity and a
        // registered HomeFragment both react to the same post.
        putIndex(new SimpleSubscriberInfo(GroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupResultClickEvent.class, ThreadMode.MAIN),
        }));

        // HeadChangeEvent goes to this fragment, MessageFragment, SessionFragment and
        // V5SessionFragment, while SignatureEvent goes only to this fragment and V5MeActivity.
        putIndex(new SimpleSubscriberInfo(V5MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // The order of entries in these arrays does not set call order. For each event type,
        // delivery follows priority and then registration order.
        putIndex(new SimpleSubscriberInfo(MideaCommonPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
        }));

        // All six handlers are BACKGROUND. Events posted from the main thread are queued and
        // handled one at a time off it, while events posted from a worker run on that worker.
        putIndex(new SimpleSubscriberInfo(V5SessionBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceSavePushEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceDisableEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceSubscribeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceRecModeChangeRequestEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceInSessionEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", GroupAssistantEvent.class, ThreadMode.BACKGROUND),
        }));

        // AppSortMode is matched as an event type like any other class. Posting an AppSortMode
        // object reaches this fragment and AppFragment on the main thread.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
        }));

        // LoginEvent is also indexed for LoginActivityBak and MideaUserPlugin, and
        // AidlLoginFailedEvent for MideaUserPlugin. All of them run on the main thread.
        putIndex(new SimpleSubscriberInfo(WebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", VPNResultEvent.class, ThreadMode.MAIN),
        }));

        // ModuleWebActivity and its nested BindWebService are separate keys. Registering the
        // activity uses this entry, and registering the helper uses its own.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MideaUserPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
        }));

        // SessionUpdateReadEvent and RecModeChangeEvent are BACKGROUND here while the other four
        // are MAIN. The two groups can run on different threads.
        putIndex(new SimpleSubscriberInfo(SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", MuteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionHasReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // This list matches MainWebActivity's, with LoginEventMc added, and MucFailedEvent is
        // again sticky with priority 0.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MucFailedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Only MdEvent.RefreshModuleEvent is indexed for this fragment, as for
        // WorkplaceFragmentV2.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // TitleBarEvent is sticky, so a fragment registering late still gets the last one stored
        // with postSticky. The three module events are delivered only while it is registered.
        putIndex(new SimpleSubscriberInfo(FoundWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(V5MeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignatureEvent.class, ThreadMode.MAIN),
        }));

        // RefreshModuleProgressEvent here joins the same broadcast as the workplace cards. The two
        // Weex events are indexed for this class alone.
        putIndex(new SimpleSubscriberInfo(WeexCard.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexRefreshByUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexCardPageAppearEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WPlaceAppCard.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WechatLoginEvent.class, ThreadMode.MAIN),
        }));

        // DownloadInterruption also reaches AppStoreFragment, MainWebActivity, WorkplaceFragment,
        // MainActivity and AppFragment.
        putIndex(new SimpleSubscriberInfo(ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // This entry lists the same eight event types as WorkplaceFragment, in a different order,
        // which does not affect delivery.
        putIndex(new SimpleSubscriberInfo(AppFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // FoundCountEvent is sticky, so a newly registered fragment gets the last stored count at
        // once. FoundListFragment listens to RefreshFoundCountEvent, which is a different type.
        putIndex(new SimpleSubscriberInfo(FoundFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // These two handlers are found by their own names. Neither is sticky, so this activity
        // sees MucSuccessEvent and MucFailedEvent only if they are posted after it registers.
        putIndex(new SimpleSubscriberInfo(McLaunchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMucSuccess", MucSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMucFailed", MucFailedEvent.class, ThreadMode.MAIN),
        }));

        // Priority 3 ranks this handler before priority-0 FloatBallShowEvent subscribers. The
        // explicit false is the same as the default non-sticky setting.
        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FloatBallShowEvent.class, ThreadMode.MAIN, 3, false),
        }));

        // The handlers and threads here are those of SessionFragment without MuteEvent.
        // TimeZoneChangeEvent reaches both fragments on the main thread.
        putIndex(new SimpleSubscriberInfo(V5SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionHasReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // POSTING with sticky: a MucServerListOkEvent is handled inline on the posting thread. A
        // stored sticky one is handled inline on the registering thread during register.
        putIndex(new SimpleSubscriberInfo(MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Both token events are handled by the nested WToken class on the main thread.
        putIndex(new SimpleSubscriberInfo(MideaFinancePlugin.WToken.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WTokenEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WTokenStartEvent.class, ThreadMode.MAIN),
        }));

        // With the default POSTING mode, RefreshModuleProgressEvent runs inline here on the
        // posting thread, while the many MAIN subscribers of the same post get it later on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(MamModuleObserver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class),
        }));

    }

    /**
     * The key is info.getSubscriberClass(), which is the first constructor argument. HashMap.put
     * replaces any earlier value for that class, so a repeated class would drop the earlier
     * handler list.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns the entry for exactly this class, or null when the class has none. This also happens
     * for subclasses of listed classes. The finder treats null as a cue to use reflection for that
     * one class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A constant-time hash lookup with no hierarchy walk. The library walks superclasses
        // itself by calling this method again for each one.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return what get returned. A null passes the class on to EventBus's
        // reflective search for @Subscribe methods.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
