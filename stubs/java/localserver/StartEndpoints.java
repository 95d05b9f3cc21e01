/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Start area: app update check and apk, GIS versions / zip / json files, highway and toll-gate
 * lists, road info, push messages (paged per push channel, deletable), travel tips and user
 * registration. Data: stubs/data/start/ and the GIS layer files in stubs/data/gis/.
 */
package localserver;

import static localserver.LocalServer.Reply.error;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartEndpoints {

    /** Push messages a page of url_messagepush. */
    static final int MESSAGE_PAGE_SIZE = 5;

    /** Each push channel's inbox (newest first), filled from messages.json on its first request. */
    private static final Map<String, List<JsonObject>> INBOXES = new ConcurrentHashMap<String, List<JsonObject>>();
    /** Registered users by userName, with the parameters of their url_regist. */
    private static final Map<String, Map<String, String>> USERS = new ConcurrentHashMap<String, Map<String, String>>();

    public static void register(LocalServer server) {
        String base = LocalServer.BASE_PATH;
        server.on(base + "new_update.do", StartEndpoints::newUpdate);
        server.on(base + "download/shanghailuzheng.apk", StartEndpoints::apk);
        server.on(base + "getGisJson_all.do", StartEndpoints::gisAll);
        server.on(base + "getGisJson.do", StartEndpoints::gisJson);
        server.on(base + "gis/gis.zip", req -> LocalServer.Reply.bytes("application/zip", zipGis()));
        for (String type : gisTypes()) {
            server.on(base + "gis/" + type + ".json", req -> LocalServer.Reply.file("application/json; charset=UTF-8", "gis/" + type + ".json"));
        }
        server.on(base + "getHighwayList.do", req -> versioned(req, "start/highways.json", "data"));
        server.on(base + "getSegmentList.do", req -> versioned(req, "start/segments.json", "segmentData"));
        server.on(base + "road_info.do", StartEndpoints::roadInfo);
        server.on(base + "messagepush.do", StartEndpoints::messagePush);
        server.on(base + "messagedelete.do", StartEndpoints::messageDelete);
        server.on(base + "msgdeleteAll.do", StartEndpoints::messageDeleteAll);
        server.on(base + "gonotify.do", StartEndpoints::travelTips);
        server.on(base + "tip.do", StartEndpoints::travelTipPage);
        server.on(base + "regist.do", StartEndpoints::regist);
    }

    /** The user registered under userName (its url_regist parameters), or null. */
    public static Map<String, String> user(String userName) {
        return userName == null ? null : USERS.get(userName);
    }

    private static JsonElement read(String relative) throws Exception {
        return JsonParser.parseString(LocalServer.data(relative));
    }

    // ---- update ----

    /** ?appType=1&versionNo=n: an error object when n is current, else the newer VersionVo. */
    private static LocalServer.Reply newUpdate(LocalServer.Request req) throws Exception {
        JsonObject v = read("start/version.json").getAsJsonObject();
        int asked;
        try {
            asked = Integer.parseInt(req.param("versionNo"));
        } catch (NumberFormatException e) {
            return error("1001", "版本号错误");
        }
        if (asked >= v.get("versionNo").getAsInt()) {
            return error("0000", "当前已是最新版本");
        }
        JsonObject vo = new JsonObject();
        vo.add("appVersion", v.get("appVersion"));
        vo.add("appFlag", v.get("appFlag"));
        vo.add("appMin", v.get("appMin"));
        vo.addProperty("appUrl", req.address + LocalServer.BASE_PATH + "download/" + v.get("apk").getAsString());
        vo.add("appDesc", v.get("appDesc"));
        vo.add("versionNo", v.get("versionNo"));
        return LocalServer.Reply.json(vo.toString());
    }

    /** The new version's package: a zip carrying its version description. */
    private static LocalServer.Reply apk(LocalServer.Request req) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.json"));
            zip.write(LocalServer.data("start/version.json").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return LocalServer.Reply.bytes("application/vnd.android.package-archive", out.toByteArray());
    }

    // ---- GIS ----

    private static List<String> gisTypes() {
        List<String> types = new ArrayList<String>();
        try {
            for (Map.Entry<String, JsonElement> e : read("start/gis_versions.json").getAsJsonObject().entrySet()) {
                if (e.getKey().startsWith("Gis_")) {
                    types.add(e.getKey());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return types;
    }

    /** Every type's version plus the url of the zip of all layer files. */
    private static LocalServer.Reply gisAll(LocalServer.Request req) throws Exception {
        JsonObject o = read("start/gis_versions.json").getAsJsonObject();
        o.addProperty("url", req.address + LocalServer.BASE_PATH + "gis/gis.zip");
        return LocalServer.Reply.json(o.toString());
    }

    /** ?type=&version=: the current version, and the json url when the client's version differs. */
    private static LocalServer.Reply gisJson(LocalServer.Request req) throws Exception {
        String type = req.param("type");
        JsonElement current = type == null ? null : read("start/gis_versions.json").getAsJsonObject().get(type);
        if (current == null || !type.startsWith("Gis_")) {
            return error("1003", "没有该类型的GIS数据");
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("type", type);
        vo.addProperty("version", current.getAsString());
        if (!current.getAsString().equals(req.param("version"))) {
            vo.addProperty("url", req.address + LocalServer.BASE_PATH + "gis/" + type + ".json");
        }
        return LocalServer.Reply.json(vo.toString());
    }

    /** The layer files of stubs/data/gis/, zipped at the top level. */
    static byte[] zipGis() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String type : gisTypes()) {
                File file = LocalServer.dataFile("gis/" + type + ".json");
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    // ---- highways, toll gates, road info ----

    /** ?version=n: the list under key when n is not the current version (an empty list when it is). */
    private static LocalServer.Reply versioned(LocalServer.Request req, String file, String key) throws Exception {
        JsonObject o = read(file).getAsJsonObject();
        if (o.get("version").getAsString().equals(req.param("version"))) {
            o.add(key, new JsonArray());
        }
        return LocalServer.Reply.json(o.toString());
    }

    /** The roads by level and name: the elevated roads of road_info.json (高架) plus the highways (高速). */
    private static LocalServer.Reply roadInfo(LocalServer.Request req) throws Exception {
        JsonArray data = new JsonArray();
        for (JsonElement e : read("start/road_info.json").getAsJsonArray()) {
            data.add(e);
        }
        for (JsonElement e : read("start/highways.json").getAsJsonObject().getAsJsonArray("data")) {
            JsonObject hw = new JsonObject();
            hw.addProperty("roadLevel", "高速");
            hw.add("roadName", e.getAsJsonObject().get("name"));
            data.add(hw);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return LocalServer.Reply.json(o.toString());
    }

    // ---- push messages ----

    private static List<JsonObject> inbox(String channel) throws Exception {
        List<JsonObject> box = INBOXES.get(channel);
        if (box == null) {
            box = new ArrayList<JsonObject>();
            for (JsonElement e : read("start/messages.json").getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                m.addProperty("pushChannelId", channel);
                box.add(m);
            }
            box.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            INBOXES.put(channel, box);
        }
        return box;
    }

    /** ?pushChannelId=&currentPage=p: page p (from 1) of the channel's messages, newest first. */
    private static LocalServer.Reply messagePush(LocalServer.Request req) throws Exception {
        String channel = req.param("pushChannelId");
        if (channel == null || channel.isEmpty() || "null".equals(channel)) {
            return error("1004", "缺少推送通道号");
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(req.param("currentPage")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<JsonObject> box = inbox(channel);
        JsonArray rows = new JsonArray();
        synchronized (box) {
            for (int i = (page - 1) * MESSAGE_PAGE_SIZE; i < Math.min(box.size(), page * MESSAGE_PAGE_SIZE); i++) {
                rows.add(box.get(i));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("pages", (box.size() + MESSAGE_PAGE_SIZE - 1) / MESSAGE_PAGE_SIZE);
        data.add("rows", rows);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return LocalServer.Reply.json(o.toString());
    }

    /** ?pushIds=4,7,9: deletes those messages wherever they are. */
    private static LocalServer.Reply messageDelete(LocalServer.Request req) {
        String ids = req.param("pushIds");
        if (ids == null || ids.trim().isEmpty()) {
            return error("1005", "缺少要删除的消息");
        }
        List<String> wanted = Arrays.asList(ids.split(","));
        int removed = 0;
        for (List<JsonObject> box : INBOXES.values()) {
            synchronized (box) {
                int before = box.size();
                box.removeIf(m -> wanted.contains(m.get("id").getAsString()));
                removed += before - box.size();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("root", removed > 0 ? "删除成功" : "消息不存在");
        return LocalServer.Reply.json(o.toString());
    }

    /** ?pushChannelId=: empties the channel's inbox. */
    private static LocalServer.Reply messageDeleteAll(LocalServer.Request req) throws Exception {
        String channel = req.param("pushChannelId");
        if (channel == null || channel.isEmpty() || "null".equals(channel)) {
            return error("1004", "缺少推送通道号");
        }
        List<JsonObject> box = inbox(channel);
        synchronized (box) {
            box.clear();
        }
        JsonObject o = new JsonObject();
        o.addProperty("root", "收件箱已清空");
        return LocalServer.Reply.json(o.toString());
    }

    // ---- travel tips ----

    /** The tips not yet ended today; a tip with a detail page gets its url on the server. */
    private static LocalServer.Reply travelTips(LocalServer.Request req) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonArray tips = read("start/travel_tips.json").getAsJsonArray();
        JsonArray data = new JsonArray();
        for (int i = 0; i < tips.size(); i++) {
            JsonObject tip = tips.get(i).getAsJsonObject();
            if (tip.get("endTimeDis").getAsString().compareTo(today) < 0) {
                continue;
            }
            JsonObject t = tip.deepCopy();
            boolean detail = t.has("detail") && t.remove("detail").getAsBoolean();
            t.addProperty("url", detail ? req.address + LocalServer.BASE_PATH + "tip.do?id=" + i : "");
            data.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return LocalServer.Reply.json(o.toString());
    }

    /** ?id=i: the detail page of tip i. */
    private static LocalServer.Reply travelTipPage(LocalServer.Request req) throws Exception {
        JsonArray tips = read("start/travel_tips.json").getAsJsonArray();
        int id;
        try {
            id = Integer.parseInt(req.param("id"));
        } catch (NumberFormatException e) {
            return LocalServer.Reply.status(404);
        }
        if (id < 0 || id >= tips.size()) {
            return LocalServer.Reply.status(404);
        }
        JsonObject tip = tips.get(id).getAsJsonObject();
        String html = "<html><head><meta charset=\"UTF-8\"><title>" + tip.get("title").getAsString()
                + "</title></head><body><h3>" + tip.get("title").getAsString() + "</h3><p>"
                + tip.get("startTimeDis").getAsString() + "~" + tip.get("endTimeDis").getAsString() + "</p><p>"
                + tip.get("content").getAsString() + "</p></body></html>";
        return new LocalServer.Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- users ----

    /** ?userName=&pushChannelId=&deviceId=&deviceType=&appVersion=&position=: stores the user. */
    private static LocalServer.Reply regist(LocalServer.Request req) {
        String userName = req.param("userName");
        String channel = req.param("pushChannelId");
        if (userName == null || userName.isEmpty() || "null".equals(userName)
                || channel == null || channel.isEmpty() || "null".equals(channel)) {
            return error("1006", "注册信息不完整");
        }
        Map<String, String> user = new LinkedHashMap<String, String>(req.params);
        boolean known = USERS.containsKey(userName);
        USERS.put(userName, user);
        JsonObject o = new Gson().toJsonTree(user).getAsJsonObject();
        o.addProperty("root", known ? "用户信息已更新" : "注册成功");
        return LocalServer.Reply.json(o.toString());
    }
}
