/*
 * Part of the stand-in backend (see LocalServer): the expressway closures (url_roadClose) and their
 * map pictures. Each closure in stubs/data/closures/roadclose.json recurs on the weekdays it names
 * (1 = Monday .. 7 = Sunday), from its start time on that date to its end time on the next day.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

public class ClosureEndpoints {

    public static void register(LocalServer server) {
        server.on(LocalServer.BASE_PATH + "roadClose.do", ClosureEndpoints::roadClose);
        for (String image : new String[] {"nanbei.png", "yanan.png", "neihuan.png"}) {
            server.on("/app3/closure/" + image, request -> LocalServer.Reply.file("image/png", "closures/" + image));
        }
    }

    /** closeDate=yyyy-MM-dd: the closures of that night, as ExprBlockVo rows. */
    static LocalServer.Reply roadClose(LocalServer.Request request) throws Exception {
        String closeDate = request.param("closeDate");
        if (closeDate == null || closeDate.isEmpty()) {
            return LocalServer.Reply.error("1001", "缺少日期");
        }
        LocalDate date = LocalDate.parse(closeDate.trim());
        JSONArray closures = new JSONArray(LocalServer.data("closures/roadclose.json"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < closures.length(); i++) {
            JSONObject closure = closures.getJSONObject(i);
            JSONArray weekdays = closure.getJSONArray("weekdays");
            for (int d = 0; d < weekdays.length(); d++) {
                if (weekdays.getInt(d) == date.getDayOfWeek().getValue()) {
                    JSONObject row = new JSONObject();
                    row.put("roadName", closure.getString("roadName"));
                    row.put("roadId", closure.getString("roadId"));
                    row.put("closeContent", closure.getString("closeContent"));
                    row.put("closeCm", closure.getString("closeCm"));
                    row.put("imageUrl", request.address + "/app3/closure/" + closure.getString("image"));
                    row.put("closeStartDateDis", date + " " + closure.getString("start"));
                    row.put("closeEndDateDis", date.plusDays(1) + " " + closure.getString("end"));
                    answer.put(row);
                }
            }
        }
        return LocalServer.Reply.json(answer.toString());
    }
}
