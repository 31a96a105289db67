// Stand-in for the servers the app and the SDK call (the app API, the SDK API, the Distance Matrix
// API, Facebook's Graph API and the media hosts), which exist nowhere here. One HTTPS listener
// serves every host name of stubs/hosts; its state lives in memory, seeded from
// stubs/standin/data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (system properties standin.keystore, standin.storepass, optional
 * standin.appSecret, standin.port, standin.data, standin.res, standin.manifest) or
 * {@link #start(String, String, String)}; {@link #setDown(boolean)} closes and reopens the port
 * while keeping the state; {@link #stop()} ends it, and the next start reseeds.
 */
public final class StandInServer {
    /** Sent as Static-Server-Url; the SDK copies it into ApiEndpoints.BASE_URL. */
    private static final String SDK = "https://sdk.example";
    private static final Set<String> MEDIA = new HashSet<>(Arrays.asList("media.example", "media-host.example",
            "images.example", "poi-api.example", "shareapp.example", "www.shareapp.example", SDK.substring(8)));
    private static final String GRAPH = "graph.facebook.com";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    private static HttpsServer server;
    private static SSLContext ssl;
    private static int port;
    private static String secret;
    /** ws_* string resources: name -> path below https://sdk.example. */
    private static final Map<String, String> ws = new HashMap<>();

    // State
    private static JsonObject seed;
    private static final Map<Integer, JsonObject> pois = new HashMap<>(), camps = new HashMap<>();
    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final Map<String, Set<Integer>> follows = new HashMap<>(), tastes = new HashMap<>(),
            favorites = new HashMap<>(), received = new HashMap<>();
    private static final Map<String, Integer> stamps = new HashMap<>();
    private static final Map<Integer, List<String>> galleries = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, JsonElement> segments = new HashMap<>();
    private static final JsonArray logs = new JsonArray();
    private static int lastUserId;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    public static void start() throws Exception {
        start(System.getProperty("standin.keystore"), System.getProperty("standin.storepass"),
                System.getProperty("standin.appSecret"));
    }

    /** appSecret null: read pelrivia:appSecret from the manifest and string resources. */
    public static synchronized void start(String keystore, String storepass, String appSecret) throws Exception {
        if (server != null) return;
        Map<String, String> strings = strings();
        ws.clear();
        for (Map.Entry<String, String> e : strings.entrySet())
            if (e.getKey().startsWith("ws_")) ws.put(e.getKey(), e.getValue().replaceAll("/+$", ""));
        secret = appSecret != null ? appSecret : appSecret(strings);
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        port = Integer.getInteger("standin.port", 443);
        load();
        open();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        ssl = null;
    }

    /** Down: the port is closed, so every call is refused; up again with the state kept. */
    public static synchronized void setDown(boolean down) throws IOException {
        if (down && server != null) {
            server.stop(0);
            server = null;
        } else if (!down && server == null && ssl != null) {
            open();
        }
    }

    /** A copy of the logs posted so far (campaign actions, beacon entries and exits), each with its user. */
    public static synchronized JsonArray logs() {
        return logs.deepCopy();
    }

    /** The parameters the SDK registered for a user (ws_user_seg), or null. */
    public static synchronized JsonElement segment(String identifier) {
        JsonElement e = segments.get(identifier);
        return e == null ? null : e.deepCopy();
    }

    private static void open() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(POOL);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    // ------------------------------------------------------------------ seed and resources

    private static String prop(String name, String def) {
        return System.getProperty(name, def);
    }

    private static Map<String, String> strings() throws IOException {
        Map<String, String> m = new HashMap<>();
        Pattern p = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        for (String dir : prop("standin.res", "src/main/res,stubs/res").split(",")) {
            if (!Files.isDirectory(Paths.get(dir, "values"))) continue;
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dir, "values"), "*.xml")) {
                for (Path f : files) {
                    Matcher x = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                    while (x.find()) m.put(x.group(1), x.group(2).trim());
                }
            }
        }
        return m;
    }

    /** The meta-data pelrivia:appSecret of the manifest, a literal or an @string/ reference. */
    private static String appSecret(Map<String, String> strings) throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get(prop("standin.manifest", "src/main/AndroidManifest.xml"))),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<meta-data[^>]*\"pelrivia:appSecret\"[^>]*>").matcher(manifest);
        Matcher v = m.find() ? Pattern.compile("android:value=\"([^\"]*)\"").matcher(m.group()) : null;
        String s = v != null && v.find() ? v.group(1) : null;
        if (s != null && s.startsWith("@string/")) s = strings.get(s.substring(8));
        if (s == null) throw new IllegalStateException("no pelrivia:appSecret in the manifest or strings");
        return s;
    }

    private static void load() throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(prop("standin.data",
                "stubs/standin/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<?, ?> m : Arrays.asList(pois, camps, users, follows, tastes, favorites, received, stamps, galleries,
                uploads, segments)) m.clear();
        while (logs.size() > 0) logs.remove(0);
        lastUserId = 0;
        for (JsonElement p : seed.getAsJsonArray("partners"))
            for (JsonElement poi : p.getAsJsonObject().getAsJsonArray("pois"))
                pois.put(poi.getAsJsonObject().get("id").getAsInt(), poi.getAsJsonObject());
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("startDate", date(now - 86400000L));
            c.addProperty("endDate", date(now + c.get("hours").getAsLong() * 3600000L));
            camps.put(c.get("id").getAsInt(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String who = u.get("email").getAsString();
            users.put(who.toLowerCase(), u);
            lastUserId = Math.max(lastUserId, u.get("id").getAsInt());
            follows.put(who, ints(u.get("follows")));
            tastes.put(who, ints(u.get("tastes")));
            favorites.put(who, ints(u.get("favorites")));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("galleries").entrySet()) {
            List<String> g = new ArrayList<>();
            for (JsonElement m : e.getValue().getAsJsonArray()) g.add(m.getAsString());
            galleries.put(Integer.valueOf(e.getKey()), g);
        }
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static Set<Integer> ints(JsonElement a) {
        Set<Integer> s = new LinkedHashSet<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) s.add(e.getAsInt());
        return s;
    }

    private static Set<Integer> set(Map<String, Set<Integer>> m, String who) {
        return m.computeIfAbsent(String.valueOf(who), k -> new LinkedHashSet<>());
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        if (data != null) o.add("data", data);
        return json(200, o);
    }

    /** Error bodies carry the code the callers search for, e.g. {"error":"duplicate_entry"}. */
    private static Reply error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return json(code, o);
    }

    private static void handle(HttpExchange x) throws IOException {
        String host = x.getRequestHeaders().getFirst("Host"), name = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String method = x.getRequestMethod(), path = x.getRequestURI().getRawPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
        String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
        String who = x.getRequestHeaders().getFirst("useridentifier");
        if (who == null) who = x.getRequestHeaders().getFirst("anonymousidentifier");
        String signed = method + "&https://" + host + x.getRequestURI();
        boolean signedOk = hmac(signed).equals(x.getRequestHeaders().getFirst("signature"));
        Reply r;
        synchronized (StandInServer.class) {
            try {
                // The Graph API acts on the form fields of its POST requests; here a body sent to
                // graph.facebook.com is dropped unread.
                JsonObject b = body.trim().isEmpty() || name.equals(GRAPH) ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
                if (name.equals("api.app-backend.example") && path.startsWith("/api/")) {
                    r = signedOk ? app(method, seg(path.substring(4)), q, b, who,
                            x.getRequestHeaders().getFirst("useridentifier")) : error(403, "access_denied");
                } else if (name.equals("maps.googleapis.com") && path.equals("/maps/api/distancematrix/json")) {
                    r = json(200, matrix(q));
                } else if (name.equals(SDK.substring(8)) && sdkKey(path) != null) {
                    String key = sdkKey(path);
                    r = !signedOk ? error(403, "access_denied") : who == null ? error(400, "missing_identifier")
                            : sdk(key, method, seg(path.substring(ws.get(key).length())), b, who);
                } else if (name.equals(GRAPH)) {
                    r = graph(path, q);
                } else if (MEDIA.contains(name) && method.equals("GET")) {
                    r = media(path);
                } else {
                    r = error(404, "not_found");
                }
            } catch (RuntimeException e) {
                r = error(400, "bad_request");
            }
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        if (name.equals(SDK.substring(8))) x.getResponseHeaders().set("Static-Server-Url", SDK);
        x.sendResponseHeaders(r.code, r.body.length);
        x.getResponseBody().write(r.body);
        x.close();
    }

    /** HMAC-SHA1 of "METHOD&url" with the app secret, Base64 without line breaks, as both signers do. */
    private static String hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String[] seg(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** The ws_* resource whose path is the longest prefix of this path. */
    private static String sdkKey(String path) {
        String key = null;
        for (Map.Entry<String, String> e : ws.entrySet())
            if ((path.equals(e.getValue()) || path.startsWith(e.getValue() + "/"))
                    && (key == null || e.getValue().length() > ws.get(key).length())) key = e.getKey();
        return key;
    }

    private static String str(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : null;
    }

    // ------------------------------------------------------------------ Facebook's Graph API (graph.facebook.com)

    /**
     * "me" is the Facebook person whose access token the request carries: the id and each asked
     * field that the person has. Other calls, which the Facebook SDK makes on its own, get an empty
     * object.
     */
    private static Reply graph(String path, Map<String, String> q) {
        if (!path.matches("(/v[0-9.]+)?/me")) return json(200, new JsonObject());
        // Tokens here are only keys into the seed's facebook object, with no expiry or app check
        // as Facebook does; an unknown one gets the same code 190 OAuthException shape the real
        // API sends.
        JsonObject person = seed.getAsJsonObject("facebook").getAsJsonObject(q.get("access_token"));
        if (person == null) {
            JsonObject o = new JsonObject(), e = new JsonObject();
            e.addProperty("message", "Invalid OAuth access token.");
            e.addProperty("type", "OAuthException");
            e.addProperty("code", 190);
            o.add("error", e);
            return json(400, o);
        }
        JsonObject o = new JsonObject();
        o.add("id", person.get("id"));
        for (String field : q.getOrDefault("fields", "name").split(","))
            if (person.has(field.trim())) o.add(field.trim(), person.get(field.trim()));
        return json(200, o);
    }

    // ------------------------------------------------------------------ app API (api.app-backend.example/api)

    private static Reply app(String m, String[] s, Map<String, String> q, JsonObject b, String who, String email) {
        String p = m + " " + String.join("/", s);
        if (p.equals("POST users")) return createUser(b);
        if (p.equals("POST users/login")) {
            JsonObject u = users.get(String.valueOf(str(b, "email")).toLowerCase());
            return u != null && u.get("password").getAsString().equals(str(b, "password")) ? user(u) : error(403, "access_denied");
        }
        if (p.equals("POST users/forgot-password")) {
            if (!isEmail(str(b, "email"))) return error(400, "wrong_email_format");
            JsonObject u = users.get(str(b, "email").toLowerCase());
            // The reset goes out by mail; the reply carries no account
            return u == null ? error(404, "not_found") : new Reply(200, "application/json; charset=utf-8", new byte[0]);
        }
        if (p.equals("PUT users")) return updateUser(b, email);
        if (p.equals("POST users/follow/pois") || p.equals("POST users/unfollow/pois")) {
            for (JsonElement id : b.getAsJsonArray("ids"))
                if (!pois.containsKey(id.getAsInt())) return error(404, "not_found");
            Set<Integer> f = set(follows, who), ids = ints(b.get("ids"));
            if (s[1].equals("follow")) f.addAll(ids); else f.removeAll(ids);
            return ok(null);
        }
        if (p.equals("GET users/follow/tastes") || p.equals("POST users/follow/tastes")) {
            Set<Integer> t = set(tastes, who);
            if (m.equals("POST")) {
                t.clear();
                t.addAll(ints(b.getAsJsonArray("ids")));
            }
            JsonObject d = new JsonObject();
            d.add("tastes", array(t));
            return ok(d);
        }
        if (s.length == 4 && p.startsWith("GET animations/feed/")) {
            double lat = Double.parseDouble(s[2]), lng = Double.parseDouble(s[3]);
            String type = q.get("type");
            Set<Integer> followed = set(follows, who), got = set(received, who);
            return ok(partners(who, lat, lng, q, false, poi -> {
                int id = poi.get("id").getAsInt();
                if (q.containsKey("follow") && !followed.contains(id)) return null;
                JsonArray a = campaigns(id, who, c -> (type == null || type.equals(str(c, "type")))
                        && (!q.containsKey("lastNotifs") || got.contains(c.get("id").getAsInt())));
                return a.size() > 0 || q.containsKey("follow") ? a : null;
            }));
        }
        if (s.length == 4 && p.startsWith("GET partners/directory/"))
            return ok(partners(who, Double.parseDouble(s[2]), Double.parseDouble(s[3]), q, false,
                    poi -> campaigns(poi.get("id").getAsInt(), who, c -> true)));
        if (p.equals("GET pois/autocomplete")) {
            String t = q.getOrDefault("s", "").toLowerCase();
            return ok(partners(who, Double.NaN, 0, q, false, poi -> (poi.get("name").getAsString() + " "
                    + poi.get("city").getAsString() + " " + poi.get("address").getAsString()).toLowerCase().contains(t)
                    ? campaigns(poi.get("id").getAsInt(), who, c -> true) : null));
        }
        if (s.length == 3 && p.startsWith("GET pois/") && s[2].equals("followers")) {
            int id = Integer.parseInt(s[1]), n = 0;
            if (!pois.containsKey(id)) return error(404, "not_found");
            for (Set<Integer> f : follows.values()) if (f.contains(id)) n++;
            JsonObject d = new JsonObject();
            d.addProperty("followers", n);
            return ok(d);
        }
        if (s.length == 2 && s[0].equals("social-poi-gallery")) {
            int id = Integer.parseInt(s[1]);
            if (!pois.containsKey(id)) return error(404, "not_found");
            List<String> g = galleries.computeIfAbsent(id, k -> new ArrayList<>());
            if (m.equals("POST")) g.add(upload(str(b, "medias")));
            JsonArray a = new JsonArray();
            for (int i = g.size() - 1; i >= 0; i--) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("media", g.get(i));
                a.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("medias", a);
            return ok(d);
        }
        return error(404, "not_found");
    }

    private static boolean isEmail(String e) {
        return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Reply createUser(JsonObject b) {
        String email = str(b, "email");
        if (!isEmail(email)) return error(400, "wrong_email_format");
        if (users.containsKey(email.toLowerCase())) return error(409, "duplicate_entry");
        if (str(b, "password") == null || str(b, "password").isEmpty()) return error(400, "bad_request");
        JsonObject u = new JsonObject();
        u.addProperty("id", ++lastUserId);
        u.addProperty("email", email);
        u.addProperty("birthDate", "0000-00-00");
        users.put(email.toLowerCase(), u);
        return update(u, b);
    }

    /** The signed-in user (useridentifier), else the account of the posted email (social sign-in). */
    private static Reply updateUser(JsonObject b, String email) {
        JsonObject u = users.get(String.valueOf(email != null ? email : str(b, "email")).toLowerCase());
        return u == null ? error(403, "access_denied") : update(u, b);
    }

    private static Reply update(JsonObject u, JsonObject b) {
        for (String k : Arrays.asList("password", "firstName", "lastName", "birthDate", "socialAvatar", "sendEmail"))
            if (str(b, k) != null && !str(b, k).isEmpty()) u.addProperty(k, str(b, k));
        if (str(b, "civility") != null) u.addProperty("civility", Integer.parseInt(str(b, "civility")));
        if ("1".equals(str(b, "isFacebookLogin"))) u.addProperty("isFacebookLogin", 1);
        if ("1".equals(str(b, "isGoogleLogin"))) u.addProperty("isGoogleLogin", 1);
        if (str(b, "avatar") != null && !str(b, "avatar").isEmpty()) u.addProperty("avatar", upload(str(b, "avatar")));
        return user(u);
    }

    private static Reply user(JsonObject u) {
        JsonObject o = new JsonObject(), d = new JsonObject();
        for (String k : Arrays.asList("id", "email", "civility", "lastName", "firstName", "birthDate",
                "isFacebookLogin", "isGoogleLogin", "socialAvatar", "avatar"))
            if (u.has(k)) o.add(k, u.get(k));
        d.add("user", o);
        return ok(d);
    }

    /** Stores posted Base64 bytes; any media host then serves them under the returned path. */
    private static String upload(String base64) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        if (bytes.length == 0) throw new IllegalArgumentException("empty media");
        String path = "/uploads/" + (uploads.size() + 1) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(path, bytes);
        return path;
    }

    // ------------------------------------------------------------------ SDK API (sdk.example + ws_*)

    private static Reply sdk(String key, String m, String[] s, JsonObject b, String who) {
        String p = key + " " + m + " " + s.length;
        if (p.equals("ws_partner GET 2")) {
            double lat = Double.parseDouble(s[0]), lng = Double.parseDouble(s[1]), near = seed.get("nearbyKm").getAsDouble();
            Set<Integer> got = set(received, who);
            // Geo campaigns go out once per user, when the user is inside their radius (metres).
            return ok(partners(who, lat, lng, new HashMap<>(), true, poi -> {
                double km = km(lat, lng, poi);
                if (km > near) return null;
                JsonArray a = campaigns(poi.get("id").getAsInt(), who, c -> c.has("geo")
                        && km * 1000 <= c.get("geo").getAsDouble() && !got.contains(c.get("id").getAsInt()));
                for (JsonElement c : a) got.add(c.getAsJsonObject().get("id").getAsInt());
                return a;
            }));
        }
        if (p.equals("ws_closest_poi GET 2")) {
            double best = Double.MAX_VALUE;
            for (JsonObject poi : pois.values()) best = Math.min(best, km(Double.parseDouble(s[0]), Double.parseDouble(s[1]), poi));
            JsonObject d = new JsonObject();
            d.addProperty("distance", (float) best);
            return ok(d);
        }
        if (key.equals("ws_transmitter") && m.equals("GET") && (s.length == 2 || s.length == 3)) {
            // namespace/instance (Eddystone), nfc/identifier/command, or uuid/major/minor (beacon, QR code)
            JsonArray found = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("transmitters")) {
                JsonObject t = e.getAsJsonObject();
                if (s.length == 2 ? hex(str(t, "namespace")).equals(hex(s[0])) && hex(str(t, "instance")).equals(hex(s[1]))
                        : s[0].equalsIgnoreCase(str(t, "type")) ? s[1].equalsIgnoreCase(str(t, "identifier"))
                        : s[0].equalsIgnoreCase(str(t, "uuid")) && s[1].equals(str(t, "major")) && s[2].equals(str(t, "minor")))
                    found.add(deliver(t, who));
            }
            JsonObject d = new JsonObject();
            d.add("transmitters", found);
            return ok(d);
        }
        if (p.equals("ws_logs POST 0")) {
            JsonArray list = new JsonArray();
            if (b.has("animationsLogs")) list = b.getAsJsonArray("animationsLogs");
            else for (JsonElement id : b.getAsJsonArray("animationsIds")) {
                JsonObject l = new JsonObject();
                l.add("id", id);
                l.add("action", b.get("userAction"));
                l.add("created", b.get("created"));
                list.add(l);
            }
            for (JsonElement e : list) {
                JsonObject l = e.getAsJsonObject();
                int id = l.get("id").getAsInt();
                l.addProperty("user", who);
                logs.add(l);
                if (!camps.containsKey(id)) continue;
                set(received, who).add(id);
                if ("saved".equals(str(l, "action"))) set(favorites, who).add(id);
            }
            return ok(null);
        }
        if (p.equals("ws_entry_logs POST 0") || p.equals("ws_exit_logs POST 0")) {
            for (JsonElement e : b.getAsJsonArray("logs")) {
                JsonObject l = e.getAsJsonObject();
                if (transmitter(str(l, "uuid"), str(l, "major"), str(l, "minor")) == null) return error(400, "unknown_transmitter");
                l.addProperty("user", who);
                l.addProperty("kind", key.substring(3, key.length() - 5));
                logs.add(l);
            }
            return ok(null);
        }
        if (p.equals("ws_favorites GET 0")) {
            JsonArray a = new JsonArray();
            for (int id : set(favorites, who)) if (camps.containsKey(id)) a.add(campaign(camps.get(id), who));
            JsonObject d = new JsonObject();
            d.add("animations", a);
            return ok(d);
        }
        if (key.equals("ws_favorites") && (p.endsWith("DELETE 1") || p.endsWith("POST 2") && s[1].equals("archive"))) {
            int id = Integer.parseInt(s[0]);
            if (!camps.containsKey(id)) return error(404, "not_found");
            if (m.equals("POST")) set(favorites, who).add(id); else set(favorites, who).remove(id);
            return ok(null);
        }
        if (p.equals("ws_loyalty POST 2") && s[1].equals("refresh")) {
            JsonObject c = camps.get(Integer.parseInt(s[0]));
            if (c == null) return error(404, "not_found");
            int n = c.has("nbStamps") ? c.get("nbStamps").getAsInt() : 0;
            if (n == 0 || stamps.getOrDefault(who + "/" + s[0], 0) < n) return error(400, "loyalty_not_complete");
            stamps.put(who + "/" + s[0], 0);
            JsonObject d = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(campaign(c, who));
            d.add("campaigns", a);
            return ok(d);
        }
        if (p.equals("ws_user_seg POST 0")) {
            segments.put(b.get("identifier").getAsString(), b.get("parameters"));
            return ok(null);
        }
        return error(404, "not_found");
    }

    private static String hex(String s) {
        return s == null ? "-" : s.toLowerCase().replaceFirst("^0x", "");
    }

    private static JsonObject transmitter(String uuid, String major, String minor) {
        for (JsonElement e : seed.getAsJsonArray("transmitters")) {
            JsonObject t = e.getAsJsonObject();
            if (String.valueOf(uuid).equalsIgnoreCase(str(t, "uuid")) && String.valueOf(major).equals(str(t, "major"))
                    && String.valueOf(minor).equals(str(t, "minor"))) return t;
        }
        return null;
    }

    /** A transmitter reached by the user: its campaigns count as received, loyalty cards gain a stamp. */
    private static JsonObject deliver(JsonObject t, String who) {
        for (JsonObject c : camps.values())
            if (active(c) && c.has("transmitter") && c.get("transmitter").getAsInt() == t.get("id").getAsInt()) {
                set(received, who).add(c.get("id").getAsInt());
                if (c.has("nbStamps")) stamps.merge(who + "/" + c.get("id"), 1, (a, x) -> Math.min(a + x, c.get("nbStamps").getAsInt()));
            }
        JsonObject o = transmitterOut(t, who);
        JsonObject poi = pois.get(t.get("poi").getAsInt());
        JsonArray a = new JsonArray();
        a.add(poiOut(poi, poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble(), who));
        o.add("poi", a);
        return o;
    }

    private static JsonObject transmitterOut(JsonObject t, String who) {
        JsonObject o = t.deepCopy();
        o.remove("poi");
        JsonArray a = new JsonArray();
        for (JsonObject c : camps.values())
            if (active(c) && c.has("transmitter") && c.get("transmitter").getAsInt() == t.get("id").getAsInt()) a.add(campaign(c, who));
        // Left out when empty: the SDK reads the first campaign of any list it gets.
        if (a.size() > 0) o.add("animations", a);
        return o;
    }

    // ------------------------------------------------------------------ shared shapes

    private static boolean active(JsonObject c) {
        String now = date(System.currentTimeMillis());
        return str(c, "startDate").compareTo(now) <= 0 && str(c, "endDate").compareTo(now) > 0;
    }

    /** Active campaigns of a POI, as the given user sees them, sorted by id. */
    private static JsonArray campaigns(int poi, String who, Predicate<JsonObject> keep) {
        JsonArray a = new JsonArray();
        camps.keySet().stream().sorted().map(camps::get).filter(c -> c.get("poi").getAsInt() == poi && active(c) && keep.test(c))
                .forEach(c -> a.add(campaign(c, who)));
        return a;
    }

    private static JsonObject campaign(JsonObject c, String who) {
        JsonObject o = c.deepCopy();
        int id = c.get("id").getAsInt();
        for (String k : Arrays.asList("poi", "transmitter", "geo", "hours")) o.remove(k);
        o.addProperty("poiName", pois.get(c.get("poi").getAsInt()).get("name").getAsString());
        o.addProperty("favorite", set(favorites, who).contains(id) ? 1 : 0);
        o.addProperty("userStamps", stamps.getOrDefault(who + "/" + id, 0));
        // A campaign behind a transmitter opens once the user has been there.
        o.addProperty("locked", c.has("transmitter") && !set(received, who).contains(id) ? 1 : 0);
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(c, "endDate")).getTime();
            o.addProperty("timeLeft", (int) ((end - System.currentTimeMillis()) / 3600000L));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JsonObject poiOut(JsonObject poi, double lat, double lng, String who) {
        JsonObject o = poi.deepCopy();
        o.addProperty("distance", Double.isNaN(lat) ? 0f : (float) km(lat, lng, poi));
        o.addProperty("followed", set(follows, who).contains(poi.get("id").getAsInt()) ? 1 : 0);
        return o;
    }

    /**
     * Partners with the POIs that f keeps (f gives the POI's campaigns, or null to leave it out),
     * nearest first, paged by page (from 1) and size: {"totalCount":n,"partners":[...]}.
     */
    private static JsonObject partners(String who, double lat, double lng, Map<String, String> q, boolean transmitters,
                                       Function<JsonObject, JsonArray> f) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("partners")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            List<JsonObject> kept = new ArrayList<>();
            for (JsonElement poi : e.getAsJsonObject().getAsJsonArray("pois")) {
                JsonArray cs = f.apply(poi.getAsJsonObject());
                if (cs == null) continue;
                JsonObject o = poiOut(poi.getAsJsonObject(), lat, lng, who);
                o.add("animations", cs);
                if (transmitters) {
                    JsonArray ts = new JsonArray();
                    for (JsonElement t : seed.getAsJsonArray("transmitters"))
                        if (t.getAsJsonObject().get("poi").equals(o.get("id"))) ts.add(transmitterOut(t.getAsJsonObject(), who));
                    o.add("transmitters", ts);
                }
                kept.add(o);
            }
            if (kept.isEmpty()) continue;
            kept.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
            JsonArray a = new JsonArray();
            kept.forEach(a::add);
            p.add("pois", a);
            list.add(p);
        }
        list.sort(Comparator.comparingDouble(p -> p.getAsJsonArray("pois").get(0).getAsJsonObject().get("distance").getAsDouble()));
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : list.size();
        int from = (q.containsKey("page") ? Integer.parseInt(q.get("page")) - 1 : 0) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) page.add(list.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", list.size());
        d.add("partners", page);
        return d;
    }

    private static JsonArray array(Set<Integer> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    /** Great-circle distance in kilometres (haversine). */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double km(double lat, double lng, JsonObject poi) {
        return km(lat, lng, poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble());
    }

    // ------------------------------------------------------------------ Distance Matrix (maps.googleapis.com)

    /** origins and destinations as "lat,lng" joined by '|'; straight-line distance at the mode's speed. */
    private static JsonObject matrix(Map<String, String> q) {
        String mode = q.getOrDefault("mode", "driving");
        // The real Distance Matrix service routes along roads and times trips with traffic or
        // timetables; here the straight line is timed at a fixed speed per mode, so 2 km walking
        // at 5 km/h gives 1440 s, shown as "24 mins".
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 20 : 40;
        String[] from = q.getOrDefault("origins", "").split("\\|"), to = q.getOrDefault("destinations", "").split("\\|");
        JsonObject r = new JsonObject();
        JsonArray rows = new JsonArray(), os = new JsonArray(), ds = new JsonArray();
        // origin_addresses and destination_addresses echo the query pieces as given, where the
        // real service returns geocoded formatted addresses.
        Arrays.stream(from).forEach(os::add);
        Arrays.stream(to).forEach(ds::add);
        for (String o : from) {
            JsonArray elements = new JsonArray();
            for (String d : to) {
                JsonObject e = new JsonObject();
                try {
                    String[] a = o.split(","), b = d.split(",");
                    double km = km(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]));
                    long metres = Math.round(km * 1000), secs = Math.round(km / kmh * 3600), mins = Math.max(1, Math.round(secs / 60.0));
                    e.add("distance", textValue(metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", km), metres));
                    e.add("duration", textValue(mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                            : mins / 60 + (mins / 60 == 1 ? " hour" : " hours") + (mins % 60 == 0 ? "" : " " + mins % 60
                            + (mins % 60 == 1 ? " min" : " mins")), secs));
                    e.addProperty("status", "OK");
                } catch (RuntimeException x) {
                    // Only "lat,lng" pairs are understood; a place name or address, which the real
                    // service would geocode, gets NOT_FOUND here.
                    e.addProperty("status", "NOT_FOUND");
                }
                elements.add(e);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        r.add("destination_addresses", ds);
        r.add("origin_addresses", os);
        r.add("rows", rows);
        // No API key is checked, so a request without one still gets OK, where the real service
        // answers REQUEST_DENIED; a request missing origins or destinations still carries one row
        // or element of NOT_FOUND besides this status.
        r.addProperty("status", q.containsKey("origins") && q.containsKey("destinations") ? "OK" : "INVALID_REQUEST");
        return r;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    // ------------------------------------------------------------------ media hosts

    /** Stored uploads by path; otherwise a plain page for .html or extension-less paths, else a solid-colour PNG. */
    private static Reply media(String path) {
        byte[] b = uploads.get(path);
        if (b != null) return new Reply(200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
        if (path.endsWith(".html") || !path.substring(path.lastIndexOf('/') + 1).contains("."))
            return new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[120 * 120];
        Arrays.fill(px, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        img.setRGB(0, 0, 120, 120, px, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
