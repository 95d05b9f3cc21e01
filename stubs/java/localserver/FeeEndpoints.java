/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Stands in for the app's backend of 费用查询 (fee between two toll gates), 意见建议 (SMS check
 * codes, picture upload, suggestions) and 夜间施工备案 / 封道信息 (paged lists).
 * Data: stubs/data/fee/gates.json (gates by id with their distance from the junction where the
 * highways meet, and the per-km rate of each vehicle class), yjsg.json, roadblock.json.
 * Check codes, pictures and suggestions are kept in memory; a sent SMS is only recorded.
 */
package localserver;

import static localserver.LocalServer.Reply.error;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FeeEndpoints {

    /** A suggestion as the server stored it: its form fields and the pictures it names. */
    public static class StoredSuggestion {
        public final Map<String, String> fields;
        public final List<byte[]> pictures;

        StoredSuggestion(Map<String, String> fields, List<byte[]> pictures) {
            this.fields = fields;
            this.pictures = pictures;
        }
    }

    /** The SMS texts "sent", by phone number (the last one wins). */
    public static final Map<String, String> SMS = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Suggestions accepted, in order. */
    public static final List<StoredSuggestion> SUGGESTIONS = Collections.synchronizedList(new ArrayList<StoredSuggestion>());

    private static final Map<Integer, String[]> CODES = Collections.synchronizedMap(new LinkedHashMap<Integer, String[]>());
    private static final Map<Long, byte[]> PICTURES = Collections.synchronizedMap(new LinkedHashMap<Long, byte[]>());
    private static final AtomicInteger CODE_IDS = new AtomicInteger(100);
    private static final AtomicInteger PIC_IDS = new AtomicInteger(500);
    private static final Random RANDOM = new Random();

    public static void register(LocalServer server) {
        String base = LocalServer.BASE_PATH;
        server.on(base + "getHighwayFee.do", FeeEndpoints::highwayFee);
        server.on(base + "getauthcode.do", FeeEndpoints::authCode);
        server.on(base + "post_image.do", FeeEndpoints::postImage);
        server.on(base + "reportsuggestion.do", FeeEndpoints::reportSuggestion);
        server.on(base + "yjsg.do", req -> {
            // With applyNo, only the filings whose number holds it.
            JsonObject all = JsonParser.parseString(LocalServer.data("fee/yjsg.json")).getAsJsonObject();
            String applyNo = req.param("applyNo");
            JsonArray rows = new JsonArray();
            for (JsonElement row : all.getAsJsonArray("rows")) {
                JsonElement no = row.getAsJsonObject().get("proNo");
                if (applyNo == null || !no.isJsonNull() && no.getAsString().contains(applyNo)) {
                    rows.add(row);
                }
            }
            all.add("rows", rows);
            JsonObject data = page(all.toString(), req.param("currentPage"));
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return LocalServer.Reply.json(reply.toString());
        });
        server.on(base + "roadBlock.do", req -> {
            // With date (yyyy-M-d), only the notices detected that day and those without a time;
            // with roadId, only that highway's.
            JsonObject all = JsonParser.parseString(LocalServer.data("fee/roadblock.json")).getAsJsonObject();
            String date = req.param("date");
            String roadId = req.param("roadId");
            JsonArray rows = new JsonArray();
            for (JsonElement row : all.getAsJsonArray("rows")) {
                JsonObject r = row.getAsJsonObject();
                if ((date == null || !r.has("detectionTimeDis") || LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("u-M-d"))
                        .equals(LocalDate.parse(r.get("detectionTimeDis").getAsString().substring(0, 10))))
                        && (roadId == null || r.has("roadId") && r.get("roadId").getAsString().equals(roadId))) {
                    rows.add(row);
                }
            }
            all.add("rows", rows);
            return LocalServer.Reply.json(page(all.toString(), req.param("currentPage")).toString());
        });
    }

    /** Fee between two gates: path length over the highways, and rate x km for each vehicle class. */
    static LocalServer.Reply highwayFee(LocalServer.Request req) throws Exception {
        JsonObject table = JsonParser.parseString(LocalServer.data("fee/gates.json")).getAsJsonObject();
        JsonObject en = gate(table, req.param("ensegmentid"));
        JsonObject ex = gate(table, req.param("exsegmentid"));
        if (en == null || ex == null) {
            return error("1001", "收费站不存在");
        }
        double enKm = en.get("km").getAsDouble();
        double exKm = ex.get("km").getAsDouble();
        // On one highway the path runs between the two gates; otherwise through the junction.
        double km = en.get("roadId").getAsString().equals(ex.get("roadId").getAsString())
                ? Math.abs(enKm - exKm) : enKm + exKm;
        if (km == 0) {
            return error("1002", "入口与出口相同");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("minPathLen", String.valueOf(Math.round(km * 1000)));
        for (Map.Entry<String, JsonElement> rate : table.getAsJsonObject("rates").entrySet()) {
            reply.addProperty(rate.getKey(), String.valueOf(Math.max(1, Math.round(km * rate.getValue().getAsDouble()))));
        }
        return LocalServer.Reply.json(reply.toString());
    }

    private static JsonObject gate(JsonObject table, String id) {
        JsonElement g = id == null ? null : table.getAsJsonObject("gates").get(id);
        return g == null ? null : g.getAsJsonObject();
    }

    /** Issues a six-digit code for a phone number and "sends" it. */
    static LocalServer.Reply authCode(LocalServer.Request req) {
        String phone = req.param("phoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error("2001", "手机号码无效");
        }
        int id = CODE_IDS.incrementAndGet();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(id, new String[]{phone, code});
        SMS.put(phone, "您的验证码是" + code);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("validSeconds", 300);
        return LocalServer.Reply.json(reply.toString());
    }

    /** Keeps the JPEG of a multipart upload and answers its picId. */
    static LocalServer.Reply postImage(LocalServer.Request req) {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(req.method) || b < 0) {
            return error("3001", "上传格式错误");
        }
        byte[] picture = filePart(req.body, ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1));
        if (picture == null || picture.length < 2 || (picture[0] & 0xff) != 0xFF || (picture[1] & 0xff) != 0xD8) {
            return error("3002", "不是JPEG图片");
        }
        long id = PIC_IDS.incrementAndGet();
        PICTURES.put(id, picture);
        return LocalServer.Reply.json("{\"picId\":" + id + "}");
    }

    /** The content of the first part that carries a filename. */
    private static byte[] filePart(byte[] body, byte[] boundary) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (headEnd < 0) {
                return null;
            }
            int next = indexOf(body, boundary, headEnd);
            if (next < 0) {
                return null;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                byte[] part = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Checks the code issued for the phone, the required fields and the picture ids; stores the suggestion. */
    static LocalServer.Reply reportSuggestion(LocalServer.Request req) {
        if (!"POST".equals(req.method)) {
            return error("4001", "请求方式错误");
        }
        for (String key : new String[]{"name", "phoneNumber", "email", "title", "content"}) {
            String value = req.param(key);
            if (value == null || value.trim().isEmpty()) {
                return error("4002", "缺少必填项：" + key);
            }
        }
        String[] issued;
        try {
            issued = CODES.get(Integer.valueOf(req.param("secCodeId")));
        } catch (NumberFormatException e) {
            issued = null;
        }
        if (issued == null || !issued[0].equals(req.param("phoneNumber")) || !issued[1].equals(req.param("secCode"))) {
            return error("4003", "验证码错误");
        }
        List<byte[]> pictures = new ArrayList<byte[]>();
        JsonArray ids;
        try {
            ids = JsonParser.parseString(req.param("picIds") == null ? "[]" : req.param("picIds")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error("4004", "图片编号错误");
        }
        for (JsonElement id : ids) {
            byte[] picture = PICTURES.get(id.getAsLong());
            if (picture == null) {
                return error("4004", "图片不存在：" + id);
            }
            pictures.add(picture);
        }
        CODES.remove(Integer.valueOf(req.param("secCodeId")));
        SUGGESTIONS.add(new StoredSuggestion(new LinkedHashMap<String, String>(req.params), pictures));
        return LocalServer.Reply.json("{}");
    }

    /** Page currentPage (from 1; lower counts as 1) of the rows of a data file, 10 a page. */
    static JsonObject page(String json, String currentPage) {
        JsonArray rows = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("rows");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(currentPage));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int pages = (rows.size() + 9) / 10;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) {
            slice.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pages", pages);
        o.addProperty("page", page);
        o.add("rows", slice);
        return o;
    }
}
