/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Stands in for the older app's backend, the actions that the root-package MyHttpHelper posts
 * to http://m.service.example/mobileApp/<action> (form posts signed with param.l/t/mac), and the
 * pictures whose URLs those answers hand out. Data: stubs/data/old/.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class OldVersionEndpoints {

    static final String PATH = "/mobileApp/";
    private static final String USER = "YOUR_USER_NAME";
    private static final String PASSWORD = "YOUR_PASSWORD";
    private static final int PAGE_SIZE = 2;

    public static void register(LocalServer server) {
        for (String picture : new String[]{"gsl", "gsm", "ksl", "ksm", "close_map", "cam1", "cam2", "cam3"}) {
            server.on(PATH + "pic/" + picture + ".png", req -> LocalServer.Reply.file("image/png", "old/" + picture + ".png"));
        }
        action(server, "queryEmergencies_queryList", req -> list("roads.json"));
        action(server, "queryTollsSH_queryList", req -> list("stations.json"));
        action(server, "queryTollsSH.action", OldVersionEndpoints::tolls);
        action(server, "queryRealTraffic", OldVersionEndpoints::realTraffic);
        action(server, "queryMessage.action", req -> page(req, array("messages.json")));
        action(server, "queryEmergencies.action", OldVersionEndpoints::emergencies);
        action(server, "queryGJFL.action", OldVersionEndpoints::closures);
        action(server, "queryJtsk", OldVersionEndpoints::cameras);
        action(server, "queryYjsg.action", OldVersionEndpoints::yjsg);
        action(server, "queryQueueInfo.action", OldVersionEndpoints::queue);
    }

    /** Registers an action that answers JSON, after checking the request's signature. */
    private static void action(LocalServer server, String name, LocalServer.Handler handler) {
        server.on(PATH + name, req -> {
            if (!signed(req)) {
                return LocalServer.Reply.json(error("校验失败").toString());
            }
            return handler.handle(req);
        });
    }

    /** param.mac = md5(param.t + md5(md5(password) + "{" + user + "}")), param.l = user. */
    private static boolean signed(LocalServer.Request req) throws Exception {
        String t = req.param("param.t");
        return USER.equals(req.param("param.l")) && t != null
                && md5(t + md5(md5(PASSWORD) + "{" + USER + "}")).equalsIgnoreCase(req.param("param.mac"));
    }

    private static LocalServer.Reply list(String file) throws Exception {
        return ok(new JSONObject().put("queryList", array(file)));
    }

    /** The path length is the mileage difference on one road, or the sum of both mileages (via the city end) across roads. */
    private static LocalServer.Reply tolls(LocalServer.Request req) throws Exception {
        JSONObject entry = station(req.param("param.enterSegmentId"));
        JSONObject exit = station(req.param("param.exitSegmentId"));
        if (entry == null || exit == null || entry.getString("id").equals(exit.getString("id"))) {
            return json(error("请选择不同的入口和出口收费站"));
        }
        double a = entry.getDouble("station");
        double b = exit.getDouble("station");
        double len = entry.getString("roadName").equals(exit.getString("roadName")) ? Math.abs(a - b) : a + b;
        JSONObject tolls = new JSONObject(LocalServer.data("old/tolls.json"));
        JSONObject perKm = tolls.getJSONObject("perKm");
        JSONArray rows = new JSONArray();
        for (Iterator<String> classes = perKm.keys(); classes.hasNext(); ) {
            String vehicleClass = classes.next();
            long fee = Math.max(tolls.getInt("minFee"), Math.round(len * perKm.getDouble(vehicleClass)));
            rows.put(new JSONObject().put("vehicleClass", vehicleClass).put("fee", fee).put("pathLen", Math.round(len)));
        }
        return ok(new JSONObject().put("tollsSH", rows));
    }

    private static JSONObject station(String id) throws Exception {
        JSONArray stations = array("stations.json");
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("id").equals(id)) {
                return stations.getJSONObject(i);
            }
        }
        return null;
    }

    /** The pictures with the time of the last update (they are redrawn every few minutes). */
    private static LocalServer.Reply realTraffic(LocalServer.Request req) throws Exception {
        JSONObject pictures = new JSONObject(LocalServer.data("old/realtraffic.json"));
        long every = pictures.getInt("everyMinutes") * 60000L;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() / every * every));
        JSONObject response = new JSONObject();
        for (String key : new String[]{"GSL", "GSM", "KSL", "KSM"}) {
            response.put(key, picture(req, pictures.getString(key))).put(key + "_TIME", time);
        }
        return ok(response);
    }

    /** Road blocks of one road (param.roadNumber) and one day (param.addTime), if given. */
    private static LocalServer.Reply emergencies(LocalServer.Request req) throws Exception {
        JSONArray all = array("emergencies.json");
        JSONArray rows = new JSONArray();
        String road = req.param("param.roadNumber");
        String day = req.param("param.addTime");
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            String date = day(-e.getInt("daysAgo"));
            if ((road == null || road.equals(e.getString("road_number"))) && (day == null || day.equals(date))) {
                String planDate = e.getString("planTime").compareTo(e.getString("time")) < 0 ? day(1 - e.getInt("daysAgo")) : date;
                rows.put(new JSONObject().put("road_name", e.getString("road_name")).put("stoptype", e.getString("stoptype"))
                        .put("detection_time", date + "T" + e.getString("time")).put("position", e.getString("position"))
                        .put("plan_time", planDate + "T" + e.getString("planTime")));
            }
        }
        return rows.length() == 0 ? json(error("没有阻断信息")) : page(req, rows);
    }

    /** The closures of one night (param.fldataStr), by its day of the week (1 = Monday). */
    private static LocalServer.Reply closures(LocalServer.Request req) throws Exception {
        String date = req.param("param.fldataStr");
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        JSONObject data = new JSONObject(LocalServer.data("old/closures.json"));
        JSONArray all = data.getJSONArray("closures");
        JSONArray contents = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONArray weekdays = all.getJSONObject(i).getJSONArray("weekdays");
            for (int j = 0; j < weekdays.length(); j++) {
                if (weekdays.getInt(j) == weekday) {
                    contents.put(all.getJSONObject(i).getString("content"));
                }
            }
        }
        if (contents.length() == 0) {
            return json(error("没有封路信息"));
        }
        return ok(new JSONObject().put("closeContents", contents).put("closeDate", date)
                .put("url", picture(req, data.getString("map"))));
    }

    /** Camera snapshots along one road (param.roadName). */
    private static LocalServer.Reply cameras(LocalServer.Request req) throws Exception {
        JSONArray all = array("cameras.json");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject cam = all.getJSONObject(i);
            if (cam.getString("roadName").equals(req.param("param.roadName"))) {
                rows.put(new JSONObject().put("poi_name", cam.getString("poi_name"))
                        .put("resource_content", picture(req, cam.getString("picture"))));
            }
        }
        return rows.length() == 0 ? json(error("该道路暂无快照")) : ok(new JSONObject().put("jtsks", rows));
    }

    /** Night works filings, filtered by a part of the apply number (param.applyNo) if given. */
    private static LocalServer.Reply yjsg(LocalServer.Request req) throws Exception {
        JSONArray all = array("yjsg.json");
        String applyNo = req.param("param.applyNo");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (applyNo == null || row.optString("proNo").contains(applyNo)) {
                rows.put(row);
            }
        }
        return page(req, rows);
    }

    /** Queue lengths at one toll station (param.ss_id), measured a few minutes ago. */
    private static LocalServer.Reply queue(LocalServer.Request req) throws Exception {
        JSONArray all = array("queue.json");
        JSONArray rows = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            if (q.getString("ss_id").equals(req.param("param.ss_id"))) {
                rows.put(new JSONObject().put("rt_name", q.getString("rt_name")).put("fint_cfmlength", q.getString("fint_cfmlength"))
                        .put("fdt_time", format.format(new Date(System.currentTimeMillis() - q.getInt("minutesAgo") * 60000L))));
            }
        }
        return ok(new JSONObject().put("queue", rows));
    }

    /** Page pagination.pageIndex of the rows; the last page names itself as the next one. */
    private static LocalServer.Reply page(LocalServer.Request req, JSONArray rows) throws Exception {
        int pages = Math.max(1, (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, Integer.parseInt(req.params.getOrDefault("pagination.pageIndex", "1"))), pages);
        JSONArray part = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.length(), page * PAGE_SIZE); i++) {
            part.put(rows.get(i));
        }
        return ok(new JSONObject().put("page", page).put("nextPageIndex", Math.min(page + 1, pages)).put("rows", part));
    }

    private static JSONArray array(String file) throws Exception {
        return new JSONArray(LocalServer.data("old/" + file));
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static String picture(LocalServer.Request req, String file) {
        return req.address + PATH + "pic/" + file;
    }

    private static JSONObject error(String text) throws Exception {
        return new JSONObject().put("errorinfo", text);
    }

    private static LocalServer.Reply ok(JSONObject response) throws Exception {
        return json(new JSONObject().put("errorinfo", "").put("response", response));
    }

    private static LocalServer.Reply json(JSONObject answer) {
        return LocalServer.Reply.json(answer.toString());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
