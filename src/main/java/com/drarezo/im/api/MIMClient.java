/*
 * A static facade over the IM connection and its managers. Builder.init() configures logging and
 * the file SDK, stores the settings, may open the current user's local store, and then releases a
 * latch. connect() waits on that latch, opens the socket, and sends the "connect" request. It then
 * records the server time, settings, access and pcOnline state, and loads teams and syncs
 * messages. Pushes are routed by their "op" to the manager singletons or forwarded to
 * ExMessageListeners. Every status change passes through change(), which stores the status and
 * tells all StatusListeners.
 */
package com.drarezo.im.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;

import com.drarezo.im.api.exception.ImException;
import com.drarezo.im.api.listener.ExMessageListener;
import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.listener.TimeListener;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.ImAccess;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.im.impl.AndroidManagerImpl;
import com.drarezo.im.impl.AudioManagerImpl;
import com.drarezo.im.impl.ChatManagerImpl;
import com.drarezo.im.impl.FileManagerImpl;
import com.drarezo.im.impl.GroupManagerImpl;
import com.drarezo.im.impl.Listeners;
import com.drarezo.im.impl.LogManagerImpl;
import com.drarezo.im.impl.MessageManagerImpl;
import com.drarezo.im.impl.SessionManagerImpl;
import com.drarezo.im.impl.SettingManagerImpl;
import com.drarezo.im.impl.SidManagerImpl;
import com.drarezo.im.impl.UserManagerImpl;
import com.drarezo.im.log.AndroidFileLogPrinter;
import com.drarezo.im.utils.ImLogUtil;
import com.drarezo.imfile.FileSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The IM client: set up once with builder(..).init(), then connect() after each login. Managers
 * (GroupManager.get() ...) answer from the user's local store and the IM server.
 */
public final class MIMClient {

    /**
     * Sent as "platform" in the login request.
     */
    private static final String PLATFORM = "android";

    /**
     * Manager singletons made at class load, used both by getManager and directly by the push
     * routing and connect().
     */
    private static final LogManagerImpl LOGS = new LogManagerImpl();
    private static final GroupManagerImpl GROUPS = new GroupManagerImpl();
    private static final SettingManagerImpl SETTINGS = new SettingManagerImpl();
    private static final UserManagerImpl USERS = new UserManagerImpl();
    private static final SessionManagerImpl SESSIONS = new SessionManagerImpl();
    /**
     * The message manager works on the same session manager that is registered below.
     */
    private static final MessageManagerImpl MESSAGES = new MessageManagerImpl(SESSIONS);
    private static final AndroidManagerImpl ANDROID = new AndroidManagerImpl();
    /**
     * Keyed by manager interface; getManager looks types up here.
     */
    private static final Map<Class<?>, Object> MANAGERS = new HashMap<>();

    static {
        MANAGERS.put(LogManager.class, LOGS);
        MANAGERS.put(GroupManager.class, GROUPS);
        MANAGERS.put(SettingManager.class, SETTINGS);
        MANAGERS.put(UserManager.class, USERS);
        MANAGERS.put(SessionManager.class, SESSIONS);
        MANAGERS.put(MessageManager.class, MESSAGES);
        // Chat goes through the same message manager instance as pushes and sync.
        MANAGERS.put(ChatManager.class, new ChatManagerImpl(MESSAGES));
        MANAGERS.put(SidManager.class, new SidManagerImpl());
        MANAGERS.put(FileManager.class, new FileManagerImpl());
        MANAGERS.put(AndroidManager.class, ANDROID);
        MANAGERS.put(AudioManager.class, new AudioManagerImpl());
    }

    /**
     * Counted down once by init(); connect() blocks until then, and further init() calls leave it
     * open.
     */
    private static final CountDownLatch INITIALISED = new CountDownLatch(1);
    /**
     * Volatile because init() writes these and connect() or the getters may read them on other
     * threads.
     */
    private static volatile Builder config;
    private static volatile String username;
    private static volatile StatusCode status = StatusCode.DISCONNECT;
    /**
     * Until a login there are no granted features and mocking is off.
     */
    private static volatile ImAccess access = new ImAccess(Collections.emptyList(), false);

    private static final ImConnect.Callback PUSHES = new ImConnect.Callback() {
        @Override
        public void onPush(JsonObject push) {
            // The push's "op" string picks the handler below.
            String op = push.get("op").getAsString();
            try {
                if ("kicked".equals(op)) {
                    // On a kick the connection is released first, then the status becomes KICKED.
                    ImConnect.getInstance().release();
                    change(StatusCode.KICKED, null);
                } else if ("online".equals(op)) {
                    USERS.onOnline(push);
                } else if (op.startsWith("team.")) {
                    GROUPS.onPush(op, push);
                } else if ("message".equals(op) || "recall".equals(op) || "read".equals(op) || "todo".equals(op)) {
                    MESSAGES.onPush(op, push);
                } else if ("cache".equals(op)) {
                    // Only the "cache" member of the push is passed on.
                    SETTINGS.onCache(push.get("cache"));
                } else {
                    // Unrecognised ops reach ExMessageListeners as the push's JSON text.
                    Listeners.post(ExMessageListener.class, listener -> listener.onResult(push.toString()));
                }
            } catch (RuntimeException e) {
                // A handler's runtime error is reported here rather than thrown back into the
                // connection's push callback.
                Listeners.report(e);
            }
        }

        @Override
        public void onClosed() {
            change(StatusCode.DISCONNECT, null);
        }
    };

    private MIMClient() {
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Logs in to the IM server as the option's user (waiting for init() if it has not run yet).
     * StatusListener hears LOGIN_SUCCESS, or LOGIN_FAILED (code: the server's reason),
     * CONNECT_FAILED or NETWORK_ERROR. After a login the user's teams are loaded, then the messages
     * that came while the user was away.
     */
    public static void connect(MIMSdkOption option) {
        try {
            // Blocks a connect made before init() until init() finishes.
            INITIALISED.await();
        } catch (InterruptedException e) {
            // If interrupted, it restores the thread's interrupt flag and returns without
            // connecting or changing the status.
            Thread.currentThread().interrupt();
            return;
        }
        // Connects run one at a time, so one connect never releases another's socket mid-login.
        synchronized (MIMClient.class) {
            ImConnect connection = ImConnect.getInstance();
            // Any earlier connection is dropped before a new one opens, which also makes a
            // repeated connect act as a re-login.
            connection.release();
            username = option.username;
            // The user's local store is opened before the network step, so it stays open even if
            // connecting fails.
            ImSQLiteOpenHelper.open(config.context, option.username);
            try {
                connection.open(config.msgServer, config.msgPort, PUSHES);
            } catch (UnknownHostException e) {
                change(StatusCode.NETWORK_ERROR, null);
                return;
            } catch (IOException e) {
                change(StatusCode.CONNECT_FAILED, null);
                return;
            }
            JsonObject login;
            try {
                JsonObject args = new JsonObject();
                args.addProperty("username", option.username);
                args.addProperty("token", option.accessToken);
                args.addProperty("empId", option.empId);
                args.addProperty("appKey", config.appkey);
                args.addProperty("platform", PLATFORM);
                login = connection.request("connect", args).getAsJsonObject();
            } catch (ImException e) {
                connection.release();
                // The connection is released first. A network error code maps to CONNECT_FAILED;
                // any other code maps to LOGIN_FAILED, and the server's code is kept.
                change(ImException.CODE_NETWORK.equals(e.getCode()) ? StatusCode.CONNECT_FAILED : StatusCode.LOGIN_FAILED, e.getCode());
                return;
            }
            // Only the first registered TimeListener is given the server's time.
            TimeListener time = Listeners.first(TimeListener.class);
            if (time != null) {
                time.fix(true, login.get("time").getAsLong());
            }
            SETTINGS.onLogin(login);
            // The login's "access" JSON array becomes the granted feature list, with mocking off.
            access = new ImAccess(Arrays.asList(new Gson().fromJson(login.get("access"), String[].class)), false);
            USERS.pcOnline(login.get("pcOnline").getAsBoolean());
            // A success carries the server code "0".
            change(StatusCode.LOGIN_SUCCESS, "0");
            try {
                // A failed team load does not undo the login; TeamLoadedListeners are told it
                // failed, and the message sync still runs.
                GROUPS.getTeams(DataFetchType.REMOTE);
            } catch (RuntimeException e) {
                ImLogUtil.e(e);
                Listeners.post(TeamLoadedListener.class, TeamLoadedListener::failed);
            }
            try {
                MESSAGES.sync();
            } catch (RuntimeException e) {
                Listeners.report(e);
            }
        }
    }

    public static void disconnect() {
        // Works whether or not init() has run, and leaves the local store open.
        ImConnect.getInstance().release();
        change(StatusCode.DISCONNECT, null);
    }

    private static void change(StatusCode code, String serverCode) {
        ImLogUtil.d("status %s %s", code, serverCode);
        // The server code is stored on the StatusCode object itself, so a later change to the same
        // status overwrites it.
        code.code = serverCode;
        status = code;
        // Every registered StatusListener hears each change, including repeats of the same status.
        Listeners.post(StatusListener.class, listener -> listener.change(code));
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static String getUsername() {
        return username;
    }

    public static String getAppKey() {
        // Null before init().
        return config == null ? null : config.appkey;
    }

    public static <T> T getManager(Class<T> type) {
        // Returns null for a type not registered in the static block.
        return type.cast(MANAGERS.get(type));
    }

    /** The features the server granted the user at login. */
    public static ImAccess getAccess() {
        return access;
    }

    /** Grants the user every feature on this client (test accounts). */
    public static void mockAccess() {
        // An empty list with the flag set, replacing whatever the login granted.
        access = new ImAccess(Collections.emptyList(), true);
    }

    /** Deletes the user's stored messages and their sessions. */
    public static void clearData() {
        RuntimeExceptionDao<IMMessage, Integer> messages = ImSQLiteOpenHelper.dao(IMMessage.class);
        // Deletes every row of both tables in the store opened for the current user.
        messages.executeRawNoArgs("DELETE FROM message");
        RuntimeExceptionDao<IMSession, Integer> sessions = ImSQLiteOpenHelper.dao(IMSession.class);
        sessions.executeRawNoArgs("DELETE FROM " + IMSession.TABLE_NAME);
    }

    /** Registers a listener until the lifecycle ends. */
    public static void registerListener(Lifecycle lifecycle, Object listener) {
        // The same as listener(listener).lifecycle(lifecycle).register().
        listener(listener).lifecycle(lifecycle).register();
    }

    public static <T> ListenerBuilder<T> listener(T listener) {
        return new ListenerBuilder<>(listener);
    }

    public static final class ListenerBuilder<T> {
        private final T listener;
        private Lifecycle lifecycle;

        private ListenerBuilder(T listener) {
            this.listener = listener;
        }

        /** Removes the listener when the lifecycle is destroyed. */
        public ListenerBuilder<T> lifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public void register() {
            if (lifecycle != null) {
                // A listener tied to an already destroyed lifecycle is never added.
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // The listener is removed when its lifecycle reaches ON_DESTROY.
                lifecycle.addObserver((GenericLifecycleObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        Listeners.remove(listener);
                    }
                });
            }
            // Without a lifecycle, the listener stays until it is removed elsewhere.
            Listeners.add(listener);
        }
    }

    /** The client's settings: the app key and the servers, the log, and the app's listeners. */
    public static final class Builder {
        /**
         * Holds the application context, whichever context the builder was given.
         */
        final Context context;
        String appkey;
        String msgServer;
        int msgPort;
        String immHost;
        String fileServer;
        int filePort;
        String fileServerV5;
        int filePortV5;
        String fileHttpV5;
        boolean useV5File;
        boolean devVersion;
        AndroidFileLogPrinter filePrinter;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder appkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Builder msgServer(String msgServer) {
            this.msgServer = msgServer;
            return this;
        }

        public Builder msgPort(int msgPort) {
            this.msgPort = msgPort;
            return this;
        }

        /** The IM management REST API. */
        public Builder immHost(String immHost) {
            this.immHost = immHost;
            return this;
        }

        public Builder filePrinter(AndroidFileLogPrinter filePrinter) {
            this.filePrinter = filePrinter;
            return this;
        }

        public Builder fileServer(String fileServer) {
            this.fileServer = fileServer;
            return this;
        }

        public Builder filePort(int filePort) {
            this.filePort = filePort;
            return this;
        }

        public Builder fileServerV5(String fileServerV5) {
            this.fileServerV5 = fileServerV5;
            return this;
        }

        public Builder filePortV5(int filePortV5) {
            this.filePortV5 = filePortV5;
            return this;
        }

        public Builder fileHttpV5(String fileHttpV5) {
            this.fileHttpV5 = fileHttpV5;
            return this;
        }

        public Builder useV5File(boolean useV5File) {
            this.useV5File = useV5File;
            return this;
        }

        /** true: the IM log is written (MLog and the file printer); false: it is not. */
        public Builder isDevVersion(boolean devVersion) {
            this.devVersion = devVersion;
            return this;
        }

        /** A listener of any of the listener types, for the life of the app. */
        public Builder registerListener(Object listener) {
            // Added at once, before init(), so it can already be found when init() looks up the
            // ImOptionListener.
            Listeners.add(listener);
            return this;
        }

        /** Takes the settings; opens the logged-in user's local store (ImOptionListener). */
        public void init() {
            // The IM log goes to the "imlog" directory under the app's files directory.
            LOGS.configure(devVersion, filePrinter, new File(context.getFilesDir(), "imlog"));
            // The file SDK settings are static, so they apply to every file transfer from here on.
            FileSDK.v5Sender = useV5File;
            FileSDK.setV5Api(fileHttpV5);
            ANDROID.setContext(context);
            // Stored before the latch opens, so a waiting connect() reads these settings.
            config = this;
            ImOptionListener option = Listeners.first(ImOptionListener.class);
            // The store opens only if the first ImOptionListener says a session should be
            // prepared; its username then becomes the current user.
            if (option != null && option.prepareSession()) {
                username = option.currentUsername();
                ImSQLiteOpenHelper.open(context, username);
            }
            // Comes last, so waiting connect() calls see everything set above.
            INITIALISED.countDown();
        }
    }
}
