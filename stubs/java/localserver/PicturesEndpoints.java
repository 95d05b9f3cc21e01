/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 * Stands in for the backend's travel-advice picture (窗视界, XML with the picture in Base64), the
 * live camera pictures by expressway (实时图片) and the two daily jam rankings (拥堵排行).
 * Data: stubs/data/pictures/ (csj.json and its picture, picintime.json with the camera pictures,
 * topjam.json with the latest jam indexes of each road).
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PicturesEndpoints {

    private static final String AREA = "pictures/";
    private static final int TOP = 10;

    public static void register(LocalServer server) {
        // Absolute in url.properties: http://newapp.roads.example/app3/csj_pic.do (port 80).
        server.on("/app3/csj_pic.do", req -> csjPicture());
        server.on(LocalServer.BASE_PATH + "picIntime.do", req -> cameras(req));
        server.on(LocalServer.BASE_PATH + "picIntimeImage.do", req -> cameraPicture(req.param("id")));
        server.on(LocalServer.BASE_PATH + "getTopJamExpr.do", req -> ranking("expr"));
        server.on(LocalServer.BASE_PATH + "getTopJamGrou.do", req -> ranking("grou"));
    }

    /**
     * The advice picture now published: &lt;imageinfo&gt; with exactly the elements of the app's
     * PicVo. No picture published (file missing) gives an empty answer.
     */
    private static LocalServer.Reply csjPicture() throws Exception {
        File meta = LocalServer.dataFile(AREA + "csj.json");
        if (!meta.isFile()) {
            return LocalServer.Reply.text("");
        }
        JSONObject info = new JSONObject(LocalServer.data(AREA + "csj.json"));
        File image = LocalServer.dataFile(AREA + info.getString("image"));
        if (!image.isFile()) {
            return LocalServer.Reply.text("");
        }
        byte[] bytes = Files.readAllBytes(image.toPath());
        String released = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(image.lastModified()));
        String xml = "<imageinfo>"
                + "<info>" + escape(info.getString("info")) + "</info>"
                + "<releasetime>" + released + "</releasetime>"
                + "<traveltime>" + escape(info.getString("traveltime")) + "</traveltime>"
                + "<imagesize>" + bytes.length + "</imagesize>"
                + "<imagedata>" + Base64.getEncoder().encodeToString(bytes) + "</imagedata>"
                + "</imageinfo>";
        return new LocalServer.Reply(200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
    }

    /** POST roadName: the cameras on that expressway, each with its picture URL on this server. */
    private static LocalServer.Reply cameras(LocalServer.Request req) throws Exception {
        JSONObject roads = new JSONObject(LocalServer.data(AREA + "picintime.json"));
        JSONArray list = roads.optJSONArray(String.valueOf(req.param("roadName")));
        JSONArray data = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject camera = list.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("poiName", camera.getString("poiName"));
            item.put("imageUrl", req.address + LocalServer.BASE_PATH + "picIntimeImage.do?id="
                    + URLEncoder.encode(camera.getString("id"), "UTF-8"));
            data.put(item);
        }
        return LocalServer.Reply.json(new JSONObject().put("data", data).toString());
    }

    /** The latest picture of one camera, looked up by its id in picintime.json. */
    private static LocalServer.Reply cameraPicture(String id) throws Exception {
        JSONObject roads = new JSONObject(LocalServer.data(AREA + "picintime.json"));
        for (Iterator<String> it = roads.keys(); it.hasNext(); ) {
            JSONArray list = roads.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(id)) {
                    return LocalServer.Reply.file("image/png", AREA + list.getJSONObject(i).getString("image"));
                }
            }
        }
        return LocalServer.Reply.status(404);
    }

    /**
     * The ten most jammed roads of a kind ("expr" or "grou" in topjam.json), highest current jam
     * index first. The state strip comes from the current index: 1 free (below 4), 2 crowded
     * (below 7), 3 jammed.
     */
    private static LocalServer.Reply ranking(String kind) throws Exception {
        JSONArray roads = new JSONObject(LocalServer.data(AREA + "topjam.json")).getJSONArray(kind);
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < roads.length(); i++) {
            sorted.add(roads.getJSONObject(i));
        }
        sorted.sort((a, b) -> Double.compare(b.optDouble("curJam"), a.optDouble("curJam")));
        JSONArray answer = new JSONArray();
        for (JSONObject road : sorted.subList(0, Math.min(TOP, sorted.size()))) {
            double cur = road.getDouble("curJam");
            JSONObject info = new JSONObject();
            info.put("id", String.valueOf(answer.length() + 1));
            info.put("roadId", road.getString("roadId"));
            info.put("roadName", road.getString("roadName"));
            info.put("curJam", String.format(Locale.ROOT, "%.1f", cur));
            info.put("avgJam", String.format(Locale.ROOT, "%.1f", road.getDouble("avgJam")));
            info.put("trendJam", road.getString("trendJam"));
            info.put("issueState", cur < 4 ? 1 : cur < 7 ? 2 : 3);
            answer.put(info);
        }
        return LocalServer.Reply.json(answer.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
