// Stand-in for the app's IM message server, which cannot be had here: the IM SDK's connection
// (com.drarezo.im.core.ImConnect) talks to it over TCP, one JSON object per line. A request
// {"id", "op", ...} gets {"id", "code", "msg", "data"} (code 0 is success); pushes {"op", ...}
// carry no id. It keeps the users' teams, members, departments, granted features, settings and
// messages in memory, seeded from im.json in the data folder, else from stubs/stubserver/im.json.
// A chat's session id is a team's id, or the two accounts joined by "_" (each account may carry
// "$" and its app key). Message ops: send {msg, at} (pushes "message" to the session's members),
// messages {since} (a user's messages from a time, in seconds), recall {mid, name, subtype}
// (by the sender or the team's owner; pushes "recall"), read and todo {mids[, todo]} (push
// "read" to the user's other clients and the senders, "todo" to the user's other clients),
// readers {mid} (who has read a message of the user's session);
// getCache and setCache {cache} keep the user's client settings (pushing "cache"); connect
// answers the user's granted features ("access"); createTeam {name, accounts, appkeys} makes the
// user the owner of a new team of those accounts (pushing "team.created" to its members).
// Over HTTP, /im/serviceNo?to=<account>&number=<service number>&name=<its name>&body=<text>
// [&image=true: the body is an image's address] sends a service number's push to the user's
// clients online, as the server does (answers how many got it).
// The message port is the system property im.msgPort (default 18081, or a free port when the
// server was started on port 0; 0 picks a free port).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImService implements StubServer.Service {

    public static final int MSG_PORT = 18081;
    static final int BAD_REQUEST = 400;
    static final int NOT_LOGGED_IN = 401;
    static final int NOT_ALLOWED = 403;
    static final int NOT_FOUND = 404;
    static final int INVALID_TOKEN = 61004;
    static final String OWNER = "1";
    static final String MEMBER = "0";
    static final int FLAG_DEPARTMENT_GROUP = 2;
    static final int TYPE_CHAT = 1;
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_SERVICE_NO = 3;
    static final int SUBTYPE_IMAGE = 8;
    static final int SUBTYPE_TEAM_BULLETIN = 103;

    private static final Map<StubServer, ImService> RUNNING = new ConcurrentHashMap<>();

    static final class Member {
        String team_id;
        String account;
        String appkey;
        String role;
    }

    static final class Team {
        String team_id;
        String name;
        String owner;
        String clientCustom;
        String headinfo;
        int flags;
        List<Member> members = new ArrayList<>();
    }

    static final class Department {
        String deptId;
        String deptName;
        List<String> members = new ArrayList<>();
        String groupId;
    }

    static final class Data {
        List<Team> teams = new ArrayList<>();
        List<Department> departments = new ArrayList<>();
        /** The features each user is granted. */
        Map<String, List<String>> access = new HashMap<>();
    }

    /** A message and who has read it and keeps it as a to-do. */
    static final class Message {
        String mid;
        String sid;
        String fId;
        String fName;
        int type;
        int subtype;
        String body;
        long timestamp;
        List<String> at = new ArrayList<>();
        Set<String> readers = new HashSet<>();
        Set<String> todo = new HashSet<>();
    }

    /** One client connection and the user logged in on it. */
    private static final class Session {
        final Socket socket;
        final Writer writer;
        String username;
        String platform;
        String appKey;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject json) {
            try {
                writer.write(StubServer.GSON.toJson(json) + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, Department> departments = new LinkedHashMap<>();
    private final Map<String, Boolean> muteAlerts = new HashMap<>();
    private final Map<String, List<String>> access = new HashMap<>();
    private final Map<String, JsonElement> caches = new HashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Pushes of the request being handled, sent after its response. */
    private final List<Runnable> pushes = new ArrayList<>();
    private ServerSocket serverSocket;

    /** The IM service of a running server. */
    public static ImService of(StubServer server) {
        return RUNNING.get(server);
    }

    public int msgPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void register(StubServer server) throws IOException {
        File seed = new File(server.dataDir(), "im.json");
        if (!seed.exists()) {
            seed = new File("stubs/stubserver/im.json");
        }
        if (seed.exists()) {
            try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
                Data data = StubServer.GSON.fromJson(reader, Data.class);
                for (Team team : data.teams) {
                    for (Member member : team.members) {
                        member.team_id = team.team_id;
                    }
                    teams.put(team.team_id, team);
                }
                for (Department department : data.departments) {
                    departments.put(department.deptId, department);
                }
                access.putAll(data.access);
            }
        }
        serverSocket = new ServerSocket(Integer.getInteger("im.msgPort", server.freePorts() ? 0 : MSG_PORT), 50, InetAddress.getByName("localhost"));
        server.route("/im/serviceNo", this::serviceNo);
        Thread accept = new Thread(this::accept, "im-accept");
        accept.setDaemon(true);
        accept.start();
        RUNNING.put(server, this);
    }

    @Override
    public void stop() {
        RUNNING.values().remove(this);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closed already
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "im-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            session = new Session(socket);
            sessions.add(session);
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject request = StubServer.GSON.fromJson(line, JsonObject.class);
                JsonObject response;
                synchronized (this) {
                    response = handle(session, request);
                }
                response.add("id", request.get("id"));
                session.send(response);
                sendPushes();
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away
        } finally {
            if (session != null) {
                sessions.remove(session);
                session.close();
                synchronized (this) {
                    if ("pc".equals(session.platform) && !online(session.username, "pc")) {
                        pushToUser(session.username, online(false));
                    }
                }
                sendPushes();
            }
        }
    }

    private JsonObject handle(Session session, JsonObject request) {
        String op = string(request, "op");
        if (!"connect".equals(op) && session.username == null) {
            return StubServer.result(NOT_LOGGED_IN, "not logged in", null);
        }
        switch (op) {
            case "connect":
                return connect(session, request);
            case "teams":
                JsonArray list = new JsonArray();
                for (Team team : teams.values()) {
                    if (member(team, session.username) != null) {
                        list.add(json(team));
                    }
                }
                return ok(list);
            case "setting":
                muteAlerts.put(session.username, request.get("muteAlerts").getAsBoolean());
                return ok(null);
            case "deptGroups":
                return ok(departmentGroups(session.username));
            case "createDeptGroup":
                return createDepartmentGroup(session, string(request, "deptId"));
            case "createTeam":
                return createTeam(session, request);
            case "getCache":
                return ok(caches.getOrDefault(session.username, new JsonObject()));
            case "setCache":
                caches.put(session.username, request.get("cache"));
                JsonObject cache = new JsonObject();
                cache.addProperty("op", "cache");
                cache.add("cache", request.get("cache"));
                pushToUser(session.username, cache, session);
                return ok(null);
            case "send":
                return send(session, request);
            case "messages":
                JsonArray since = new JsonArray();
                for (Message message : messages.values()) {
                    Set<String> recipients = recipients(message.sid, session.username);
                    if (recipients != null && message.timestamp >= request.get("since").getAsLong()) {
                        since.add(json(message, session.username));
                    }
                }
                return ok(since);
            case "recall":
                return recall(session, request);
            case "read":
            case "todo":
                return mark(session, op, request);
            case "readers":
                Message read = messages.get(string(request, "mid"));
                if (read == null || recipients(read.sid, session.username) == null) {
                    return StubServer.result(NOT_FOUND, "no such message", null);
                }
                return ok(StubServer.GSON.toJsonTree(read.readers));
            default:
                break;
        }
        Team team = teams.get(string(request, "teamId"));
        if (team == null || member(team, session.username) == null) {
            return StubServer.result(NOT_FOUND, "no such team", null);
        }
        switch (op) {
            case "team":
                return ok(json(team));
            case "members":
                return ok(StubServer.GSON.toJsonTree(team.members));
            case "dismiss":
                if (!session.username.equals(team.owner) || !session.username.equals(string(request, "username"))) {
                    return StubServer.result(NOT_ALLOWED, "only the owner dismisses the team", null);
                }
                teams.remove(team.team_id);
                JsonObject dismissed = push("team.dismissed", team);
                dismissed.addProperty("caller", session.username);
                for (Member member : team.members) {
                    pushToUser(member.account, dismissed);
                }
                return ok(null);
            case "leave":
                if (session.username.equals(team.owner) || !session.username.equals(string(request, "username"))) {
                    return StubServer.result(NOT_ALLOWED, "the owner dismisses the team instead", null);
                }
                team.members.remove(member(team, session.username));
                JsonObject quit = push("team.quit", team);
                quit.addProperty("account", session.username);
                quit.addProperty("operator", session.username);
                quit.add("team", json(team));
                pushToUser(session.username, quit);
                for (Member member : team.members) {
                    pushToUser(member.account, quit);
                }
                return ok(null);
            default:
                return StubServer.result(BAD_REQUEST, "unknown op " + op, null);
        }
    }

    /**
     * Logs the session in. The token is only checked to be given (the login stand-in's tokens
     * are not looked up). A second client of the user on the same platform replaces the first,
     * which is told it was kicked; a PC client's arrival is pushed to the user's other clients.
     */
    private JsonObject connect(Session session, JsonObject request) {
        String username = string(request, "username");
        if (username.isEmpty() || string(request, "token").isEmpty()) {
            return StubServer.result(INVALID_TOKEN, "invalid token", null);
        }
        session.username = username;
        session.platform = string(request, "platform");
        session.appKey = string(request, "appKey");
        for (Session other : sessions) {
            if (other != session && username.equals(other.username)) {
                if (session.platform.equals(other.platform)) {
                    JsonObject kicked = new JsonObject();
                    kicked.addProperty("op", "kicked");
                    pushes.add(() -> {
                        other.send(kicked);
                        other.close();
                    });
                } else if ("pc".equals(session.platform)) {
                    pushes.add(() -> other.send(online(true)));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("time", System.currentTimeMillis());
        data.addProperty("pcOnline", !"pc".equals(session.platform) && online(username, "pc"));
        data.addProperty("muteAlerts", muteAlerts.getOrDefault(username, false));
        data.add("access", StubServer.GSON.toJsonTree(access.getOrDefault(username, new ArrayList<>())));
        return ok(data);
    }

    /**
     * Sends a message to its session's members (the sender's other clients get it too); a team's
     * bulletin is a notice only its owner sends. Answers the message's id and time.
     */
    private JsonObject send(Session session, JsonObject request) {
        Message message = StubServer.GSON.fromJson(request.get("msg"), Message.class);
        Set<String> recipients = recipients(message.sid, session.username);
        if (recipients == null) {
            return StubServer.result(NOT_FOUND, "no such session", null);
        }
        boolean bulletin = message.type == TYPE_NOTIFICATION && message.subtype == SUBTYPE_TEAM_BULLETIN
                && teams.containsKey(message.sid) && session.username.equals(teams.get(message.sid).owner);
        if (message.type != TYPE_CHAT && !bulletin) {
            return StubServer.result(NOT_ALLOWED, "not a chat message", null);
        }
        message.mid = UUID.randomUUID().toString();
        message.fId = session.username;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.at = request.has("at") ? StubServer.GSON.fromJson(request.get("at"), new TypeToken<List<String>>() {
        }.getType()) : new ArrayList<>();
        message.readers = new HashSet<>();
        message.todo = new HashSet<>();
        messages.put(message.mid, message);
        for (String account : recipients) {
            JsonObject push = new JsonObject();
            push.addProperty("op", "message");
            push.add("msg", json(message, account));
            pushToUser(account, push, session);
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("mid", message.mid);
        sent.addProperty("timestamp", message.timestamp);
        return ok(sent);
    }

    /** A service number's push, text or image, to the user's clients online. */
    private void serviceNo(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        Message message = new Message();
        message.mid = UUID.randomUUID().toString();
        message.sid = query.get("number");
        message.fId = message.sid;
        message.fName = query.get("name");
        message.type = TYPE_SERVICE_NO;
        message.subtype = "true".equals(query.get("image")) ? SUBTYPE_IMAGE : 0;
        message.body = query.get("body");
        message.timestamp = System.currentTimeMillis() / 1000;
        JsonObject push = new JsonObject();
        push.addProperty("op", "message");
        push.add("msg", json(message, query.get("to")));
        int reached;
        synchronized (this) {
            reached = -pushes.size();
            pushToUser(query.get("to"), push);
            reached += pushes.size();
        }
        sendPushes();
        StubServer.send(exchange, 200, ok(StubServer.GSON.toJsonTree(reached)));
    }

    /**
     * The sender, or the owner of the message's team, recalls a message: it becomes a notice
     * naming them, for all who got it.
     */
    private JsonObject recall(Session session, JsonObject request) {
        Message message = messages.get(string(request, "mid"));
        Team team = message == null ? null : teams.get(message.sid);
        if (message == null || !session.username.equals(message.fId) && (team == null || !session.username.equals(team.owner))) {
            return StubServer.result(NOT_ALLOWED, "only the sender or the team's owner recalls a message", null);
        }
        message.type = TYPE_NOTIFICATION;
        message.subtype = request.get("subtype").getAsInt();
        message.body = string(request, "name");
        JsonObject push = new JsonObject();
        push.addProperty("op", "recall");
        push.addProperty("mid", message.mid);
        push.addProperty("name", message.body);
        push.addProperty("subtype", message.subtype);
        for (String account : recipients(message.sid, session.username)) {
            pushToUser(account, push, session);
        }
        return ok(null);
    }

    /**
     * The user read the messages, or keeps them as to-dos ("todo": true) or no longer: the user's
     * other clients hear it, and of a read, the messages' senders (read receipts).
     */
    private JsonObject mark(Session session, String op, JsonObject request) {
        JsonArray mids = new JsonArray();
        Set<String> senders = new HashSet<>();
        boolean todo = "todo".equals(op) && request.get("todo").getAsBoolean();
        for (JsonElement mid : request.getAsJsonArray("mids")) {
            Message message = messages.get(mid.getAsString());
            if (message != null && recipients(message.sid, session.username) != null) {
                Set<String> marked = "read".equals(op) ? message.readers : message.todo;
                if ("read".equals(op) || todo) {
                    marked.add(session.username);
                } else {
                    marked.remove(session.username);
                }
                mids.add(message.mid);
                senders.add(message.fId);
            }
        }
        JsonObject push = new JsonObject();
        push.addProperty("op", op);
        push.addProperty("account", session.username);
        push.add("mids", mids);
        push.addProperty("todo", todo);
        pushToUser(session.username, push, session);
        if ("read".equals(op)) {
            senders.remove(session.username);
            for (String sender : senders) {
                pushToUser(sender, push, null);
            }
        }
        return ok(null);
    }

    /** The accounts in the session, or null when the user is not one of them. */
    private Set<String> recipients(String sid, String username) {
        Set<String> accounts = new HashSet<>();
        Team team = teams.get(sid);
        if (team != null) {
            for (Member member : team.members) {
                accounts.add(member.account);
            }
        } else if (sid != null && sid.split("_").length == 2) {
            for (String account : sid.split("_")) {
                accounts.add(account.split("\\$")[0]);
            }
        }
        return accounts.contains(username) ? accounts : null;
    }

    /** The message as the account sees it: whether they read it. */
    private static JsonObject json(Message message, String account) {
        JsonObject json = StubServer.GSON.toJsonTree(message).getAsJsonObject();
        json.remove("readers");
        json.remove("todo");
        json.addProperty("read", message.readers.contains(account));
        return json;
    }

    private JsonArray departmentGroups(String username) {
        JsonArray list = new JsonArray();
        for (Department department : departments.values()) {
            if (department.members.contains(username)) {
                boolean exists = department.groupId != null && teams.containsKey(department.groupId);
                JsonObject group = new JsonObject();
                group.addProperty("deptId", department.deptId);
                group.addProperty("deptName", department.deptName);
                group.addProperty("deptMemberCount", department.members.size());
                group.addProperty("isExistGroup", exists);
                group.addProperty("groupId", exists ? department.groupId : null);
                list.add(group);
            }
        }
        return list;
    }

    /** Creates the department's group with its members, the caller owning it (or gives the existing one). */
    private JsonObject createDepartmentGroup(Session session, String deptId) {
        Department department = departments.get(deptId);
        if (department == null || !department.members.contains(session.username)) {
            return StubServer.result(NOT_FOUND, "no such department", null);
        }
        Team team = teams.get(department.groupId == null ? "" : department.groupId);
        if (team == null) {
            team = new Team();
            team.team_id = "dept_" + deptId;
            team.name = department.deptName;
            team.owner = session.username;
            team.flags = FLAG_DEPARTMENT_GROUP;
            team.members.add(member(team.team_id, session.username, session.appKey, OWNER));
            for (String account : department.members) {
                if (!account.equals(session.username)) {
                    team.members.add(member(team.team_id, account, session.appKey, MEMBER));
                }
            }
            department.groupId = team.team_id;
            created(team);
        }
        return ok(json(team));
    }

    /** A new team of the user and the accounts (with their app keys), the user owning it. */
    private JsonObject createTeam(Session session, JsonObject request) {
        Team team = new Team();
        team.team_id = UUID.randomUUID().toString();
        team.name = string(request, "name");
        team.owner = session.username;
        team.members.add(member(team.team_id, session.username, session.appKey, OWNER));
        JsonArray accounts = request.getAsJsonArray("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            if (member(team, accounts.get(i).getAsString()) == null) {
                team.members.add(member(team.team_id, accounts.get(i).getAsString(), request.getAsJsonArray("appkeys").get(i).getAsString(), MEMBER));
            }
        }
        created(team);
        return ok(json(team));
    }

    /** Keeps the new team and tells its members. */
    private void created(Team team) {
        teams.put(team.team_id, team);
        JsonObject created = push("team.created", team);
        created.add("team", json(team));
        for (Member member : team.members) {
            pushToUser(member.account, created);
        }
    }

    /** The team as clients see it: no member list, but its size and first four members. */
    private static JsonObject json(Team team) {
        JsonObject json = StubServer.GSON.toJsonTree(team).getAsJsonObject();
        json.remove("members");
        json.addProperty("member_num", team.members.size());
        JsonArray topAccount = new JsonArray();
        JsonArray topAppkey = new JsonArray();
        for (Member member : team.members.subList(0, Math.min(4, team.members.size()))) {
            topAccount.add(member.account);
            topAppkey.add(member.appkey);
        }
        json.add("topAccount", topAccount);
        json.add("topAppkey", topAppkey);
        return json;
    }

    private static Member member(String teamId, String account, String appkey, String role) {
        Member member = new Member();
        member.team_id = teamId;
        member.account = account;
        member.appkey = appkey;
        member.role = role;
        return member;
    }

    private static Member member(Team team, String account) {
        for (Member member : team.members) {
            if (member.account.equals(account)) {
                return member;
            }
        }
        return null;
    }

    private boolean online(String username, String platform) {
        for (Session session : sessions) {
            if (username.equals(session.username) && platform.equals(session.platform)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject online(boolean online) {
        JsonObject push = new JsonObject();
        push.addProperty("op", "online");
        push.addProperty("platform", "pc");
        push.addProperty("online", online);
        return push;
    }

    private static JsonObject push(String op, Team team) {
        JsonObject push = new JsonObject();
        push.addProperty("op", op);
        push.addProperty("teamId", team.team_id);
        return push;
    }

    private void pushToUser(String username, JsonObject push) {
        pushToUser(username, push, null);
    }

    /** Pushes to the user's clients but the one (a request's, of which it knows). */
    private void pushToUser(String username, JsonObject push, Session except) {
        for (Session session : sessions) {
            if (username.equals(session.username) && session != except) {
                pushes.add(() -> session.send(push));
            }
        }
    }

    private void sendPushes() {
        List<Runnable> send;
        synchronized (this) {
            send = new ArrayList<>(pushes);
            pushes.clear();
        }
        for (Runnable push : send) {
            push.run();
        }
    }

    private static JsonObject ok(JsonElement data) {
        return StubServer.result(0, "ok", data);
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
