/*
 * Stand-in for the magazine's content servers (image list and detail, exchange batch, subscriptions, category
 * lists, tool menu config, config center, ad templates, upgrade, deleted images, user-action track, domain lookup,
 * report URLs and image files). It serves them on a loopback port from the catalogue and images in stubs/server/data,
 * computes each reply from the request, and keeps a log of what it was asked. Not the maker's server.
 */
package com.dalrira.magazine.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagazineServer {
    private final HttpServer mServer;
    private final File mData;
    private final JsonObject mCatalogue;
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    /** The app release the upgrade route offers (to every client: the app decides), once one is published. */
    private volatile JsonObject mRelease;
    private volatile File mReleaseApk;

    /** Starts on 127.0.0.1 at the given port (0 takes a free one), serving the catalogue in dataDir. */
    public static MagazineServer start(File dataDir, int port) throws IOException {
        return new MagazineServer(dataDir, port);
    }

    private MagazineServer(File dataDir, int port) throws IOException {
        mData = dataDir;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
            mCatalogue = JsonParser.parseReader(in).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Each request as "METHOD path?query", in order. */
    public List<String> requests() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    /** Publishes a release of the app: its version and package file, which /apk/ serves. */
    public void publishRelease(int versionCode, String versionName, File apk) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("taskid", versionCode);
        r.addProperty("grayid", 1);
        r.addProperty("status", 0);
        r.addProperty("version_code", versionCode);
        r.addProperty("version_name", versionName);
        r.addProperty("apk_url", baseUrl() + "apk/" + apk.getName());
        r.addProperty("apk_size", apk.length());
        r.addProperty("apk_md5", md5(Files.readAllBytes(apk.toPath())));
        r.addProperty("tip", "");
        mReleaseApk = apk;
        mRelease = r;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        mLog.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        byte[] body = readAll(ex);
        try {
            if (path.startsWith("/img/")) {
                sendFile(ex, new File(mData, "img/" + new File(path).getName()));
            } else if (path.contains("mgz/detail")) {
                sendJson(ex, detail(params, body));
            } else if (path.contains("mgz/exchange")) {
                sendJson(ex, exchange(body));
            } else if (path.contains("mgz/toolconfig")) {
                sendJson(ex, tools());
            } else if (path.contains("mgz/list_detail")) {
                sendJson(ex, category(params));
            } else if (path.contains("mgz/list_v2")) {
                sendJson(ex, subscriptions(params));
            } else if (path.contains("mgz/getdeleted")) {
                sendJson(ex, deleted(params));
            } else if (path.contains("get_advtemps")) {
                JsonObject o = ok();
                o.addProperty("last_time", num(params.get("last_time")));
                o.add("data", new JsonArray());
                sendJson(ex, o);
            } else if (path.startsWith("/apk/")) {
                File apk = mReleaseApk;
                sendFile(ex, apk != null && path.equals("/apk/" + apk.getName()) ? apk : new File(mData, "none"));
            } else if (path.contains("upgrade")) {
                JsonObject o = new JsonObject();
                o.addProperty("err_code", 1); // no release published
                if (mRelease != null) {
                    o = ok();
                    o.add("data", mRelease);
                }
                sendJson(ex, o);
            } else if (path.contains("track")) {
                JsonObject o = ok();
                o.addProperty("count", body.length == 0 ? 0 : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("seg").size());
                sendJson(ex, o);
            } else if (path.contains("smart_api/mgz") || path.contains("ads_api")) {
                JsonObject o = new JsonObject();
                o.addProperty("result", true);
                o.addProperty("timestamp", num(params.get("timestamp")));
                o.addProperty("up_time", System.currentTimeMillis() / 1000);
                o.add("data", new JsonArray());
                sendJson(ex, o);
            } else if (path.contains("queryByMatchRule")) {
                sendJson(ex, domains(params));
            } else if (path.contains("api/list")) {
                sendJson(ex, config(params));
            } else {
                ex.sendResponseHeaders(204, -1); // pv and report URLs
            }
        } catch (RuntimeException e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, msg.length);
            ex.getResponseBody().write(msg);
        }
        ex.close();
    }

    private JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("err_code", 0);
        o.addProperty("err_msg", "");
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    /** The type ids of the request body's typelist (none when it names none). */
    private static List<String> types(byte[] body) {
        List<String> types = new ArrayList<>();
        if (body.length > 0) {
            JsonElement req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (req.isJsonObject() && req.getAsJsonObject().has("typelist")) {
                for (JsonElement t : req.getAsJsonObject().getAsJsonArray("typelist")) {
                    types.add(t.getAsJsonObject().get("type_id").getAsString());
                }
            }
        }
        return types;
    }

    /** The images of the requested types (all types when none is named) put on shelf after last_time. */
    private JsonObject detail(Map<String, String> params, byte[] body) throws IOException {
        List<String> types = types(body);
        long lastTime = num(params.get("last_time"));
        JsonArray data = new JsonArray();
        long newest = lastTime;
        for (JsonElement e : mCatalogue.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            long shelves = img.get("shelves_date").getAsLong();
            if ((types.isEmpty() || types.contains(img.get("type_id").getAsString())) && shelves > lastTime) {
                data.add(image(img));
                newest = Math.max(newest, shelves);
            }
        }
        JsonObject o = ok();
        o.addProperty("last_time", newest);
        o.add("data", data);
        return o;
    }

    /** The exchange batch: the catalogue's exchange images (not in the detail list) of the requested types. */
    private JsonObject exchange(byte[] body) throws IOException {
        List<String> types = types(body);
        JsonArray data = new JsonArray();
        for (JsonElement e : mCatalogue.getAsJsonArray("exchange")) {
            if (types.isEmpty() || types.contains(e.getAsJsonObject().get("type_id").getAsString())) {
                data.add(image(e.getAsJsonObject()));
            }
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** The tool menu: the catalogue's tools, each with its icon file's url for every screen density. */
    private JsonObject tools() {
        JsonArray data = new JsonArray();
        for (JsonElement e : mCatalogue.getAsJsonArray("tools")) {
            JsonObject tool = e.getAsJsonObject().deepCopy();
            String icon = baseUrl() + "img/" + tool.remove("icon").getAsString();
            for (String density : new String[] {"icon_h", "icon_xh", "icon_xxh", "icon_xxxh"}) {
                tool.addProperty(density, icon);
            }
            data.add(tool);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** One page (page from 1, perPage) of the images of a type, or of the pretty ones. */
    private JsonObject category(Map<String, String> params) throws IOException {
        boolean pretty = "1".equals(params.get("pretty"));
        String type = params.get("type");
        int page = (int) Math.max(1, num(params.get("page")));
        int perPage = (int) Math.max(1, num(params.getOrDefault("perPage", "20")));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : mCatalogue.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            if (pretty ? img.get("is_pretty").getAsInt() == 1 : img.get("type_id").getAsString().equals(type)) {
                all.add(img);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            data.add(image(all.get(i)));
        }
        JsonObject o = ok();
        o.addProperty("last_time", System.currentTimeMillis() / 1000);
        o.add("data", data);
        return o;
    }

    private JsonObject image(JsonObject img) throws IOException {
        JsonObject out = img.deepCopy();
        File file = new File(mData, "img/" + img.get("file").getAsString());
        out.remove("file");
        String id = img.get("img_id").getAsString();
        out.addProperty("url_img", baseUrl() + "img/" + file.getName());
        out.addProperty("url_pv", baseUrl() + "pv?img_id=" + id);
        out.addProperty("url_click_report", baseUrl() + "report/click?img_id=" + id);
        JsonObject size = new JsonObject();
        size.addProperty("1080x1920", file.length());
        out.add("filesize", size);
        out.addProperty("md5", md5(Files.readAllBytes(file.toPath())));
        out.addProperty("resource_type", "img");
        out.addProperty("start_time", 0); // no start bound
        out.addProperty("end_time", mCatalogue.get("end_time").getAsLong()); // shown until the catalogue's end
        out.add("tag_list", new JsonArray());
        if (out.has("native")) { // a native article: its paragraphs' pictures are files of this server
            for (JsonElement e : out.getAsJsonArray("native")) {
                JsonObject paragraph = e.getAsJsonObject();
                if (!paragraph.get("native_url").getAsString().isEmpty()) {
                    paragraph.addProperty("native_url", baseUrl() + paragraph.get("native_url").getAsString());
                }
            }
        }
        return out;
    }

    /** The subscription types, marked selected as the catalogue says, changed since last_up_t. */
    private JsonObject subscriptions(Map<String, String> params) {
        JsonArray images = new JsonArray();
        for (JsonElement e : mCatalogue.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("thumb_url", baseUrl() + "img/" + t.remove("thumb").getAsString());
            images.add(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("custom_type", 1);
        data.addProperty("custom_name", "magazine");
        data.add("custom_images", images);
        JsonObject o = ok();
        o.addProperty("last_up_t", mCatalogue.get("types_time").getAsLong());
        o.addProperty("zone", params.getOrDefault("zone", ""));
        if (num(params.get("last_up_t")) < mCatalogue.get("types_time").getAsLong()) {
            o.add("data", data);
        }
        return o;
    }

    private JsonObject deleted(Map<String, String> params) {
        long lastTime = num(params.get("last_time"));
        JsonArray data = new JsonArray();
        long newest = lastTime;
        for (JsonElement e : mCatalogue.getAsJsonArray("deleted")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("start_time").getAsLong() > lastTime) {
                data.add(d);
                newest = Math.max(newest, d.get("start_time").getAsLong());
            }
        }
        JsonObject o = ok();
        o.addProperty("last_time", newest);
        o.add("data", data);
        return o;
    }

    /** The magazine service's domain: a host under .example, which the app's setting maps to this server. */
    private JsonObject domains(Map<String, String> params) {
        JsonObject domain = new JsonObject();
        domain.addProperty("id", 1);
        domain.addProperty("serviceName", params.getOrDefault("app", "magazine"));
        domain.addProperty("domain", "api.magazine.example"); // a server host that the magazine.server setting maps here
        JsonArray list = new JsonArray();
        list.add(domain);
        JsonObject o = new JsonObject();
        o.addProperty("succ", true);
        o.addProperty("errorCode", 0);
        o.add("domains", list);
        return o;
    }

    /** A config-center table: the subscription types for typelist, the catalogue's rows for the others. */
    private JsonObject config(Map<String, String> params) {
        String api = params.getOrDefault("api", "");
        JsonObject table = mCatalogue.getAsJsonObject("config").has(api)
                ? mCatalogue.getAsJsonObject("config").getAsJsonObject(api).deepCopy() : new JsonObject();
        JsonObject list = new JsonObject();
        long time = mCatalogue.get("types_time").getAsLong();
        boolean changed = num(params.get("lastModifyTime")) < time;
        list.addProperty("mode", changed ? "all" : "increment");
        list.addProperty("time", String.valueOf(time));
        list.add("attribute", table.has("attribute") ? table.get("attribute") : new JsonArray());
        list.add("data", changed && table.has("data") ? table.get("data") : new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("error", 0);
        o.add("list", list);
        return o;
    }

    private void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The file, or the part a "Range: bytes=N-" header asks for. */
    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        OutputStream out = ex.getResponseBody();
        out.write(bytes, from, bytes.length - from);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
