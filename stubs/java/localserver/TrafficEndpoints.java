/*
 * Part of the stand-in backend (see LocalServer): the endpoints of one area of the app.
 */
package localserver;

public class TrafficEndpoints {

    public static void register(LocalServer server) {
    }
}
