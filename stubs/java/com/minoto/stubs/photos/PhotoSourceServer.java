// A stand-in replacement of the photo sources the app reads, which can't be had here: Facebook's
// Graph API, Instagram's sign-in and web media, and the Google Photos Library API. It serves albums
// and photos made from the image files of one folder on this machine: each sub-folder is an album
// (a Facebook album, a Google album, one Instagram post with several photos); the loose files are
// single photos. Every photo is also a Facebook photo post. Dates are the files' modification
// times, sizes are read from the files. One account per source is known (the constants below).
// The app reaches it through its setting com.minoto.timeline.model.PhotoSourceHosts:
// PhotoSourceHosts.use(server.getBaseUrl()). State is in memory; nothing is written.
package com.minoto.stubs.photos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Serves the three photo sources from one loopback HttpServer. dispatch reads each exchange into
 * an Exchange, sends it by path prefix to graph, instagram, google or media, and writes back the
 * Answer; any thrown exception becomes a 500 JSON error. scan runs once in the constructor, so the
 * album and photo lists, with their ids and like counts, are fixed for the server's life and are
 * only read afterwards by the handler threads. Every image URL is built from the Host header of
 * the request, so links point back at whatever address the client used.
 */
public final class PhotoSourceServer {

    /** The Facebook account: the same one the backend replacement knows (facebook-users.json). */
    public static final String FACEBOOK_USER_ID = "fb-1001";
    public static final String FACEBOOK_TOKEN = "fb-token-1001";
    /** The Instagram account, its sign-in code, web session and token. */
    public static final String INSTAGRAM_USER_ID = "ig-2001";
    public static final String INSTAGRAM_CODE = "ig-code-2001";
    public static final String INSTAGRAM_SESSION = "ig-session-2001";
    public static final String INSTAGRAM_TOKEN = "ig-token-2001";
    /** The Google account's OAuth token. */
    public static final String GOOGLE_TOKEN = "google-token-3001";

    static final int GRAPH_PAGE = 10;
    static final int INSTAGRAM_PAGE_MAX = 50;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    private final List<Album> albums = new ArrayList<>();
    private final List<Photo> photos = new ArrayList<>();

    /** One photo: an image file. */
    static final class Photo {
        String id;
        String path;
        File file;
        String album;
        long time;
        int width;
        int height;
        int likes;
    }

    /** One album: a sub-folder, its photos in name order. */
    static final class Album {
        String id;
        String name;
        List<Photo> photos = new ArrayList<>();
    }

    private PhotoSourceServer(HttpServer server, ExecutorService executor, File root) {
        this.server = server;
        this.executor = executor;
        this.root = root;
        scan();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port (read it back with getPort()). */
    public static PhotoSourceServer start(int port, File imageDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        PhotoSourceServer photoServer = new PhotoSourceServer(httpServer, executor, imageDir);
        httpServer.setExecutor(executor);
        httpServer.createContext("/", photoServer::dispatch);
        httpServer.start();
        return photoServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The origin to give PhotoSourceHosts.use, e.g. http://127.0.0.1:8090 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- the photos ----

    private void scan() {
        File[] entries = root.listFiles();
        if (entries == null) {
            return;
        }
        Arrays.sort(entries);
        List<Photo> loose = new ArrayList<>();
        for (File entry : entries) {
            if (entry.isDirectory()) {
                File[] files = entry.listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                Album album = new Album();
                album.id = "album-" + (albums.size() + 1);
                album.name = entry.getName();
                for (File file : files) {
                    if (isImage(file)) {
                        album.photos.add(photo(file, entry.getName() + "/" + file.getName(), album.name));
                    }
                }
                if (!album.photos.isEmpty()) {
                    albums.add(album);
                }
            } else if (isImage(entry)) {
                loose.add(photo(entry, entry.getName(), ""));
            }
        }
        for (Album album : albums) {
            photos.addAll(album.photos);
        }
        photos.addAll(loose);
        for (int i = 0; i < photos.size(); i++) {
            photos.get(i).id = "photo-" + (i + 1);
            photos.get(i).likes = i % 5;
        }
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".webp"));
    }

    private static Photo photo(File file, String path, String album) {
        Photo photo = new Photo();
        photo.file = file;
        photo.path = path;
        photo.album = album;
        photo.time = file.lastModified() / 1000L * 1000L;
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                photo.width = reader.getWidth(0);
                photo.height = reader.getHeight(0);
                reader.dispose();
            }
        } catch (Exception e) {
            // unreadable size stays 0
        }
        return photo;
    }

    /** Newest first, as the sources list a timeline. */
    private List<Photo> newestFirst() {
        List<Photo> sorted = new ArrayList<>(photos);
        sorted.sort((a, b) -> Long.compare(b.time, a.time));
        return sorted;
    }

    private Photo findPhoto(String id) {
        for (Photo photo : photos) {
            if (photo.id.equals(id)) {
                return photo;
            }
        }
        return null;
    }

    private Album findAlbum(String id) {
        for (Album album : albums) {
            if (album.id.equals(id)) {
                return album;
            }
        }
        return null;
    }

    private static String baseName(Photo photo) {
        String name = photo.file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---- requests ----

    private static final class Exchange {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        String body;
        String origin;
        String cookie;
        String authorization;
    }

    private static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();

        static Answer json(int status, JsonObject json) {
            Answer answer = new Answer();
            answer.status = status;
            answer.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return answer;
        }
    }

    private void dispatch(HttpExchange http) throws IOException {
        Answer answer;
        try {
            Exchange request = read(http);
            if (request.path.startsWith("/graph/")) {
                answer = graph(request);
            } else if (request.path.startsWith("/instagram/")) {
                answer = instagram(request);
            } else if (request.path.startsWith("/google/")) {
                answer = google(request);
            } else if (request.path.startsWith("/media/")) {
                answer = media(request.path.substring("/media/".length()));
            } else {
                answer = error(404, "No such endpoint: " + request.path);
            }
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            http.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        http.getResponseHeaders().set("Content-Type", answer.type);
        http.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(answer.body);
        }
        http.close();
    }

    private static Exchange read(HttpExchange http) throws IOException {
        Exchange request = new Exchange();
        request.method = http.getRequestMethod();
        request.path = http.getRequestURI().getRawPath();
        parseForm(http.getRequestURI().getRawQuery(), request.query);
        try (InputStream in = http.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            request.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        request.origin = "http://" + http.getRequestHeaders().getFirst("Host");
        request.cookie = http.getRequestHeaders().getFirst("Cookie");
        request.authorization = http.getRequestHeaders().getFirst("Authorization");
        return request;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static Answer error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return Answer.json(status, json);
    }

    private Answer media(String path) throws IOException {
        String decoded = URLDecoder.decode(path, "UTF-8");
        int sizeSuffix = decoded.indexOf('=');
        if (sizeSuffix >= 0) {
            decoded = decoded.substring(0, sizeSuffix);
        }
        for (Photo photo : photos) {
            if (photo.path.equals(decoded)) {
                Answer answer = new Answer();
                String name = photo.file.getName().toLowerCase(Locale.US);
                answer.type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                        : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
                answer.body = Files.readAllBytes(photo.file.toPath());
                return answer;
            }
        }
        return error(404, "No such photo: " + decoded);
    }

    private static String mediaUrl(Exchange request, Photo photo) throws IOException {
        StringBuilder path = new StringBuilder();
        for (String part : photo.path.split("/")) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        }
        return request.origin + "/media/" + path;
    }

    // ---- Facebook Graph API ----

    private static final SimpleDateFormat GRAPH_DATE = graphDateFormat();

    /** Graph writes its dates in UTC with the zone offset, e.g. 2020-06-01T12:00:00+0000. */
    private static SimpleDateFormat graphDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static synchronized String graphDate(long time) {
        return GRAPH_DATE.format(new Date(time));
    }

    private Answer graph(Exchange request) throws IOException {
        String path = request.path.substring("/graph/".length());
        String[] parts = path.split("/");
        // The picture endpoint is checked before the token, so it needs none, and it sends the
        // image bytes itself, where Graph answers a picture request with a redirect to the image.
        if (parts.length == 2 && parts[1].equals("picture") && findPhoto(parts[0]) != null) {
            return media(findPhoto(parts[0]).path);
        }
        // Graph's error object for a bad token carries type and code fields as well; this one
        // carries only a message.
        if (!FACEBOOK_TOKEN.equals(request.query.get("access_token"))) {
            return error(400, "Invalid OAuth access token.");
        }
        // The same fixed fields come back whatever the fields parameter asks for, whereas Graph
        // returns only id and name unless fields names more.
        if (path.equals("me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", FACEBOOK_USER_ID);
            me.addProperty("name", "Pat Lee");
            me.addProperty("first_name", "Pat");
            me.addProperty("last_name", "Lee");
            me.addProperty("email", "pat.fb@example.com");
            return Answer.json(200, me);
        }
        if (path.equals("me/albums")) {
            JsonArray data = new JsonArray();
            for (Album album : albums) {
                data.add(albumJson(album));
            }
            return page(request, data, "me/albums", GRAPH_PAGE);
        }
        if (path.equals("me/posts")) {
            JsonArray data = new JsonArray();
            long since = parseSince(request.query.get("since"));
            for (Photo photo : newestFirst()) {
                if (photo.time > since) {
                    data.add(postJson(request, photo));
                }
            }
            return page(request, data, "me/posts", GRAPH_PAGE);
        }
        // The limit query parameter is read here, defaulting to 25; me/albums and me/posts ignore
        // it and always page by GRAPH_PAGE.
        if (parts.length == 2 && parts[1].equals("photos") && findAlbum(parts[0]) != null) {
            JsonArray data = new JsonArray();
            for (Photo photo : findAlbum(parts[0]).photos) {
                JsonObject image = new JsonObject();
                image.addProperty("source", mediaUrl(request, photo));
                image.addProperty("width", photo.width);
                image.addProperty("height", photo.height);
                JsonArray images = new JsonArray();
                images.add(image);
                JsonObject json = new JsonObject();
                json.addProperty("id", photo.id);
                json.addProperty("created_time", graphDate(photo.time));
                json.add("images", images);
                data.add(json);
            }
            int limit = parseInt(request.query.get("limit"), 25);
            return page(request, data, parts[0] + "/photos", limit);
        }
        if (parts.length == 1 && findAlbum(parts[0]) != null) {
            return Answer.json(200, albumJson(findAlbum(parts[0])));
        }
        return error(404, "Unknown path components: /" + path);
    }

    private static JsonObject albumJson(Album album) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.id);
        json.addProperty("name", album.name);
        json.addProperty("count", album.photos.size());
        json.addProperty("type", "mobile");
        JsonObject cover = new JsonObject();
        cover.addProperty("id", album.photos.get(0).id);
        json.add("cover_photo", cover);
        return json;
    }

    private JsonObject postJson(Exchange request, Photo photo) throws IOException {
        JsonObject image = new JsonObject();
        image.addProperty("src", mediaUrl(request, photo));
        image.addProperty("width", photo.width);
        image.addProperty("height", photo.height);
        JsonObject media = new JsonObject();
        media.add("image", image);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", "photo");
        attachment.add("media", media);
        JsonArray attachmentData = new JsonArray();
        attachmentData.add(attachment);
        JsonObject attachments = new JsonObject();
        attachments.add("data", attachmentData);

        JsonObject summary = new JsonObject();
        summary.addProperty("total_count", photo.likes);
        JsonObject likes = new JsonObject();
        likes.add("summary", summary);

        JsonObject pictureData = new JsonObject();
        pictureData.addProperty("url", request.origin + "/graph/" + photos.get(0).id + "/picture");
        JsonObject picture = new JsonObject();
        picture.add("data", pictureData);
        JsonObject from = new JsonObject();
        from.add("picture", picture);

        JsonObject post = new JsonObject();
        post.addProperty("id", FACEBOOK_USER_ID + "_" + photo.id);
        post.addProperty("created_time", graphDate(photo.time));
        post.addProperty("message", baseName(photo));
        post.addProperty("status_type", "added_photos");
        post.add("from", from);
        if (!photo.album.isEmpty()) {
            JsonObject place = new JsonObject();
            place.addProperty("name", photo.album);
            post.add("place", place);
        }
        post.add("attachments", attachments);
        post.add("likes", likes);
        return post;
    }

    private static long parseSince(String since) {
        if (since == null || since.isEmpty()) {
            return Long.MIN_VALUE;
        }
        try {
            return Long.parseLong(since) * 1000L;
        } catch (NumberFormatException notSeconds) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                return format.parse(since).getTime();
            } catch (ParseException e) {
                return Long.MIN_VALUE;
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of data, from the "after" offset; paging.next names the following page. */
    private static Answer page(Exchange request, JsonArray all, String path, int limit) throws IOException {
        // The after value is a plain item offset, not the opaque cursor Graph issues, and no
        // paging.cursors object is sent. For example, after=10 with limit 10 gives items 10 to 19.
        // A next link appears only while items remain, and it copies every other query parameter,
        // access_token included.
        int from = parseInt(request.query.get("after"), 0);
        JsonArray data = new JsonArray();
        for (int i = from; i < all.size() && i < from + limit; i++) {
            data.add(all.get(i));
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        JsonObject paging = new JsonObject();
        if (from + limit < all.size()) {
            StringBuilder next = new StringBuilder(request.origin + "/graph/" + path + "?after=" + (from + limit));
            for (Map.Entry<String, String> entry : request.query.entrySet()) {
                if (!entry.getKey().equals("after")) {
                    next.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            paging.addProperty("next", next.toString());
        }
        json.add("paging", paging);
        return Answer.json(200, json);
    }

    // ---- Instagram ----

    private Answer instagram(Exchange request) throws IOException {
        String path = request.path.substring("/instagram".length());
        // Instagram shows a sign-in page at this step. Here the client is sent straight back to
        // redirect_uri with the fixed code, and the session cookie is set in the same answer.
        if (path.startsWith("/oauth/authorize")) {
            String redirect = request.query.get("redirect_uri");
            if (redirect == null || redirect.isEmpty()) {
                return error(400, "redirect_uri is required");
            }
            Answer answer = new Answer();
            answer.status = 302;
            answer.headers.put("Set-Cookie", "sessionid=" + INSTAGRAM_SESSION + "; Path=/");
            answer.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + INSTAGRAM_CODE);
            return answer;
        }
        if (path.equals("/oauth/access_token")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(request.body, form);
            // The fixed code can be exchanged any number of times, while Instagram accepts a code
            // only once. The code must come in a form-encoded POST body, not in the query.
            if (!"POST".equals(request.method) || !INSTAGRAM_CODE.equals(form.get("code"))) {
                return error(400, "Matching code was not found or was already used.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", INSTAGRAM_USER_ID);
            user.addProperty("username", "pat.lee");
            user.addProperty("full_name", "Pat Lee");
            user.addProperty("profile_picture", photos.isEmpty() ? "" : mediaUrl(request, photos.get(0)));
            JsonObject token = new JsonObject();
            token.addProperty("access_token", INSTAGRAM_TOKEN);
            token.add("user", user);
            return Answer.json(200, token);
        }
        if (!hasInstagramSession(request)) {
            return error(403, "Please sign in.");
        }
        if (path.startsWith("/graphql/query")) {
            JsonObject variables = JsonParser.parseString(request.query.getOrDefault("variables", "{}")).getAsJsonObject();
            if (!variables.has("id") || !INSTAGRAM_USER_ID.equals(variables.get("id").getAsString())) {
                return error(404, "No such user");
            }
            return Answer.json(200, instagramTimeline(request, variables));
        }
        if (path.startsWith("/p/")) {
            String shortcode = path.substring(3).replaceAll("/.*$", "");
            JsonObject media = instagramPost(request, shortcode);
            if (media == null) {
                return error(404, "No such post");
            }
            JsonObject graphql = new JsonObject();
            graphql.add("shortcode_media", media);
            JsonObject json = new JsonObject();
            json.add("graphql", graphql);
            return Answer.json(200, json);
        }
        return error(404, "No such endpoint: " + request.path);
    }

    private static boolean hasInstagramSession(Exchange request) {
        String session = "sessionid=" + INSTAGRAM_SESSION;
        return (request.cookie != null && request.cookie.contains(session))
                || (request.authorization != null && request.authorization.contains(session));
    }

    /**
     * The user's posts, newest first: each album is one post of several photos (GraphSidecar,
     * shortcode = album id), each loose photo a post of its own (GraphImage).
     */
    private List<JsonObject> instagramPosts(Exchange request) throws IOException {
        List<Object[]> posts = new ArrayList<>();
        for (Album album : albums) {
            posts.add(new Object[]{album.photos.get(0).time, sidecarNode(request, album, false)});
        }
        for (Photo photo : photos) {
            if (photo.album.isEmpty()) {
                posts.add(new Object[]{photo.time, imageNode(request, photo)});
            }
        }
        posts.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<JsonObject> nodes = new ArrayList<>();
        for (Object[] post : posts) {
            nodes.add((JsonObject) post[1]);
        }
        return nodes;
    }

    private JsonObject instagramTimeline(Exchange request, JsonObject variables) throws IOException {
        List<JsonObject> posts = instagramPosts(request);
        // The page size defaults to 12 and is capped at INSTAGRAM_PAGE_MAX. end_cursor is the
        // decimal offset of the next post and is sent even on the last page.
        int first = Math.min(variables.has("first") ? variables.get("first").getAsInt() : 12, INSTAGRAM_PAGE_MAX);
        int from = variables.has("after") ? parseInt(variables.get("after").getAsString(), 0) : 0;
        JsonArray edges = new JsonArray();
        for (int i = from; i < posts.size() && i < from + first; i++) {
            JsonObject edge = new JsonObject();
            edge.add("node", posts.get(i));
            edges.add(edge);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("has_next_page", from + first < posts.size());
        pageInfo.addProperty("end_cursor", String.valueOf(from + first));
        JsonObject media = new JsonObject();
        media.addProperty("count", posts.size());
        media.add("page_info", pageInfo);
        media.add("edges", edges);
        JsonObject user = new JsonObject();
        user.add("edge_owner_to_timeline_media", media);
        JsonObject data = new JsonObject();
        data.add("user", user);
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    private JsonObject instagramPost(Exchange request, String shortcode) throws IOException {
        Album album = findAlbum(shortcode);
        if (album != null) {
            return sidecarNode(request, album, true);
        }
        Photo photo = findPhoto(shortcode);
        return photo == null ? null : imageNode(request, photo);
    }

    private JsonObject imageNode(Exchange request, Photo photo) throws IOException {
        JsonObject dimensions = new JsonObject();
        dimensions.addProperty("width", photo.width);
        dimensions.addProperty("height", photo.height);
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("src", mediaUrl(request, photo));
        thumbnail.addProperty("config_width", Math.min(photo.width, 320));
        thumbnail.addProperty("config_height", Math.min(photo.height, 320));
        JsonArray thumbnails = new JsonArray();
        thumbnails.add(thumbnail);

        JsonObject node = new JsonObject();
        node.addProperty("id", photo.id);
        node.addProperty("__typename", "GraphImage");
        node.addProperty("shortcode", photo.id);
        node.addProperty("is_video", false);
        node.addProperty("display_url", mediaUrl(request, photo));
        node.addProperty("taken_at_timestamp", photo.time / 1000L);
        node.add("dimensions", dimensions);
        node.add("thumbnail_resources", thumbnails);
        node.add("edge_media_to_caption", caption(baseName(photo)));
        JsonObject liked = new JsonObject();
        liked.addProperty("count", photo.likes);
        node.add("edge_liked_by", liked);
        if (!photo.album.isEmpty()) {
            JsonObject location = new JsonObject();
            location.addProperty("name", photo.album);
            node.add("location", location);
        }
        return node;
    }

    private JsonObject sidecarNode(Exchange request, Album album, boolean withChildren) throws IOException {
        Photo first = album.photos.get(0);
        JsonObject node = imageNode(request, first);
        node.addProperty("id", album.id);
        node.addProperty("__typename", "GraphSidecar");
        node.addProperty("shortcode", album.id);
        node.add("edge_media_to_caption", caption(album.name));
        if (withChildren) {
            JsonArray edges = new JsonArray();
            for (Photo photo : album.photos) {
                JsonObject edge = new JsonObject();
                edge.add("node", imageNode(request, photo));
                edges.add(edge);
            }
            JsonObject children = new JsonObject();
            children.add("edges", edges);
            node.add("edge_sidecar_to_children", children);
        }
        return node;
    }

    private static JsonObject caption(String text) {
        JsonObject captionNode = new JsonObject();
        captionNode.addProperty("text", text);
        JsonObject edge = new JsonObject();
        edge.add("node", captionNode);
        JsonArray edges = new JsonArray();
        edges.add(edge);
        JsonObject caption = new JsonObject();
        caption.add("edges", edges);
        return caption;
    }

    // ---- Google Photos Library API ----

    private Answer google(Exchange request) throws IOException {
        String path = request.path.substring("/google".length());
        if (path.startsWith("/media/")) {
            return media(path.substring("/media/".length()));
        }
        if (!("Bearer " + GOOGLE_TOKEN).equals(request.authorization)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 401);
            error.addProperty("message", "Request had invalid authentication credentials.");
            JsonObject json = new JsonObject();
            json.add("error", error);
            return Answer.json(401, json);
        }
        // All albums come in one answer, with no nextPageToken, although the Library API pages
        // album lists.
        if (path.equals("/v1/albums")) {
            JsonArray list = new JsonArray();
            for (Album album : albums) {
                JsonObject json = new JsonObject();
                json.addProperty("id", album.id);
                json.addProperty("title", album.name);
                json.addProperty("coverPhotoBaseUrl", mediaUrl(request, album.photos.get(0)).replace("/media/", "/google/media/"));
                json.addProperty("mediaItemsCount", String.valueOf(album.photos.size()));
                list.add(json);
            }
            JsonObject json = new JsonObject();
            json.add("albums", list);
            return Answer.json(200, json);
        }
        if (path.equals("/v1/mediaItems:search") && "POST".equals(request.method)) {
            JsonObject search = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
            String albumId = search.has("albumId") ? search.get("albumId").getAsString() : "";
            // pageSize is not capped here, while the Library API allows at most 100 items per
            // page. pageToken is read as a decimal offset.
            int pageSize = search.has("pageSize") ? parseInt(search.get("pageSize").getAsString(), 25) : 25;
            int from = search.has("pageToken") ? parseInt(search.get("pageToken").getAsString(), 0) : 0;
            // An albumId that names no album gives an empty list rather than an error.
            List<Photo> source = albumId.isEmpty() ? newestFirst()
                    : (findAlbum(albumId) == null ? new ArrayList<Photo>() : findAlbum(albumId).photos);
            JsonArray items = new JsonArray();
            for (int i = from; i < source.size() && i < from + pageSize; i++) {
                Photo photo = source.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("id", photo.id);
                // The baseUrl is the media URL under /google/media/. media() drops everything from
                // the first '=' onward, so a size suffix such as =w400-h300 still finds the file.
                item.addProperty("baseUrl", mediaUrl(request, photo).replace("/media/", "/google/media/"));
                item.addProperty("mimeType", photo.file.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png"
                        : photo.file.getName().toLowerCase(Locale.US).endsWith(".gif") ? "image/gif" : "image/jpeg");
                item.addProperty("filename", photo.file.getName());
                items.add(item);
            }
            JsonObject json = new JsonObject();
            json.add("mediaItems", items);
            if (from + pageSize < source.size()) {
                json.addProperty("nextPageToken", String.valueOf(from + pageSize));
            }
            return Answer.json(200, json);
        }
        return error(404, "No such endpoint: " + request.path);
    }

    /** Arguments: the loopback port, then the image folder (default stubs/backend/data/images). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: PhotoSourceServer <port> [imageDir]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data/images");
        PhotoSourceServer photoServer = start(Integer.parseInt(args[0]), dir);
        System.out.println("Photo sources stand-in listening on " + photoServer.getBaseUrl()
                + " (images: " + dir.getAbsolutePath() + ")");
    }
}
