// Stand-in for the Spotify Web API and its accounts service (not available here): the sign-in
// page signs in the local account named in spotify.json and redirects with a token; users,
// playlists, their tracks and followers are kept in memory and answer the app's calls
// (SpotifyApiWrapper). An http server on 127.0.0.1, free port; the host routes
// https://accounts.spotify.com and https://api.spotify.com to it.
package standin.spotify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the sign-in redirect and the playlist calls out of the JSON data through a loopback http
 * server. A single lock makes each request atomic, and every change is written into the data
 * object itself, which playlist() hands out. Errors carry only a status code and no JSON error
 * body, unlike the real Web API.
 */
public final class SpotifyStandIn {

    /** The address the stand-in answers for; hrefs it hands out start with it. */
    private static final String API = "https://api.spotify.com";
    private final JsonObject mData;
    private final HttpServer mServer;
    /** Access tokens to the user they were issued for. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    public static JsonObject data() throws IOException {
        try (Reader reader = new FileReader("stubs/standin/spotify/spotify.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static SpotifyStandIn start(JsonObject data) throws IOException {
        return new SpotifyStandIn(data);
    }

    private SpotifyStandIn(JsonObject data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The http address the host routes the Spotify hosts to. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The playlist with the id, as it stands (tracks, followers), or null. */
    public synchronized JsonObject playlist(String id) {
        for (JsonElement playlist : mData.getAsJsonArray("playlists")) {
            if (playlist.getAsJsonObject().get("id").getAsString().equals(id)) {
                return playlist.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object body;
        try {
            synchronized (this) {
                body = answer(exchange);
            }
        } catch (RuntimeException e) {
            body = 500;
        }
        if (body == null) {
            body = 404;
        }
        int status = body instanceof Integer ? (Integer) body : 200;
        byte[] bytes = body instanceof Integer ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body instanceof JsonElement) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JsonElement to send or an http status without body. */
    private Object answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path[0].equals("authorize")) {
            return authorize(exchange, query);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String me = auth == null ? null : mTokens.get(auth.replace("Bearer ", ""));
        if (me == null) {
            return 401;
        } else if (path.length == 2 && path[1].equals("me")) {
            return user(me);
        } else if (path.length < 4 || !path[1].equals("users") || !path[3].equals("playlists")) {
            return 404;
        }
        String user = path[2];
        if (path.length == 4) {
            return method.equals("POST") ? create(exchange, me, user) : page(mine(user), query, "/v1/users/" + user + "/playlists");
        }
        JsonObject playlist = playlist(path[4]);
        if (playlist == null || !playlist.get("owner").getAsString().equals(user)) {
            return 404;
        }
        JsonArray tracks = playlist.getAsJsonArray("tracks");
        JsonArray followers = playlist.getAsJsonArray("followers");
        String rest = String.join("/", Arrays.copyOfRange(path, 5, path.length));
        if (rest.equals("tracks") && method.equals("GET")) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement id : tracks) {
                // Items carry only the track id, where the real API returns full track objects.
                JsonObject track = new JsonObject();
                track.addProperty("id", id.getAsString());
                JsonObject item = new JsonObject();
                item.add("track", track);
                items.add(item);
            }
            return page(items, query, "/v1/users/" + user + "/playlists/" + path[4] + "/tracks");
        } else if (rest.equals("tracks") && method.equals("POST")) {
            if (!user.equals(me)) {
                return 403;
            }
            for (String uri : query.getOrDefault("uris", "").split(",")) {
                if (uri.startsWith("spotify:track:")) {
                    tracks.add(uri.substring("spotify:track:".length()));
                }
            }
            JsonObject snapshot = new JsonObject();
            snapshot.addProperty("snapshot_id", Integer.toString(tracks.size()));
            return snapshot;
        } else if (rest.equals("followers") && method.equals("PUT")) {
            followers.remove(new JsonPrimitive(me));
            followers.add(me);
            return "";
        } else if (rest.equals("followers") && method.equals("DELETE")) {
            followers.remove(new JsonPrimitive(me));
            return "";
        } else if (rest.equals("followers/contains") && method.equals("GET")) {
            JsonArray answer = new JsonArray();
            for (String id : query.getOrDefault("ids", "").split(",")) {
                answer.add(followers.contains(new JsonPrimitive(id)));
            }
            return answer;
        }
        return 404;
    }

    /** The sign-in page: signs in the local account and redirects with the token in the fragment. */
    private Object authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirect = query.get("redirect_uri");
        if (redirect == null) {
            return 400;
        }
        String location;
        if (!"token".equals(query.get("response_type")) || query.get("client_id") == null) {
            location = redirect + "?error=invalid_request";
        } else {
            String token = UUID.randomUUID().toString();
            // Tokens never expire here, whatever expires_in says, while real ones stop working
            // after it.
            mTokens.put(token, mData.get("signIn").getAsString());
            location = redirect + "#access_token=" + token + "&token_type=Bearer&expires_in="
                    + mData.get("expiresIn").getAsLong() + "&state="
                    + URLEncoder.encode(query.getOrDefault("state", ""), "UTF-8");
        }
        exchange.getResponseHeaders().add("Location", location);
        return 302;
    }

    private JsonObject user(String id) {
        for (JsonElement user : mData.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's own and followed playlists, as the playlist list shows them. */
    private List<JsonElement> mine(String user) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("playlists")) {
            JsonObject playlist = element.getAsJsonObject();
            String owner = playlist.get("owner").getAsString();
            if (owner.equals(user) || playlist.getAsJsonArray("followers").contains(new JsonPrimitive(user))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", playlist.get("id").getAsString());
                item.addProperty("name", playlist.get("name").getAsString());
                JsonObject ownerObject = new JsonObject();
                ownerObject.addProperty("id", owner);
                item.add("owner", ownerObject);
                JsonObject tracks = new JsonObject();
                tracks.addProperty("href", API + "/v1/users/" + owner + "/playlists/" + playlist.get("id").getAsString() + "/tracks");
                tracks.addProperty("total", playlist.getAsJsonArray("tracks").size());
                item.add("tracks", tracks);
                items.add(item);
            }
        }
        return items;
    }

    private Object create(HttpExchange exchange, String me, String user) throws IOException {
        if (!user.equals(me)) {
            return 403;
        }
        JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject playlist = new JsonObject();
        // Answers 200 with the playlist-list entry shape, where the real API answers 201 with a
        // full playlist object.
        playlist.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 22));
        playlist.addProperty("owner", me);
        playlist.addProperty("name", body.get("name").getAsString());
        playlist.addProperty("public", body.has("public") && body.get("public").getAsBoolean());
        playlist.add("tracks", new JsonArray());
        playlist.add("followers", new JsonArray());
        mData.getAsJsonArray("playlists").add(playlist);
        for (JsonElement item : mine(me)) {
            if (item.getAsJsonObject().get("id").equals(playlist.get("id"))) {
                return item;
            }
        }
        return 500;
    }

    /** A page of items by offset and limit, with the address of the next page. */
    private Object page(List<JsonElement> items, Map<String, String> query, String path) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        // A limit or offset that is not a number fails with 500 here, where the real API answers
        // 400.
        int limit = Math.min(Integer.parseInt(query.getOrDefault("limit", "100")), mData.get("pageSize").getAsInt());
        JsonObject page = new JsonObject();
        JsonArray array = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            array.add(items.get(i));
        }
        page.add("items", array);
        page.addProperty("total", items.size());
        if (offset + limit < items.size()) {
            page.addProperty("next", API + path + "?offset=" + (offset + limit) + "&limit=" + limit);
        } else {
            page.add("next", JsonNull.INSTANCE);
        }
        return page;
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
