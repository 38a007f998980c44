// Stand-in for the app's server (not available here): discovery, tokens, country details, the
// update check, flux pages, the music catalogue of stubs/catalogue.json, search, live list,
// charts, SDK config, user profile and activities, store lists, images, preview audio (whole
// or by Range) and the web search the lyrics action asks for its first hit, all
// worked out from its data (server.json beside it). An http server on 127.0.0.1, free port.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Answers the app's server API over HTTP on the loopback address at a free port, routing every
 * path through handle, which turns the result of answer into a response: an Integer becomes a
 * status, a byte array becomes PNG or WAV bytes cut to a single bytes= Range when one is asked,
 * and any other object is sent as JSON. Replies are worked out from the data given to start, with
 * {name} placeholders in its templates filled from each track. Tokens from /auth map to a user in
 * mTokens, and activities posted to /api/events are kept per user in memory, feeding the user
 * history, the live list and the chart order.
 */
public final class StandInServer {

    private static final String DIR = "stubs/standin/server/";
    private final JsonObject mData;
    private final List<JsonObject> mTracks = new ArrayList<>();
    private final HttpServer mServer;
    private final String mBase;
    /** Access and refresh tokens to the user they were issued for. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** Posted activities per user, newest last. */
    private final Map<String, List<JsonObject>> mActivities = new ConcurrentHashMap<>();

    /** The server's data: server.json with the tracks of the recognition catalogue added. */
    public static JsonObject data() throws IOException {
        try (Reader server = new FileReader(DIR + "server.json");
                Reader catalogue = new FileReader("stubs/catalogue.json")) {
            JsonObject data = JsonParser.parseReader(server).getAsJsonObject();
            data.add("tracks", JsonParser.parseReader(catalogue).getAsJsonObject().get("tracks"));
            return data;
        }
    }

    public static StandInServer start(JsonObject data) throws IOException {
        return new StandInServer(data);
    }

    private StandInServer(JsonObject data) throws IOException {
        mData = data;
        for (JsonElement track : data.getAsJsonArray("tracks")) {
            mTracks.add(track.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The discovery url the app's server setting points at. */
    public String url() {
        return mBase + "/discovery";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object body;
        try {
            body = answer(exchange);
        } catch (RuntimeException e) {
            body = 500;
        }
        exchange.getResponseHeaders().add("X-Country-Code", mData.get("country").getAsString());
        byte[] bytes = new byte[0];
        int status = 200;
        if (body instanceof Integer) {
            status = (Integer) body;
            if (status >= 400) {
                // Errors carry a small body, as a web server's do.
                bytes = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            }
        } else if (body instanceof byte[]) {
            bytes = (byte[]) body;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = Math.min(bytes.length, Integer.parseInt(ends[0]));
                int to = ends[1].isEmpty() ? bytes.length : Math.min(bytes.length, Integer.parseInt(ends[1]) + 1);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + bytes.length);
                bytes = Arrays.copyOfRange(bytes, from, Math.max(from, to));
                status = 206;
            }
            exchange.getResponseHeaders().add("Content-Type",
                    exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "audio/wav");
        } else {
            bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JsonObject/JsonArray to send, bytes (image, audio) or an http status. */
    private Object answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path[0].equals("discovery")) {
            return discovery();
        } else if (path[0].equals("auth") && method.equals("POST")) {
            return token(form(new String(readAll(exchange), StandardCharsets.UTF_8)));
        } else if (path[0].equals("media") && path.length == 2) {
            JsonObject track = track(path[1].replaceAll("\\..*", ""));
            return track == null ? 404 : path[1].endsWith(".png") ? image(track) : preview(track);
        } else if (path[0].equals("web")) {
            return webSearch(exchange, query);
        } else if (!path[0].equals("api") || path.length < 2) {
            return 404;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : mTokens.get(auth.replace("Bearer ", ""));
        if (auth != null && user == null) {
            return 401;
        }
        String id = path.length > 2 ? path[2] : null;
        switch (path[1]) {
            case "country":
                JsonObject country = mData.getAsJsonObject("countries")
                        .getAsJsonObject(id.toUpperCase(Locale.ENGLISH));
                return country == null ? 404 : with(country.deepCopy(), "countryCode", id);
            case "update":
                return update(query.get("applicationVersion"));
            case "flux":
                return id == null ? fluxDiscovery() : fluxPage(id, path.length > 3 ? path[3] : null, query);
            case "track":
                JsonObject track = track(id);
                return track == null ? 404 : music(track);
            case "album":
            case "artist":
                return group(path[1], id);
            case "live":
                return live(query);
            case "now":
            case "trending":
                return chart(query);
            case "search":
                return search(query);
            case "sdkconfig":
                return mData.get("sdkConfig");
            case "stores":
                return track(id) == null ? 404 : fill(mData.get("stores"), vars(track(id)));
            case "events":
                return user == null ? 401 : post(user, readAll(exchange));
            case "user":
                return user == null || !user.equals(id) ? 401 : user(method, id, path, query);
            default:
                return 404;
        }
    }

    private JsonObject discovery() {
        JsonArray entrypoints = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("entrypoints").entrySet()) {
            JsonObject link = with(new JsonObject(), "rel", "api-entrypoint");
            link.addProperty("href", mBase + entry.getValue().getAsString());
            JsonObject entrypoint = with(new JsonObject(), "type", entry.getKey());
            entrypoint.add("links", array(link));
            if (mData.getAsJsonArray("userTypes").contains(new JsonPrimitive(entry.getKey()))) {
                entrypoint.add("scopes", GSON.toJsonTree(new String[] {"user", "device"}));
            }
            entrypoints.add(entrypoint);
        }
        JsonObject realm = with(new JsonObject(), "name", "/api/");
        realm.add("authEndpoints", array(with(new JsonObject(), "type", "oauth2")));
        realm.getAsJsonArray("authEndpoints").get(0).getAsJsonObject()
                .add("links", array(with(new JsonObject(), "href", mBase + "/auth/token")));
        realm.add("entrypoints", entrypoints);
        JsonObject apis = new JsonObject();
        apis.add("realms", array(realm));
        return apis;
    }

    /** Issues a token for a client, refresh or user assertion grant. */
    private Object token(Map<String, String> form) {
        String grant = String.valueOf(form.get("grant_type"));
        String user;
        if (grant.equals("client_credentials")) {
            user = "device-" + form.getOrDefault("acr_source_id", UUID.randomUUID().toString());
        } else if (grant.equals("refresh_token")) {
            user = mTokens.get(String.valueOf(form.get("refresh_token")));
        } else if (grant.startsWith("urn:") && form.containsKey("assertion")) {
            user = "user-" + Integer.toHexString(form.get("assertion").hashCode());
        } else {
            return 400;
        }
        if (user == null) {
            return 400;
        }
        JsonObject token = with(new JsonObject(), "access_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "bearer");
        token.addProperty("scope", form.getOrDefault("scope", "device"));
        if (!grant.equals("client_credentials")) {
            // A device token names no user account: the app backs history up only after a login.
            token.addProperty("user_id", user);
        }
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("expires_in", "3600");
        mTokens.put(token.get("access_token").getAsString(), user);
        mTokens.put(token.get("refresh_token").getAsString(), user);
        return token;
    }

    /** Closed at or below the closed version, forced update below the minimum one. */
    private JsonObject update(String version) {
        JsonObject versions = mData.getAsJsonObject("versions");
        JsonObject update = versions.deepCopy();
        String action = "none";
        if (compare(version, versions.get("closed").getAsString()) <= 0) {
            action = "displayClosed";
        } else if (compare(version, versions.get("minimum").getAsString()) < 0) {
            action = "forceUpdate";
        } else if (compare(version, versions.get("latest").getAsString()) < 0) {
            action = "promoteUpdate";
        }
        return with(update, "action", action);
    }

    private static int compare(String a, String b) {
        String[] x = String.valueOf(a).split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JsonObject fluxDiscovery() {
        JsonObject flux = new JsonObject();
        flux.add("properties", mData.getAsJsonObject("flux").get("properties"));
        flux.add("resolveProperties", new JsonObject());
        JsonArray entrypoints = new JsonArray();
        for (String page : mData.getAsJsonObject("flux").getAsJsonObject("pages").keySet()) {
            String type = "application/flux/com.velnenor.flux." + page + "+json";
            boolean byId = page.equals("track") || page.equals("album") || page.equals("artist");
            JsonObject link = with(new JsonObject(), "type", type);
            link.addProperty("href", mBase + "/api/flux/" + page + (byId ? "/{id}" : "") + "{?country,lang}");
            JsonObject entrypoint = with(new JsonObject(), "type", type);
            entrypoint.add("links", array(link));
            entrypoints.add(entrypoint);
        }
        flux.add("entrypoints", entrypoints);
        return flux;
    }

    /** A page of the data, its "each" items repeated for the page's tracks. */
    private Object fluxPage(String page, String id, Map<String, String> query) {
        JsonElement template = mData.getAsJsonObject("flux").getAsJsonObject("pages").get(page);
        if (template == null) {
            return 404;
        }
        List<JsonObject> tracks = filter(query.get("q"));
        Map<String, String> vars = new HashMap<>();
        if (id != null) {
            tracks = new ArrayList<>();
            for (JsonObject track : mTracks) {
                if (id.equals(page.equals("track") ? str(track, "id") : id(page, str(track, page)))) {
                    tracks.add(track);
                }
            }
            if (tracks.isEmpty()) {
                return 404;
            }
            vars = vars(tracks.get(0));
        }
        vars.put("country", query.getOrDefault("country", mData.get("country").getAsString()));
        vars.put("base", mBase);
        return expand(template, vars, page(tracks, query));
    }

    private JsonElement expand(JsonElement template, Map<String, String> vars, List<JsonObject> tracks) {
        if (template.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement element : template.getAsJsonArray()) {
                if (element.isJsonObject() && element.getAsJsonObject().has("each")) {
                    for (int i = 0; i < tracks.size(); i++) {
                        Map<String, String> item = vars(tracks.get(i));
                        item.put("rank", Integer.toString(i + 1));
                        out.add(fill(element.getAsJsonObject().get("each"), item));
                    }
                } else {
                    out.add(expand(element, vars, tracks));
                }
            }
            return out;
        } else if (template.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : template.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), expand(entry.getValue(), vars, tracks));
            }
            return out;
        }
        return fill(template, vars);
    }

    /** Replaces {name} in every string of the template. */
    private JsonElement fill(JsonElement template, Map<String, String> vars) {
        String json = template.toString();
        for (Map.Entry<String, String> var : vars.entrySet()) {
            json = json.replace("{" + var.getKey() + "}", GSON.toJson(var.getValue()).replaceAll("^\"|\"$", ""));
        }
        return JsonParser.parseString(json);
    }

    private Map<String, String> vars(JsonObject track) {
        Map<String, String> vars = new HashMap<>();
        for (String key : new String[] {"id", "title", "artist", "album"}) {
            vars.put(key, str(track, key));
        }
        vars.put("albumId", id("album", str(track, "album")));
        vars.put("artistId", id("artist", str(track, "artist")));
        vars.put("image", mBase + "/media/" + str(track, "id") + ".png");
        vars.put("preview", mBase + "/media/" + str(track, "id") + ".wav");
        vars.put("base", mBase);
        vars.put("color", color(track));
        return vars;
    }

    private JsonObject music(JsonObject track) {
        Map<String, String> vars = vars(track);
        JsonObject music = with(new JsonObject(), "id", vars.get("id"));
        music.addProperty("track", vars.get("title"));
        music.addProperty("artist", vars.get("artist"));
        music.addProperty("album", vars.get("album"));
        JsonObject extra = mData.getAsJsonObject("trackDetails").getAsJsonObject(vars.get("id"));
        for (Map.Entry<String, JsonElement> entry : extra == null ? new JsonObject().entrySet() : extra.entrySet()) {
            music.add(entry.getKey(), entry.getValue());
        }
        music.add("identifiers", array(with(with(new JsonObject(), "provider", "publicid"), "id", vars.get("id"))));
        music.add("links", fill(mData.get("trackLinks"), vars));
        return music;
    }

    private Object group(String kind, String id) {
        JsonObject group = with(new JsonObject(), "id", id);
        JsonArray tracks = new JsonArray();
        for (JsonObject track : mTracks) {
            if (id.equals(id(kind, str(track, kind)))) {
                group.addProperty(kind, str(track, kind));
                group.addProperty("artist", str(track, "artist"));
                tracks.add(music(track));
            }
        }
        if (tracks.size() == 0) {
            return 404;
        }
        group.add("tracks", tracks);
        group.add("links", array(with(with(new JsonObject(), "rel", "image"), "href",
                tracks.get(0).getAsJsonObject().getAsJsonArray("links").get(0).getAsJsonObject()
                        .get("href").getAsString())));
        return group;
    }

    /** The tracks of the latest activities of all users first, then the rest of the catalogue. */
    private JsonObject live(Map<String, String> query) {
        List<JsonObject> order = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>();
        for (List<JsonObject> activities : mActivities.values()) {
            all.addAll(activities);
        }
        all.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
        for (JsonObject activity : all) {
            JsonObject track = track(str(activity.getAsJsonObject("object"), "id"));
            if (track != null && !order.contains(track)) {
                order.add(track);
            }
        }
        for (JsonObject track : mTracks) {
            if (!order.contains(track)) {
                order.add(track);
            }
        }
        String cc = query.getOrDefault("country", mData.get("country").getAsString());
        JsonObject country = mData.getAsJsonObject("countries").getAsJsonObject(cc.toUpperCase(Locale.ENGLISH));
        JsonArray data = new JsonArray();
        for (JsonObject track : page(order, query)) {
            JsonObject item = with(new JsonObject(), "countryCode", cc);
            item.addProperty("countryName", country == null ? cc : str(country, "countryName"));
            item.add("track", music(track));
            data.add(item);
        }
        JsonObject live = new JsonObject();
        live.add("data", data);
        return live;
    }

    /** The catalogue ordered by how often its tracks were posted. */
    private JsonObject chart(Map<String, String> query) {
        Map<String, Integer> counts = new HashMap<>();
        for (List<JsonObject> activities : mActivities.values()) {
            for (JsonObject activity : activities) {
                counts.merge(str(activity.getAsJsonObject("object"), "id"), 1, Integer::sum);
            }
        }
        List<JsonObject> order = new ArrayList<>(mTracks);
        order.sort((a, b) -> counts.getOrDefault(str(b, "id"), 0) - counts.getOrDefault(str(a, "id"), 0));
        JsonArray data = new JsonArray();
        for (JsonObject track : page(order, query)) {
            data.add(music(track));
        }
        JsonObject chart = new JsonObject();
        chart.add("data", data);
        return chart;
    }

    private JsonObject search(Map<String, String> query) {
        long start = System.currentTimeMillis();
        JsonObject result = with(new JsonObject(), "searchTerm", query.get("q"));
        JsonArray tracks = new JsonArray();
        JsonArray albums = new JsonArray();
        JsonArray artists = new JsonArray();
        for (JsonObject track : page(filter(query.get("q")), query)) {
            tracks.add(music(track));
            for (String kind : new String[] {"album", "artist"}) {
                JsonObject group = with(with(new JsonObject(), "id", id(kind, str(track, kind))), kind, str(track, kind));
                group.addProperty("artist", str(track, "artist"));
                JsonArray list = kind.equals("album") ? albums : artists;
                if (!list.contains(group)) {
                    list.add(group);
                }
            }
        }
        result.add("tracks", tracks);
        result.add("albums", albums);
        result.add("artists", artists);
        JsonArray links = new JsonArray();
        for (String kind : new String[] {"tracks", "artists", "albums"}) {
            links.add(with(with(new JsonObject(), "rel", "search." + kind), "href",
                    mBase + "/api/search?q=" + URLEncoder.encode(query.getOrDefault("q", ""), StandardCharsets.UTF_8)));
        }
        result.add("links", links);
        result.add("info", with(new JsonObject(), "totalTimeMs", Long.toString(System.currentTimeMillis() - start)));
        return result;
    }

    /**
     * The web search of the lyrics action: with btnI ("first hit") it redirects to the lyrics
     * page of the data for the track whose artist and title the query names, else a result page.
     */
    private Object webSearch(HttpExchange exchange, Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ENGLISH);
        JsonObject lyrics = mData.getAsJsonObject("lyrics");
        for (JsonObject track : mTracks) {
            String name = (str(track, "artist") + " " + str(track, "title")).toLowerCase(Locale.ENGLISH);
            if (query.containsKey("btnI") && q.contains(name) && lyrics.has(str(track, "id"))) {
                exchange.getResponseHeaders().add("Location", str(lyrics, str(track, "id")));
                return 302;
            }
        }
        return with(new JsonObject(), "q", q);
    }

    private Object post(String user, byte[] body) {
        JsonObject posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> activities = mActivities.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
        JsonArray ids = new JsonArray();
        for (JsonElement element : posted.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject data = event.getAsJsonObject("data");
            JsonObject details = data.getAsJsonObject("object");
            JsonObject activity = with(new JsonObject(), "id", str(event, "id"));
            activity.addProperty("published", ZonedDateTime.parse(str(event, "timestamp"),
                    DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli());
            activity.addProperty("verb", str(data, "action"));
            JsonObject object = with(new JsonObject(), "id", str(details, "trackId"));
            for (String key : new String[] {"track", "artist", "album"}) {
                object.addProperty(key, str(details, key));
            }
            activity.add("object", object);
            if (event.has("location")) {
                activity.add("location", event.get("location"));
            }
            activities.add(activity);
            ids.add(str(event, "id"));
        }
        JsonObject result = new JsonObject();
        result.add("data", ids);
        return result;
    }

    private Object user(String method, String uid, String[] path, Map<String, String> query) {
        List<JsonObject> activities = mActivities.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>());
        if (path.length == 3) {
            if (method.equals("DELETE")) {
                mActivities.remove(uid);
                mTokens.values().removeIf(uid::equals);
                return 204;
            }
            JsonObject link = with(new JsonObject(), "rel", "activities.music");
            link.addProperty("href", mBase + "/api/user/" + uid + "/activities");
            JsonObject profile = with(new JsonObject(), "id", uid);
            profile.add("links", array(link));
            return profile;
        } else if (path.length == 5 && method.equals("DELETE")) {
            return activities.removeIf(a -> str(a, "id").equals(path[4])) ? 204 : 404;
        }
        List<JsonObject> newest = new ArrayList<>(activities);
        newest.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
        JsonObject paging = with(new JsonObject(), "total", Integer.toString(newest.size()));
        JsonObject page = new JsonObject();
        page.add("paging", paging);
        page.add("data", GSON.toJsonTree(page(newest, query)));
        return page;
    }

    private List<JsonObject> filter(String q) {
        List<JsonObject> found = new ArrayList<>();
        String needle = q == null ? "" : q.toLowerCase(Locale.ENGLISH);
        for (JsonObject track : mTracks) {
            String text = (str(track, "title") + " " + str(track, "artist") + " " + str(track, "album"))
                    .toLowerCase(Locale.ENGLISH);
            if (text.contains(needle)) {
                found.add(track);
            }
        }
        return found;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        int offset = Math.min(list.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(query.getOrDefault("limit", Integer.toString(list.size())));
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
    }

    private JsonObject track(String id) {
        for (JsonObject track : mTracks) {
            if (str(track, "id").equals(id)) {
                return track;
            }
        }
        return null;
    }

    private static String id(String kind, String name) {
        return kind.substring(0, 2) + "-" + name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-");
    }

    /** A colour of the track's first notes. */
    private static String color(JsonObject track) {
        JsonArray tones = track.getAsJsonArray("tones");
        int rgb = 0;
        for (int i = 0; i < 3; i++) {
            rgb = rgb << 8 | (int) (tones.get(i).getAsJsonArray().get(0).getAsDouble() * 7) & 0xff;
        }
        return String.format("#%06x", rgb);
    }

    /** A 64 x 64 PNG: the track's colour with a band per note of its first loop. */
    private static byte[] image(JsonObject track) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color(track).substring(1), 16);
        JsonArray tones = track.getAsJsonArray("tones");
        for (int y = 0; y < 64; y++) {
            double tone = tones.get(y * tones.size() / 64).getAsJsonArray().get(0).getAsDouble();
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x < tone / 32 ? 0xffffff : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A WAV of the track's tones, 16-bit mono 8 kHz. */
    private static byte[] preview(JsonObject track) {
        int rate = 8000;
        List<short[]> parts = new ArrayList<>();
        int total = 0;
        for (JsonElement element : track.getAsJsonArray("tones")) {
            JsonArray tone = element.getAsJsonArray();
            short[] part = new short[tone.get(1).getAsInt() * rate / 1000];
            for (int i = 0; i < part.length; i++) {
                part[i] = (short) (8000 * Math.sin(2 * Math.PI * tone.get(0).getAsDouble() * i / rate));
            }
            parts.add(part);
            total += part.length;
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + total * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + total * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(total * 2);
        for (short[] part : parts) {
            for (short sample : part) {
                wav.putShort(sample);
            }
        }
        return wav.array();
    }

    private static JsonObject with(JsonObject object, String key, String value) {
        object.addProperty(key, value);
        return object;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final Gson GSON = new Gson();
}
