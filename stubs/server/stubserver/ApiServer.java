/*
 * Replacement for the app's backend API, Google's directions/geocoding and the weather service: one
 * small in-memory HTTP server on 127.0.0.1 for runs and tests (prefixes /api/, /maps/api/, /data/2.5/).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final int MAX_MEMBERS = 10;
    public static final int PAGE_SIZE = 10;
    /** Days of history an unpaid user may read; settable, as a server configures it. */
    public static int FREE_HISTORICAL_DAYS = 1;
    public static final int HISTORICAL_DAYS = 30;
    public static int SOS_MINUTES = 5;
    public static final int NOTIFICATION_INVITATION = 0;
    public static final int NOTIFICATION_KICKED_OUT = 2;
    public static final int NOTIFICATION_JOIN_REQUEST = 6;
    /** Minutes of the seven share-link durations (DurationType 0..6). */
    static final int[] SHARE_MINUTES = {15, 30, 60, 120, 240, 480, 1440};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static class Position {
        public String userId, date, dateLocal;
        public double latitude, longitude, speed, altitude, accuracy, orientation;
        public int battery;
    }

    public static class User {
        public String id, token, phone, name = "", email = "", avatarUrl, platform, facebookId, password;
        public int countryCode;
        public boolean premium;
        public String expiresOn, selectedGroupId, pushToken, bugfenderId, sosEnd;
        public byte[] avatar;
        public Position lastPosition;
        public final List<Position> history = new ArrayList<>();
        /** Alerts this user set: PlaceId, UserId (the watched member), Enter, Exit. */
        public final List<JsonObject> alerts = new ArrayList<>();
        public final Set<String> sosContacts = new LinkedHashSet<>(), sosRecipients = new LinkedHashSet<>();
        public final Map<String, String> params = new HashMap<>();
        public ShareLink link;
    }

    public static class Group {
        public String id, name, description = "", ownerId;
        public boolean publicGroup, moderation;
        public final List<String> members = new ArrayList<>();
        public final Map<String, Boolean> visible = new HashMap<>();
        public final Set<String> invited = new LinkedHashSet<>(), pending = new LinkedHashSet<>();
        public final List<Place> places = new ArrayList<>();
    }

    public static class Place {
        public String id, name, address, userId;
        public double latitude, longitude;
        public int radius;
    }

    public static class Notification {
        public String id, userId, message;
        public int type;
        public final String[] param = new String[5];
        public long date;
        public boolean read;
    }

    public static class ShareLink {
        public String id;
        public int minutes, status;
        public long expires;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private int versionStatus;
    /** The PremiumFunctionalities sent at login (true = the feature needs premium); tests may change them. */
    public final Map<String, Boolean> premiumFunctionalities = new ConcurrentHashMap<>(Map.of("CHAT", false, "SOS", false,
            "HISTORICAL", true, "CRASHDETECTION", true, "PUBLICGROUPS", true, "PLACES", true, "SHAREDLINKPOSITION", false));
    private long sequence;
    private HttpServer server;
    private ExecutorService executor;
    private String url;

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server listening at " + s.getUrl());
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        // Binds to the loopback address over plain HTTP, whereas the Google Maps and weather APIs
        // it replaces are reached over HTTPS on the internet.
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        s.url = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        return s;
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for tests ----

    public synchronized void setVersionStatus(int status) {
        versionStatus = status;
    }

    public synchronized User findUser(String phone) {
        for (User u : users.values()) if (phoneMatches(u, phone)) return u;
        return null;
    }

    public synchronized Group findGroup(String id) {
        return groups.get(id);
    }

    public synchronized List<Group> groupsOf(User u) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(u.id)) list.add(g);
        return list;
    }

    public synchronized List<Notification> notificationsOf(User u) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications) if (n.userId.equals(u.id)) list.add(n);
        return list;
    }

    /** A notification of any type for the user, such as the place alerts (type 12) the backend posts. */
    public synchronized void addNotification(User to, int type, String message) {
        notify(to, type, message);
    }

    /** A new user of the Android app (with a private group of their own) whose last position is at lat/lon now. */
    public synchronized User addUser(int countryCode, String phone, String name, double lat, double lon) {
        User u = newUser(countryCode, phone);
        u.name = name;
        u.platform = "android";
        Position p = new Position();
        p.userId = u.id;
        p.latitude = lat;
        p.longitude = lon;
        p.battery = 100;
        p.date = utc(System.currentTimeMillis());
        p.dateLocal = LocalDateTime.now().format(DATE);
        u.lastPosition = p;
        u.history.add(p);
        return u;
    }

    public synchronized void addToGroup(Group g, User u) {
        if (!g.members.contains(u.id)) g.members.add(u.id);
        g.visible.put(u.id, true);
    }

    // ---- HTTP plumbing ----

    private static class Request {
        String method, path;
        final Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;
        JsonObject json;
        Map<String, byte[]> parts;

        String str(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (parts != null && parts.containsKey(key)) return new String(parts.get(key), StandardCharsets.UTF_8);
            JsonElement e = json == null ? null : json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        double dbl(String key, double def) {
            String s = str(key);
            try {
                return s == null ? def : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int integer(String key, int def) {
            return (int) dbl(key, def);
        }

        boolean bool(String key) {
            return Boolean.parseBoolean(str(key));
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = json == null ? null : json.get(key);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            return out;
        }
    }

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply status(int code) {
        return new Reply(code, null, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Request q = read(ex);
            synchronized (this) {
                r = route(q);
            }
        } catch (Exception e) {
            boolean bad = e instanceof IllegalArgumentException || e instanceof IllegalStateException
                    || e instanceof JsonParseException || e instanceof DateTimeException;
            if (!bad) e.printStackTrace();
            r = status(bad ? 400 : 500);
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.body == null || r.body.length == 0) {
            ex.sendResponseHeaders(r.code, -1);
        } else {
            ex.sendResponseHeaders(r.code, r.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request q = new Request();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            q.body = out.toByteArray();
        }
        q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (q.contentType != null && q.contentType.startsWith("multipart/form-data")) {
            q.parts = multipart(q.body, q.contentType.substring(q.contentType.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (q.body.length > 0) {
            JsonElement e = new JsonParser().parse(new String(q.body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) q.json = e.getAsJsonObject();
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Parts of a multipart/form-data body by their name (files too). */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int end = next - 2;
                byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Reply route(Request q) {
        String p = q.path;
        if (p.startsWith("/maps/api/directions/json")) return directions(q);
        if (p.startsWith("/maps/api/geocode/json")) return geocode(q);
        if (p.startsWith("/data/2.5/weather")) return weather(q);
        if (p.startsWith("/avatars/")) {
            User u = users.get(p.substring(9).replace(".jpg", ""));
            return u == null || u.avatar == null ? status(404) : new Reply(200, u.avatar, "image/jpeg");
        }
        if (p.startsWith("/share/")) return sharedPosition(p.substring(7));
        if (!p.startsWith("/api/")) return status(404);
        String call = q.method + " " + p.substring(5);
        switch (call) {
            case "POST User/LoginDigitsv2": return loginDigits(q);
            case "POST User/LoginV2": return loginV2(q);
            case "GET Version/Check": {
                JsonObject o = new JsonObject();
                o.addProperty("Status", versionStatus);
                return ok(o);
            }
        }
        User me = byToken(q.str("POST Subscription/addsubscription".equals(call) ? "authToken" : "AuthToken"));
        if (me == null) return status(401);
        switch (call) {
            case "POST User/RegisterPush": me.pushToken = q.str("PushToken"); me.platform = q.str("Platform"); return status(200);
            case "POST User/RegisterBugfenderId": me.bugfenderId = q.str("BugfenderId"); return status(200);
            case "POST User/UpdateParams":
                for (String k : new String[]{"MinInterval", "MinDistance", "Accuracy", "Power", "Provider"}) me.params.put(k, q.str(k));
                return status(200);
            case "POST User/Update": return updateUser(q, me);
            case "POST User/PostPositions": return postPositions(q, me);
            case "GET User/GetHistoricalData": return historical(q, me, false);
            case "GET User/GetIsHistoricalFree": return historical(q, me, true);
            case "GET User/GetSOSContacts": return sosContacts(me);
            case "POST User/SetSOSContacts":
                me.sosContacts.clear();
                for (String id : q.list("UsersIds")) if (users.containsKey(id)) me.sosContacts.add(id);
                return status(200);
            case "POST User/SendSOS": return sendSos(q, me);
            case "GET User/CancelSOS": me.sosEnd = null; me.sosRecipients.clear(); return status(200);
            case "POST User/CheckContactsV2": return checkContacts(q, me);
            case "POST User/GenerateSharePositionLink": return generateLink(q, me);
            case "POST User/ActivateSharePositionLink": return activateLink(q, me);
            case "POST User/CancelSharePositionLink": {
                if (me.link == null || !me.link.id.equals(q.str("SharePositionId"))) return status(404);
                me.link = null;
                return status(200);
            }
            case "POST User/LinkFacebookAccount": {
                me.facebookId = q.str("FacebookId");
                JsonObject o = new JsonObject();
                o.addProperty("FacebookId", me.facebookId);
                return ok(o);
            }
            case "GET UserNotification/GetUserNotifications": return getNotifications(q, me);
            case "POST UserNotification/DeleteNotification":
                return status(notifications.removeIf(n -> n.userId.equals(me.id) && n.id.equals(q.str("NotificationId"))) ? 200 : 404);
            case "POST UserNotification/DeleteAll": notifications.removeIf(n -> n.userId.equals(me.id)); return status(200);
            case "POST Subscription/addsubscription": {
                String receipt = q.str("receipt-data");
                if (receipt == null || receipt.isEmpty()) return status(400);
                me.premium = true;
                me.expiresOn = utc(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
                return status(200);
            }
            case "DELETE Subscription/CancelSubscription": me.premium = false; me.expiresOn = null; return status(200);
            case "GET Group/Get": {
                Group g = groups.get(q.str("GroupId"));
                if (g == null) return status(404);
                if (!g.members.contains(me.id)) return status(403);
                me.selectedGroupId = g.id;
                JsonObject o = new JsonObject();
                o.add("Group", groupJson(g, me, true));
                return ok(o);
            }
            case "GET Group/GetAll": {
                JsonObject o = new JsonObject();
                o.add("Groups", groupsJson(me));
                return ok(o);
            }
            case "GET Group/GetAllV2": {
                Group g = groups.get(q.str("SelectedGroupId"));
                if (g != null && g.members.contains(me.id)) me.selectedGroupId = g.id;
                Group sel = selected(me);
                JsonObject o = new JsonObject();
                o.add("SelectedGroup", sel == null ? JsonNull.INSTANCE : groupJson(sel, me, true));
                o.add("Groups", groupsJson(me));
                return ok(o);
            }
            case "POST Group/Create": return createGroup(q, me);
            case "GET Group/SearchPublicGroups": return searchGroups(q, me);
            case "POST Group/Update": return updateGroup(q, me);
            case "POST Group/GetUsersData": return usersData(q, me);
            case "POST Group/AcceptUser": return moderate(q, me, true);
            case "POST Group/RejectUser": return moderate(q, me, false);
            case "POST Group/DeleteUserFromGroup": return kickOut(q, me);
            case "POST Group/Join": return join(q, me);
            case "POST Group/RejectJoin": {
                Group g = groups.get(q.str("GroupId"));
                if (g == null) return status(404);
                if (!g.invited.remove(me.id)) return status(409);
                dropNotifications(me.id, NOTIFICATION_INVITATION, 0, g.id);
                return status(200);
            }
            case "POST Group/Leave": return leave(q, me);
            case "POST Group/Delete": {
                Group g = groups.get(q.str("GroupId"));
                if (g == null) return status(404);
                if (!me.id.equals(g.ownerId)) return status(403);
                groups.remove(g.id);
                return status(200);
            }
            case "POST Group/SetVisible": {
                Group g = groups.get(q.str("GroupId"));
                if (g == null) return status(404);
                if (!g.members.contains(me.id)) return status(409);
                g.visible.put(me.id, q.bool("Visible"));
                return status(200);
            }
            case "POST Place/Create": return createPlace(q, me);
            case "POST Place/Edit": return editPlace(q, me, false);
            case "POST Place/Delete": return editPlace(q, me, true);
            case "POST Place/SetAlert": return setAlert(q, me);
            default: return status(404);
        }
    }

    // ---- users ----

    private User byToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    private static String shown(User u) {
        return u.name == null || u.name.isEmpty() ? "+" + u.countryCode + " " + u.phone : u.name;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The same number with or without its country code (and a leading 00). */
    private static boolean phoneMatches(User u, String phone) {
        String d = digits(phone), own = digits(u.phone), cc = String.valueOf(u.countryCode);
        if (d.startsWith("00")) d = d.substring(2);
        return !d.isEmpty() && (d.equals(own) || d.equals(cc + own));
    }

    private User newUser(int countryCode, String phone) {
        User u = new User();
        u.id = UUID.randomUUID().toString();
        u.token = UUID.randomUUID().toString();
        u.countryCode = countryCode;
        u.phone = digits(phone);
        users.put(u.id, u);
        Group g = new Group();
        g.id = UUID.randomUUID().toString();
        g.name = "My group";
        g.ownerId = u.id;
        groups.put(g.id, g);
        addToGroup(g, u);
        u.selectedGroupId = g.id;
        return u;
    }

    private Reply loginDigits(Request q) {
        String phone = digits(q.str("PhoneNumber"));
        int cc = q.integer("CountryCode", 0);
        if (phone.isEmpty()) return status(400);
        User u = null;
        for (User x : users.values()) if (x.countryCode == cc && x.phone.equals(phone)) u = x;
        if (u == null) u = newUser(cc, phone);
        u.platform = q.str("Platform");
        u.params.put("Locale", q.str("Locale"));
        u.params.put("VersionCode", q.str("VersionCode"));
        JsonObject o = new JsonObject();
        o.add("Data", loginJson(u));
        return ok(o);
    }

    /** Password login: only users that were given a password can use it. */
    private Reply loginV2(Request q) {
        User u = findUser(q.str("PhoneNumber"));
        if (u == null || u.password == null || !u.password.equals(q.str("Password"))) return status(401);
        return ok(loginJson(u));
    }

    private JsonObject loginJson(User u) {
        long now = System.currentTimeMillis();
        Group sel = selected(u);
        JsonObject o = new JsonObject();
        o.addProperty("AuthToken", u.token);
        o.add("Password", JsonNull.INSTANCE);
        o.add("User", userJson(u, u, sel));
        o.add("SelectedGroup", sel == null ? JsonNull.INSTANCE : groupJson(sel, u, true));
        o.add("Groups", groupsJson(u));
        o.addProperty("Premium", u.premium);
        o.add("ActiveLink", u.link != null && u.link.status == 1 && u.link.expires > now ? linkJson(u.link) : JsonNull.INSTANCE);
        if (u.sosEnd != null && parseUtc(u.sosEnd) > now) {
            JsonObject sos = new JsonObject();
            sos.addProperty("EndDate", u.sosEnd);
            o.add("ActiveSOS", sos);
        } else {
            o.add("ActiveSOS", JsonNull.INSTANCE);
        }
        JsonArray inSos = new JsonArray();
        for (User s : users.values()) {
            if (s.sosEnd == null || parseUtc(s.sosEnd) <= now || !s.sosRecipients.contains(u.id)) continue;
            JsonObject a = new JsonObject();
            a.addProperty("UserId", s.id);
            a.addProperty("AvatarURL", s.avatarUrl);
            Group common = null;
            for (Group g : groups.values()) if (common == null && g.members.contains(s.id) && g.members.contains(u.id)) common = g;
            a.addProperty("GroupId", common == null ? null : common.id);
            a.addProperty("EndDate", s.sosEnd);
            inSos.add(a);
        }
        o.add("ContactsInSOS", inSos);
        JsonArray contacts = new JsonArray();
        for (String id : u.sosContacts) if (users.containsKey(id)) contacts.add(sosContactJson(users.get(id), true));
        o.add("SOSContacts", contacts);
        JsonObject f = new JsonObject();
        f.addProperty("FreeHistoricalDataDays", FREE_HISTORICAL_DAYS);
        f.addProperty("HistoricalDataDays", HISTORICAL_DAYS);
        o.add("FuncionalitiesConfiguration", f);
        JsonObject pf = new JsonObject();
        for (Map.Entry<String, Boolean> e : premiumFunctionalities.entrySet()) pf.addProperty(e.getKey(), e.getValue());
        o.add("PremiumFunctionalities", pf);
        JsonObject info = new JsonObject();
        info.addProperty("ExpiresOn", u.expiresOn);
        o.add("InfoSubscription", info);
        // seconds
        JsonObject conf = new JsonObject();
        conf.addProperty("GpsInterval", 5);
        conf.addProperty("GpsSendInterval", 10);
        conf.addProperty("UpdatePositionsInterval", 5);
        conf.addProperty("WakeLockInterval", 300);
        o.add("AppConfiguration", conf);
        return o;
    }

    /** UserData of u as the viewer sees it (Visible and LastPosition within group g). */
    private JsonObject userJson(User u, User viewer, Group g) {
        boolean visible = g == null || !Boolean.FALSE.equals(g.visible.get(u.id));
        // Status 1: a member of g; 0: invited and not yet accepted (no position shown).
        boolean member = g == null || g.members.contains(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("CountryCode", u.countryCode);
        o.addProperty("PhoneNumber", u.phone);
        o.addProperty("Name", u.name);
        o.addProperty("Email", u.email);
        o.addProperty("Status", member ? 1 : 0);
        o.addProperty("Visible", visible);
        JsonObject position = u.lastPosition != null && member ? positionJson(u.lastPosition) : null;
        // A hidden member's position keeps only its user and date.
        if (position != null && !visible && u != viewer) position.keySet().retainAll(Arrays.asList("UserId", "PositionDate"));
        o.add("LastPosition", position == null ? JsonNull.INSTANCE : position);
        o.addProperty("AvatarURL", u.avatarUrl);
        int unread = 0;
        for (Notification n : notifications) if (n.userId.equals(u.id) && !n.read) unread++;
        o.addProperty("UnreadNotifications", u == viewer ? unread : 0);
        o.addProperty("Credits", 0);
        o.addProperty("SelectedGroupId", u.selectedGroupId);
        o.addProperty("FacebookId", u.facebookId);
        o.addProperty("Platform", u.platform);
        JsonArray alerts = new JsonArray();
        for (JsonObject a : viewer.alerts) if (u.id.equals(a.get("UserId").getAsString())) alerts.add(a);
        o.add("Alerts", alerts);
        return o;
    }

    private Reply updateUser(Request q, User me) {
        if (q.parts == null) return status(400);
        if (q.parts.containsKey("Name")) me.name = q.str("Name");
        if (q.parts.containsKey("Email")) me.email = q.str("Email");
        if (q.parts.containsKey("Avatar")) {
            me.avatar = q.parts.get("Avatar");
            me.avatarUrl = url + "avatars/" + me.id + ".jpg?v=" + (++sequence);
        }
        return ok(userJson(me, me, selected(me)));
    }

    // ---- positions ----

    private static JsonObject positionJson(Position p) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", p.userId);
        o.addProperty("PositionDate", p.date);
        o.addProperty("Latitude", p.latitude);
        o.addProperty("Longitude", p.longitude);
        o.addProperty("Battery", p.battery);
        o.addProperty("Speed", p.speed);
        o.addProperty("Altitude", p.altitude);
        o.addProperty("Accuracy", p.accuracy);
        o.addProperty("Orientation", p.orientation);
        return o;
    }

    private Reply postPositions(Request q, User me) {
        JsonElement list = q.json == null ? null : q.json.get("Positions");
        if (list == null || !list.isJsonArray()) return status(400);
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Request r = new Request();
            r.json = j;
            Position p = new Position();
            p.userId = me.id;
            p.latitude = r.dbl("Latitude", 0);
            p.longitude = r.dbl("Longitude", 0);
            p.battery = r.integer("Battery", 0);
            p.speed = r.dbl("Speed", 0);
            p.altitude = r.dbl("Altitude", 0);
            p.accuracy = r.dbl("Accuracy", 0);
            p.orientation = r.dbl("Orientation", 0);
            String date = r.str("PositionDate");
            p.date = date == null ? utc(System.currentTimeMillis()) : date.replace("Z", "");
            p.dateLocal = r.str("PositionDateLocal");
            if (p.dateLocal == null) p.dateLocal = LocalDateTime.ofInstant(Instant.ofEpochMilli(parseUtc(p.date)), ZoneId.systemDefault()).format(DATE);
            me.history.add(p);
            me.lastPosition = p;
        }
        return status(200);
    }

    private Reply historical(Request q, User me, boolean onlyFree) {
        String day = q.str("RequestedDay");
        if (day == null || day.length() < 10) return status(400);
        LocalDate requested = LocalDate.parse(day.substring(0, 10));
        boolean free = me.premium || !requested.isBefore(LocalDate.now().minusDays(FREE_HISTORICAL_DAYS));
        if (onlyFree) return ok(new JsonPrimitive(free));
        User u = users.get(q.str("UserId"));
        if (u == null) return status(404);
        if (u != me && !shareGroup(me, u)) return status(403);
        if (!free) return status(402);
        JsonArray positions = new JsonArray();
        for (Position p : u.history) {
            if (!p.dateLocal.startsWith(day.substring(0, 10))) continue;
            JsonObject h = new JsonObject();
            h.addProperty("Date", p.date);
            h.addProperty("Latitude", p.latitude);
            h.addProperty("Longitude", p.longitude);
            positions.add(h);
        }
        if (positions.size() == 0) return status(404);
        JsonObject credit = new JsonObject();
        credit.addProperty("CreditVariation", 0);
        credit.addProperty("TotalCredits", 0);
        JsonObject o = new JsonObject();
        o.add("Positions", positions);
        o.add("CreditVariation", credit);
        return ok(o);
    }

    private boolean shareGroup(User a, User b) {
        for (Group g : groups.values()) if (g.members.contains(a.id) && g.members.contains(b.id)) return true;
        return false;
    }

    // ---- SOS, contacts, share links ----

    private static JsonObject sosContactJson(User c, boolean checked) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", c.id);
        o.addProperty("Name", c.name);
        o.addProperty("PhoneNumber", c.phone);
        o.addProperty("AvatarURL", c.avatarUrl);
        o.addProperty("Checked", checked);
        return o;
    }

    private Reply sosContacts(User me) {
        Set<String> ids = new LinkedHashSet<>();
        for (Group g : groups.values()) if (g.members.contains(me.id)) ids.addAll(g.members);
        ids.remove(me.id);
        JsonArray list = new JsonArray();
        for (String id : ids) list.add(sosContactJson(users.get(id), me.sosContacts.contains(id)));
        JsonObject o = new JsonObject();
        o.add("Contacts", list);
        return ok(o);
    }

    private Reply sendSos(Request q, User me) {
        me.sosRecipients.clear();
        for (String id : q.list("UsersIds")) if (users.containsKey(id)) me.sosRecipients.add(id);
        me.sosEnd = utc(System.currentTimeMillis() + SOS_MINUTES * 60_000L);
        JsonObject o = new JsonObject();
        o.addProperty("EndDate", me.sosEnd);
        return ok(o);
    }

    private Reply checkContacts(Request q, User me) {
        JsonElement list = q.json == null ? null : q.json.get("Contacts");
        if (list == null || !list.isJsonArray()) return status(400);
        JsonArray out = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonElement phone = e.getAsJsonObject().get("Phone");
            String p = phone == null || phone.isJsonNull() ? "" : phone.getAsString();
            User u = null;
            for (User x : users.values()) if (u == null && phoneMatches(x, p)) u = x;
            int shared = 0;
            if (u != null) for (Group g : groups.values()) if (g.members.contains(u.id) && g.members.contains(me.id)) shared++;
            JsonObject c = new JsonObject();
            c.addProperty("Phone", p);
            c.addProperty("WayoUser", u != null);
            c.addProperty("FriendsInWayo", shared);
            c.addProperty("AvatarURL", u == null ? null : u.avatarUrl);
            out.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("ContactsWayoUser", out);
        return ok(o);
    }

    private JsonObject linkJson(ShareLink l) {
        JsonObject o = new JsonObject();
        o.addProperty("Link", url + "share/" + l.id);
        o.addProperty("SharePositionId", l.id);
        o.addProperty("Status", l.status);
        o.addProperty("ExpirationDate", l.status == 1 ? utc(l.expires) : null);
        return o;
    }

    private Reply generateLink(Request q, User me) {
        int type = q.integer("DurationType", -1);
        if (type < 0 || type >= SHARE_MINUTES.length) return status(400);
        ShareLink l = new ShareLink();
        l.id = UUID.randomUUID().toString();
        l.minutes = SHARE_MINUTES[type];
        me.link = l;
        return ok(linkJson(l));
    }

    private Reply activateLink(Request q, User me) {
        if (me.link == null || !me.link.id.equals(q.str("SharePositionId"))) return status(404);
        me.link.status = 1;
        me.link.expires = System.currentTimeMillis() + me.link.minutes * 60_000L;
        return ok(linkJson(me.link));
    }

    /** What a shared link shows: the sharer's last position while the link is active. */
    private Reply sharedPosition(String id) {
        for (User u : users.values()) {
            if (u.link != null && u.link.id.equals(id) && u.link.status == 1 && u.link.expires > System.currentTimeMillis()) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", u.name);
                o.add("LastPosition", u.lastPosition == null ? JsonNull.INSTANCE : positionJson(u.lastPosition));
                o.addProperty("ExpirationDate", utc(u.link.expires));
                return ok(o);
            }
        }
        return status(404);
    }

    // ---- notifications ----

    private void notify(User to, int type, String message, String... params) {
        Notification n = new Notification();
        n.id = String.valueOf(++sequence);
        n.userId = to.id;
        n.type = type;
        n.message = message;
        System.arraycopy(params, 0, n.param, 0, params.length);
        n.date = System.currentTimeMillis();
        notifications.add(n);
    }

    /** Removes the user's notifications of a type whose param[index] is value. */
    private void dropNotifications(String userId, int type, int index, String value) {
        notifications.removeIf(n -> n.userId.equals(userId) && n.type == type && value.equals(n.param[index]));
    }

    private Reply getNotifications(Request q, User me) {
        List<Notification> mine = notificationsOf(me);
        mine.sort(Comparator.comparingLong((Notification n) -> n.date).thenComparing(n -> Long.parseLong(n.id)).reversed());
        int page = Math.max(0, q.integer("Page", 0));
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(mine.size(), (page + 1) * PAGE_SIZE); i++) {
            Notification n = mine.get(i);
            n.read = true;
            JsonObject o = new JsonObject();
            o.addProperty("NotificationId", n.id);
            o.addProperty("Type", n.type);
            for (int k = 0; k < 5; k++) o.addProperty("Param" + (k + 1), n.param[k]);
            o.addProperty("Message", n.message);
            o.addProperty("Date", utc(n.date));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("Notifications", list);
        return ok(o);
    }

    // ---- groups ----

    /** The user's selected group, falling back to their first group when it is gone. */
    private Group selected(User u) {
        Group g = groups.get(u.selectedGroupId);
        if (g == null || !g.members.contains(u.id)) {
            g = null;
            for (Group x : groups.values()) if (g == null && x.members.contains(u.id)) g = x;
            u.selectedGroupId = g == null ? null : g.id;
        }
        return g;
    }

    /** The user's groups but the selected one, which the app lists apart (SelectedGroup). */
    private JsonArray groupsJson(User me) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) if (g.members.contains(me.id) && !g.id.equals(me.selectedGroupId)) list.add(groupJson(g, me, true));
        return list;
    }

    private JsonObject groupJson(Group g, User viewer, boolean withMembers) {
        User owner = users.get(g.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("GroupId", g.id);
        o.addProperty("Name", g.name);
        o.addProperty("Description", g.description);
        o.addProperty("CreatorName", owner == null ? "" : owner.name);
        o.addProperty("Members", g.members.size());
        JsonArray members = new JsonArray();
        JsonArray places = new JsonArray();
        if (withMembers) {
            for (String id : g.members) members.add(userJson(users.get(id), viewer, g));
            for (String id : g.invited) members.add(userJson(users.get(id), viewer, g));
            for (Place p : g.places) places.add(placeJson(p));
        }
        o.add("Users", members);
        o.add("Places", places);
        o.addProperty("Mine", viewer.id.equals(g.ownerId));
        o.addProperty("PublicGroup", g.publicGroup);
        o.addProperty("Moderation", g.moderation);
        return o;
    }

    private void invite(Group g, User from, List<String> phones) {
        for (String phone : phones) {
            for (User u : users.values()) {
                if (!phoneMatches(u, phone) || g.members.contains(u.id) || !g.invited.add(u.id)) continue;
                notify(u, NOTIFICATION_INVITATION, shown(from) + " invited you to " + g.name, g.id, g.name, from.id);
            }
        }
    }

    private Reply createGroup(Request q, User me) {
        String name = q.str("Name");
        if (name == null || name.trim().isEmpty()) return status(400);
        if (q.bool("PublicGroup") && !me.premium) return status(402);
        Group g = new Group();
        g.id = UUID.randomUUID().toString();
        g.name = name;
        g.description = q.str("Description") == null ? "" : q.str("Description");
        g.publicGroup = q.bool("PublicGroup");
        g.ownerId = me.id;
        groups.put(g.id, g);
        addToGroup(g, me);
        g.visible.put(me.id, q.json == null || !q.json.has("Visible") || q.bool("Visible"));
        invite(g, me, q.list("Users"));
        JsonObject o = new JsonObject();
        o.add("Group", groupJson(g, me, true));
        return ok(o);
    }

    private Reply updateGroup(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        if (g == null) return status(404);
        if (!g.members.contains(me.id)) return status(403);
        String name = q.str("Name");
        boolean pub = q.json != null && q.json.has("PublicGroup") ? q.bool("PublicGroup") : g.publicGroup;
        boolean mod = q.json != null && q.json.has("Moderation") ? q.bool("Moderation") : g.moderation;
        boolean changes = (name != null && !name.equals(g.name)) || pub != g.publicGroup || mod != g.moderation;
        if (changes && !me.id.equals(g.ownerId)) return status(403);
        if (pub && !g.publicGroup && !me.premium) return status(402);
        if (name != null && !name.trim().isEmpty()) g.name = name;
        g.publicGroup = pub;
        g.moderation = mod;
        invite(g, me, q.list("Users"));
        return ok(groupJson(g, me, true));
    }

    private Reply searchGroups(Request q, User me) {
        double lat = q.dbl("Latitude", 0), lon = q.dbl("Longitude", 0);
        int page = Math.max(0, q.integer("Page", 0));
        String text = q.str("SearchText") == null ? "" : q.str("SearchText").trim().toLowerCase(Locale.ROOT);
        List<Group> found = new ArrayList<>();
        for (Group g : groups.values())
            if (g.publicGroup && !g.members.contains(me.id) && g.name.toLowerCase(Locale.ROOT).contains(text)) found.add(g);
        List<Group> recommended = new ArrayList<>(found);
        recommended.sort(Comparator.comparingInt((Group g) -> -g.members.size()).thenComparing(g -> g.name));
        recommended = new ArrayList<>(recommended.subList(0, Math.min(3, recommended.size())));
        found.removeAll(recommended);
        found.sort(Comparator.comparingDouble(g -> {
            User owner = users.get(g.ownerId);
            Position p = owner == null ? null : owner.lastPosition;
            return p == null ? Double.MAX_VALUE : distance(lat, lon, p.latitude, p.longitude);
        }));
        JsonArray rec = new JsonArray(), near = new JsonArray();
        if (page == 0) for (Group g : recommended) rec.add(groupJson(g, me, false));
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) near.add(groupJson(found.get(i), me, false));
        JsonObject o = new JsonObject();
        o.add("Recommended", rec);
        o.add("Nearest", near);
        return ok(o);
    }

    private Reply usersData(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        if (g == null) return status(404);
        if (!g.members.contains(me.id)) return status(403);
        JsonArray list = new JsonArray();
        for (String id : q.list("UsersIds")) {
            User u = users.get(id);
            if (u != null && u.lastPosition != null && g.members.contains(id) && !Boolean.FALSE.equals(g.visible.get(id)))
                list.add(positionJson(u.lastPosition));
        }
        return ok(list);
    }

    /** Join by invitation, or a public group: at once, or pending the owner's answer when moderated. */
    private Reply join(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        if (g == null) return status(404);
        if (g.members.contains(me.id)) return status(409);
        boolean invited = g.invited.contains(me.id);
        if (!invited && !g.publicGroup) return status(409);
        if (g.members.size() >= MAX_MEMBERS) return status(403);
        if (!invited && g.moderation) {
            if (!g.pending.add(me.id)) return status(409);
            User owner = users.get(g.ownerId);
            if (owner != null) notify(owner, NOTIFICATION_JOIN_REQUEST, shown(me) + " wants to join " + g.name, me.id, me.name, g.name, g.id);
            return status(200);
        }
        g.invited.remove(me.id);
        g.pending.remove(me.id);
        dropNotifications(me.id, NOTIFICATION_INVITATION, 0, g.id);
        addToGroup(g, me);
        return status(200);
    }

    private Reply moderate(Request q, User me, boolean accept) {
        Group g = groups.get(q.str("GroupId"));
        User u = users.get(q.str("UserId"));
        if (g == null || u == null) return status(404);
        if (!me.id.equals(g.ownerId)) return status(403);
        if (!g.pending.contains(u.id) || g.members.contains(u.id)) {
            g.pending.remove(u.id);
            return status(409);
        }
        if (accept && g.members.size() >= MAX_MEMBERS) return status(403);
        g.pending.remove(u.id);
        notifications.removeIf(n -> n.userId.equals(me.id) && n.type == NOTIFICATION_JOIN_REQUEST && u.id.equals(n.param[0]) && g.id.equals(n.param[3]));
        if (accept) addToGroup(g, u);
        return status(200);
    }

    private Reply kickOut(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        User u = users.get(q.str("UserId"));
        if (g == null || u == null) return status(404);
        if (!me.id.equals(g.ownerId)) return status(403);
        if (!g.members.contains(u.id) || u == me) return status(409);
        g.members.remove(u.id);
        g.visible.remove(u.id);
        notify(u, NOTIFICATION_KICKED_OUT, "You were removed from " + g.name, g.id, g.name);
        return status(200);
    }

    private Reply leave(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        if (g == null) return status(404);
        if (!g.members.remove(me.id)) return status(409);
        g.visible.remove(me.id);
        if (g.members.isEmpty()) groups.remove(g.id);
        else if (me.id.equals(g.ownerId)) g.ownerId = g.members.get(0);
        return status(200);
    }

    // ---- places ----

    private static JsonObject placeJson(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("PlaceId", p.id);
        o.addProperty("Name", p.name);
        o.addProperty("Address", p.address);
        o.addProperty("Latitude", p.latitude);
        o.addProperty("Longitude", p.longitude);
        o.addProperty("Radius", p.radius);
        o.addProperty("UserId", p.userId);
        return o;
    }

    private Group groupOfPlace(String placeId) {
        for (Group g : groups.values()) for (Place p : g.places) if (p.id.equals(placeId)) return g;
        return null;
    }

    private void fillPlace(Place p, Request q) {
        if (q.str("Name") != null) p.name = q.str("Name");
        if (q.str("Address") != null) p.address = q.str("Address");
        p.latitude = q.dbl("Latitude", p.latitude);
        p.longitude = q.dbl("Longitude", p.longitude);
        p.radius = q.integer("Radius", p.radius);
    }

    private Reply createPlace(Request q, User me) {
        Group g = groups.get(q.str("GroupId"));
        if (g == null) return status(404);
        if (!g.members.contains(me.id)) return status(403);
        if (!me.premium) return status(402);
        Place p = new Place();
        p.id = UUID.randomUUID().toString();
        p.userId = me.id;
        p.name = "";
        p.address = "";
        p.radius = 500;
        fillPlace(p, q);
        g.places.add(p);
        JsonObject o = new JsonObject();
        o.add("Group", groupJson(g, me, true));
        return ok(o);
    }

    private Reply editPlace(Request q, User me, boolean delete) {
        String id = q.str("PlaceId");
        Group g = groupOfPlace(id);
        if (g == null) return status(404);
        Place p = null;
        for (Place x : g.places) if (x.id.equals(id)) p = x;
        if (!me.id.equals(p.userId)) return status(403);
        if (delete) {
            g.places.remove(p);
            for (User u : users.values()) u.alerts.removeIf(a -> id.equals(a.get("PlaceId").getAsString()));
        } else {
            fillPlace(p, q);
        }
        return status(200);
    }

    private Reply setAlert(Request q, User me) {
        String placeId = q.str("PlaceId");
        Group g = groupOfPlace(placeId);
        if (g == null) return status(404);
        if (!g.members.contains(me.id)) return status(403);
        String userId = q.str("UserId") == null ? me.id : q.str("UserId");
        me.alerts.removeIf(a -> placeId.equals(a.get("PlaceId").getAsString()) && userId.equals(a.get("UserId").getAsString()));
        JsonObject a = new JsonObject();
        a.addProperty("PlaceId", placeId);
        a.addProperty("UserId", userId);
        a.addProperty("Enter", q.bool("Enter"));
        a.addProperty("Exit", q.bool("Exit"));
        me.alerts.add(a);
        return status(200);
    }

    // ---- outside services: directions, geocoding, weather ----

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] v = s.split(",");
        try {
            return v.length == 2 ? new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Accepts only "lat,lng" origins and destinations and answers INVALID_REQUEST for addresses or
     * place names, which the Google Directions API would look up itself; no API key is checked,
     * where Google answers REQUEST_DENIED without one.
     */
    private static Reply directions(Request q) {
        double[] from = latLng(q.str("origin")), to = latLng(q.str("destination"));
        JsonObject o = new JsonObject();
        JsonArray routes = new JsonArray();
        o.add("routes", routes);
        if (from == null || to == null) {
            o.addProperty("status", "INVALID_REQUEST");
            return ok(o);
        }
        String mode = q.str("mode") == null ? "driving" : q.str("mode");
        // Travel time is straight-line distance at a fixed speed (5 km/h walking, 15 bicycling, 50
        // for any other mode, transit included), not a real road route; for example, 10 km driving
        // gives 10000 / 13.89 ≈ 720 s, shown as "12 mins".
        double kmh = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : 50;
        double metres = distance(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(metres / (kmh / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        // Hours follow the Google format, so 125 minutes reads "2 hours 5 mins".
        String text = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : (minutes / 60) + (minutes / 60 == 1 ? " hour " : " hours ") + (minutes % 60) + " mins";
        JsonObject duration = new JsonObject();
        duration.addProperty("text", text);
        duration.addProperty("value", seconds);
        JsonObject dist = new JsonObject();
        dist.addProperty("text", String.format(Locale.US, "%.1f km", metres / 1000));
        dist.addProperty("value", Math.round(metres));
        // Each route has one leg with only a duration and a distance; Google legs also carry
        // steps, addresses and coordinates, and Google routes carry an overview polyline.
        JsonObject leg = new JsonObject();
        leg.add("duration", duration);
        leg.add("distance", dist);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        routes.add(route);
        o.addProperty("status", "OK");
        return ok(o);
    }

    /**
     * Only reverse lookups by latlng work: an address query gets INVALID_REQUEST, and no key is
     * checked.
     */
    private static Reply geocode(Request q) {
        double[] p = latLng(q.str("latlng"));
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        if (p != null) {
            JsonObject r = new JsonObject();
            // The single result is a made-up formatted_address built from the coordinates, so
            // latlng 40.4168,-3.7038 gives "Street 40.4168, -3.7038"; Google returns address
            // components, geometry and place ids, and ZERO_RESULTS where nothing is found, which
            // never happens here.
            r.addProperty("formatted_address", String.format(Locale.US, "Street %.4f, %.4f", p[0], p[1]));
            results.add(r);
        }
        o.add("results", results);
        o.addProperty("status", p == null ? "INVALID_REQUEST" : "OK");
        return ok(o);
    }

    /** Weather derived from the position: colder towards the poles, the rest from simple waves. */
    private static Reply weather(Request q) {
        double lat = q.dbl("lat", Double.NaN), lon = q.dbl("lon", Double.NaN);
        // Needs no appid, unlike the real weather API, which answers 401 without a key; a missing
        // or unparsable lat or lon gives this 400.
        if (Double.isNaN(lat) || Double.isNaN(lon)) return new Reply(400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        // The temperature is invented: 32 °C, minus 0.45 per degree of latitude, plus up to 3 from
        // longitude; at lat 40, lon 90 that is 32 - 18 + 3 = 17 °C, which becomes 62.6 °F for
        // imperial and 290.15 K when no units are given.
        double celsius = 32 - 0.45 * Math.abs(lat) + 3 * Math.sin(Math.toRadians(lon));
        String units = q.str("units");
        double temp = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        // The wind is 1 to 10 m/s; at lat 40, lon 90 the angle is 210°, |sin| is 0.5, and the
        // speed is 5.5 m/s, or 12.3 mph for imperial after the 2.237 factor.
        double ms = 1 + Math.abs(Math.sin(Math.toRadians(lat * 3 + lon))) * 9;
        JsonObject main = new JsonObject();
        main.addProperty("temp", Math.round(temp * 100) / 100.0);
        // Pressure swings 1013 ± 15 hPa and humidity 20 to 90 %; at lat 40, lon 90 they come to
        // 998 and 33.
        main.addProperty("pressure", Math.round(1013 + 15 * Math.cos(Math.toRadians(lat * 2 + lon))));
        main.addProperty("humidity", Math.round(55 + 35 * Math.sin(Math.toRadians(lat + lon * 2))));
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", Math.round(("imperial".equals(units) ? ms * 2.237 : ms) * 100) / 100.0);
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", lat);
        coord.addProperty("lon", lon);
        // Only coord, main, wind and cod are sent; the real response also has a weather conditions
        // array, sys and name.
        JsonObject o = new JsonObject();
        o.add("coord", coord);
        o.add("main", main);
        o.add("wind", wind);
        o.addProperty("cod", 200);
        return ok(o);
    }

    // ---- dates ----

    static String utc(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(DATE);
    }

    static long parseUtc(String date) {
        return LocalDateTime.parse(date.length() > 19 ? date.substring(0, 19) : date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
