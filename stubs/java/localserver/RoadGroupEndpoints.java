/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Road customisation (路况定制): the road groups of a user registered through regist.do
 * (StartEndpoints) (q_roadGroup.do) and the add/modify/delete operations on them (o_roadGroup.do), kept in memory
 * per user; the road groups that may be customised come from stubs/data/roadgroup/groups.json.
 * Road prediction (路况预测, roadsPrediction.do under the test path): the predicted state of each
 * road in 10/20/30 minutes (order_n 1/2/3) from stubs/data/roadgroup/prediction.json.
 */
package localserver;

import static localserver.LocalServer.Reply.error;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoadGroupEndpoints {

    /** At most this many road groups a user. */
    static final int MAX_GROUPS = 3;

    /** The customised road groups of each user, in the order they were added. */
    static final Map<String, List<JsonObject>> GROUPS = new HashMap<String, List<JsonObject>>();
    private static int lastId = 0;

    public static void register(LocalServer server) {
        server.on(LocalServer.BASE_PATH + "q_roadGroup.do", RoadGroupEndpoints::query);
        server.on(LocalServer.BASE_PATH + "o_roadGroup.do", RoadGroupEndpoints::operate);
        server.on(LocalServer.TEST_PATH + "roadsPrediction.do", RoadGroupEndpoints::prediction);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    /** q_roadGroup.do?userName= : the user's groups, with the times also as *Show. */
    static LocalServer.Reply query(LocalServer.Request req) {
        String userName = req.param("userName");
        synchronized (GROUPS) {
            if (empty(userName) || StartEndpoints.user(userName) == null) {
                return error("1000", "用户未签到");
            }
            JsonArray out = new JsonArray();
            for (JsonObject g : groupsOf(userName)) {
                JsonObject o = g.deepCopy();
                o.add("notifyStartTimeShow", g.get("notifyStartTime"));
                o.add("notifyEndTimeShow", g.get("notifyEndTime"));
                out.add(o);
            }
            return LocalServer.Reply.json(out.toString());
        }
    }

    private static List<JsonObject> groupsOf(String userName) {
        List<JsonObject> list = GROUPS.get(userName);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            GROUPS.put(userName, list);
        }
        return list;
    }

    /**
     * o_roadGroup.do (POST userName, data): data is an array of operations applied in order,
     * flag 1 add (the server gives the id), 2 modify and 3 delete (by id). All or none are kept.
     */
    static LocalServer.Reply operate(LocalServer.Request req) throws Exception {
        String userName = req.param("userName");
        Set<String> known = new HashSet<String>();
        for (JsonElement e : JsonParser.parseString(LocalServer.data("roadgroup/groups.json")).getAsJsonArray()) {
            known.add(e.getAsJsonObject().get("roadGroupId").getAsString());
        }
        synchronized (GROUPS) {
            if (empty(userName) || StartEndpoints.user(userName) == null) {
                return error("1000", "用户未签到");
            }
            JsonArray ops;
            try {
                ops = JsonParser.parseString(req.param("data")).getAsJsonArray();
            } catch (RuntimeException e) {
                return error("2000", "数据格式错误");
            }
            List<JsonObject> list = new ArrayList<JsonObject>(groupsOf(userName));
            int nextId = lastId;
            for (JsonElement e : ops) {
                JsonObject op = e.getAsJsonObject();
                String flag = string(op, "flag");
                int id = op.has("id") ? op.get("id").getAsInt() : 0;
                JsonObject found = null;
                for (JsonObject g : list) {
                    boolean same = flag.equals("1") ? g.get("roadGroupId").getAsString().equals(string(op, "roadGroupId"))
                            : g.get("id").getAsInt() == id;
                    if (same) {
                        found = g;
                    }
                }
                if (flag.equals("3")) {
                    if (found == null) {
                        return error("2000", "定制记录不存在");
                    }
                    list.remove(found);
                    continue;
                }
                if (!known.contains(string(op, "roadGroupId")) || !validWeekDays(string(op, "weekDay"))
                        || !validTimes(string(op, "notifyStartTime"), string(op, "notifyEndTime"))) {
                    return error("2000", "定制信息有误");
                }
                if (flag.equals("2") && found == null) {
                    return error("2000", "定制记录不存在");
                } else if (!flag.equals("1") && !flag.equals("2")) {
                    return error("2000", "操作类型有误");
                }
                JsonObject g = new JsonObject();
                // an add of a group already customised replaces that record
                g.addProperty("id", found != null ? found.get("id").getAsInt() : ++nextId);
                g.addProperty("groupType", string(op, "groupType"));
                g.addProperty("roadGroupId", string(op, "roadGroupId"));
                g.addProperty("weekDay", string(op, "weekDay"));
                g.addProperty("flag", "1");
                g.addProperty("notifyStartTime", string(op, "notifyStartTime"));
                g.addProperty("notifyEndTime", string(op, "notifyEndTime"));
                if (found != null) {
                    list.set(list.indexOf(found), g);
                } else if (list.size() >= MAX_GROUPS) {
                    return error("3000", "已经达到定制上限");
                } else {
                    list.add(g);
                }
            }
            lastId = nextId;
            GROUPS.put(userName, list);
            return LocalServer.Reply.json(new Gson().toJson(list));
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** "1,3,5": digits 1..7, comma separated, each once. */
    private static boolean validWeekDays(String weekDay) {
        Set<String> seen = new HashSet<String>();
        for (String d : weekDay.split(",")) {
            if (!d.matches("[1-7]") || !seen.add(d)) {
                return false;
            }
        }
        return true;
    }

    /** "HH:mm" each, the end not before the start. */
    private static boolean validTimes(String start, String end) {
        String hhmm = "([01][0-9]|2[0-3]):[0-5][0-9]";
        return start.matches(hhmm) && end.matches(hhmm) && end.compareTo(start) >= 0;
    }

    /**
     * roadsPrediction.do?order_n=1|2|3: each road's predicted state order_n*10 minutes from now
     * (ROAD_ID, STIME, ORDER_N, ISSUE_STATE, UPDATE_TIME), replacing the map's data (flag 1).
     */
    static LocalServer.Reply prediction(LocalServer.Request req) throws Exception {
        String order = req.param("order_n");
        if (order == null || !order.matches("[123]")) {
            return error("5000", "预测时段有误");
        }
        int n = Integer.parseInt(order);
        // predictions are made every 5 minutes
        long now = System.currentTimeMillis() / 300000L * 300000L;
        String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
        String stime = new SimpleDateFormat("HH:mm").format(new Date(now + n * 600000L));
        JsonArray data = new JsonArray();
        for (JsonElement e : JsonParser.parseString(LocalServer.data("roadgroup/prediction.json")).getAsJsonArray()) {
            JsonObject road = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("ROAD_ID", road.get("ROAD_ID").getAsString());
            item.addProperty("STIME", stime);
            item.addProperty("ORDER_N", n);
            item.addProperty("ISSUE_STATE", road.getAsJsonArray("ISSUE_STATE").get(n - 1).getAsInt());
            item.addProperty("UPDATE_TIME", updateTime);
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("flag", "1");
        o.addProperty("version", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(now)) + n);
        o.add("data", data);
        o.addProperty("serviceUpdateTime", updateTime);
        return LocalServer.Reply.json(o.toString());
    }
}
