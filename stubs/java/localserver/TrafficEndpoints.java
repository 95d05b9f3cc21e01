/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Area 实时路况 (traffic in time): the jam feeds of the city, highway, national-road and Disney
 * maps (versioned: a full answer, the changes since a known version, or nothing new), special
 * issues, the weather and its icons, weather stations, service areas, camera pictures (404 when a
 * camera has none) and the info-board GIFs of yd.roads.example:9998. Data: stubs/data/traffic/,
 * and the map features of stubs/data/gis/Gis_Other.json (camera and board ids).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

public class TrafficEndpoints {

    /** Versions handed out are 10 + the index of the snapshot in effect; 0, 1 or others mean "unknown". */
    private static final int FIRST_VERSION = 10;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static void register(LocalServer server) {
        jamFeed(server, "getCityJam_Expr.do", "Gis_Expr");
        jamFeed(server, "getCityJam_grou.do", "Gis_Grou");
        jamFeed(server, "getHighwayJam_hw.do", "Gis_High");
        jamFeed(server, "getHighwayJam_nati.do", "Gis_Nati");
        jamFeed(server, "getDisneyJam.do", "Gis_Disn");
        server.on(LocalServer.BASE_PATH + "getSpecialIssue.do", req -> LocalServer.Reply.json(specialIssues().toString()));
        server.on(LocalServer.BASE_PATH + "weather.do", req -> LocalServer.Reply.json(weather(req).toString()));
        server.on(LocalServer.BASE_PATH + "weatherstation.do", req -> lookup("stations.json", req.param("stationId"), "气象站不存在", true));
        server.on(LocalServer.BASE_PATH + "getFwqInfo.do", req -> lookup("fwq.json", req.param("areaId"), "服务区不存在", false));
        try {
            for (JsonElement day : JsonParser.parseString(LocalServer.data("traffic/weather.json")).getAsJsonArray()) {
                String icon = day.getAsJsonObject().get("icon").getAsString();
                server.on("/app3/weather/icon/" + icon + ".png", req -> LocalServer.Reply.file("image/png", "traffic/icon/" + icon + ".png"));
            }
            // Camera pictures live at the URL that is the camera's feature id; board GIFs at the
            // fixed host the app names, by board id.
            JsonObject other = JsonParser.parseString(LocalServer.data("gis/Gis_Other.json")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> layer : other.entrySet()) {
                for (JsonElement point : layer.getValue().getAsJsonArray()) {
                    String id = point.getAsJsonObject().get("id").getAsString();
                    if (layer.getKey().startsWith("Sxj_")) {
                        String path = id.substring(id.indexOf('/', "http://".length()));
                        String file = "traffic/camera/" + path.substring(path.lastIndexOf('/') + 1);
                        server.on(path, req -> LocalServer.Reply.file("image/png", file));
                    } else if (layer.getKey().startsWith("Qbb_")) {
                        server.on("/A20_M/" + id + ".gif", req -> boardGif(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void jamFeed(LocalServer server, String action, String layer) {
        server.on(LocalServer.BASE_PATH + action, req -> LocalServer.Reply.json(jam(layer, req.param("version")).toString()));
    }

    /**
     * The feed's snapshots each overlay the statuses of the ones before them, from their "from" time
     * of day on. A client that names the current version gets flag 3 (nothing new), one that names an
     * earlier version of today flag 2 with the roads changed since, anyone else flag 1 and everything.
     */
    static JsonObject jam(String layer, String version) throws IOException {
        JsonArray snapshots = JsonParser.parseString(LocalServer.data("traffic/jam.json")).getAsJsonObject().getAsJsonArray(layer);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int current = 0;
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getAsJsonObject().get("from").getAsString().compareTo(now) <= 0) {
                current = i;
            }
        }
        int known = -1;
        try {
            known = Integer.parseInt(version) - FIRST_VERSION;
        } catch (NumberFormatException | NullPointerException e) {
            // unknown version: full answer
        }
        JsonObject state = state(snapshots, current);
        JsonObject data = new JsonObject();
        String flag;
        if (known == current) {
            flag = "3";
        } else if (known >= 0 && known < current) {
            flag = "2";
            JsonObject before = state(snapshots, known);
            for (Map.Entry<String, JsonElement> road : state.entrySet()) {
                if (!road.getValue().equals(before.get(road.getKey()))) {
                    data.add(road.getKey(), road.getValue());
                }
            }
        } else {
            flag = "1";
            data = state;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", flag);
        reply.addProperty("version", FIRST_VERSION + current);
        reply.add("data", data);
        reply.addProperty("serviceUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        reply.addProperty("dataUpdateTime", today + " " + snapshots.get(current).getAsJsonObject().get("from").getAsString() + ":00");
        return reply;
    }

    private static JsonObject state(JsonArray snapshots, int upTo) {
        JsonObject state = new JsonObject();
        for (int i = 0; i <= upTo; i++) {
            for (Map.Entry<String, JsonElement> road : snapshots.get(i).getAsJsonObject().getAsJsonObject("data").entrySet()) {
                state.add(road.getKey(), road.getValue());
            }
        }
        return state;
    }

    /** The issues whose daily window holds the present time. */
    static JsonArray specialIssues() throws IOException {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonArray list = new JsonArray();
        for (JsonElement e : JsonParser.parseString(LocalServer.data("traffic/special.json")).getAsJsonArray()) {
            JsonObject issue = e.getAsJsonObject();
            String from = issue.get("from").getAsString();
            if (from.compareTo(now) <= 0 && now.compareTo(issue.get("to").getAsString()) < 0) {
                JsonObject item = issue.deepCopy();
                item.remove("from");
                item.remove("to");
                item.addProperty("issueStartTimeDis", today + " " + from);
                item.addProperty("issueTimeDis", today + " " + from);
                item.addProperty("imgUrl", "");
                list.add(item);
            }
        }
        return list;
    }

    /** Today and the next three days, taken in turn from the data's days by day of the year. */
    static JsonObject weather(LocalServer.Request req) throws IOException {
        JsonArray days = JsonParser.parseString(LocalServer.data("traffic/weather.json")).getAsJsonArray();
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        String[] names = {"today", "Sec", "Thr", "Fou"};
        JsonObject reply = new JsonObject();
        for (int k = 0; k < 4; k++) {
            JsonObject day = days.get(cal.get(Calendar.DAY_OF_YEAR) % days.size()).getAsJsonObject();
            String week = WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
            String icon = req.address + "/app3/weather/icon/" + day.get("icon").getAsString() + ".png";
            if (k == 0) {
                reply.addProperty("todayBrief", String.format("%s %s %s 实时：%d℃", week,
                        new SimpleDateFormat("MM月dd日").format(now), day.get("weather").getAsString(), day.get("now").getAsInt()));
                reply.addProperty("todayIcon", icon);
                reply.addProperty("todayPm25", day.get("pm25").getAsString());
                reply.addProperty("todayRay", day.get("ray").getAsString());
                reply.addProperty("todayTemp", day.get("temp").getAsString());
                reply.addProperty("todayWeather", day.get("weather").getAsString());
                reply.addProperty("todayWind", day.get("wind").getAsString());
            } else {
                reply.addProperty("brief" + names[k], week);
                reply.addProperty("icon" + names[k], icon);
                reply.addProperty("temp" + names[k], day.get("temp").getAsString());
                reply.addProperty("weather" + names[k], day.get("weather").getAsString());
            }
            cal.add(Calendar.DATE, 1);
        }
        reply.addProperty("updateTime", String.valueOf(now.getTime()));
        reply.addProperty("updateTimeDis", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        return reply;
    }

    /** The record stored under id, or the backend's error object when there is none. */
    private static LocalServer.Reply lookup(String file, String id, String missing, boolean stamped) throws IOException {
        JsonObject all = JsonParser.parseString(LocalServer.data("traffic/" + file)).getAsJsonObject();
        if (id == null || !all.has(id)) {
            return LocalServer.Reply.error("5000", missing);
        }
        JsonObject record = all.getAsJsonObject(id).deepCopy();
        if (stamped) {
            record.addProperty("updateTimeDis", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        }
        return LocalServer.Reply.json(record.toString());
    }

    /** The board's picture (stubs/data/traffic/qbb/<id>.png) as the GIF the board host serves. */
    private static LocalServer.Reply boardGif(String id) throws IOException {
        File png = LocalServer.dataFile("traffic/qbb/" + id + ".png");
        if (!png.isFile()) {
            return LocalServer.Reply.status(404);
        }
        BufferedImage source = ImageIO.read(png);
        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(source, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "gif", out);
        return LocalServer.Reply.bytes("image/gif", out.toByteArray());
    }
}
