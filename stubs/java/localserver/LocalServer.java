/*
 * Stand-in for the app's own backend: a small HTTP server on the JDK's com.sun.net.httpserver.
 * It answers the endpoints the app calls, computing each answer from the request and the data
 * files under stubs/data. Each area of the app registers its endpoints in its own class
 * (see ENDPOINTS). The main port comes from the setting localserver.port (default 8765); the
 * server also listens on the ports that the fixed URLs of the code name (80 and 9998), which the
 * hosts file stubs/hosts maps to this machine.
 */
package localserver;

import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {

    /** What an endpoint does with a request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** The endpoint classes, one an area; each has a static register(LocalServer). */
    private static final String[] ENDPOINTS = {
            "localserver.StartEndpoints", "localserver.TrafficEndpoints", "localserver.RoadGroupEndpoints",
            "localserver.PicturesEndpoints", "localserver.FeeEndpoints", "localserver.OldVersionEndpoints",
            "localserver.ClosureEndpoints"};

    public static final String BASE_PATH = "/app3/backaction/";
    public static final String TEST_PATH = "/roadapp/";

    private static LocalServer running;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private int port;

    /** Starts the server once for this JVM, and points the app's base URLs at it. */
    public static synchronized LocalServer start() {
        if (running == null) {
            LocalServer server = new LocalServer();
            for (String name : ENDPOINTS) {
                try {
                    Class.forName(name).getMethod("register", LocalServer.class).invoke(null, server);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
            server.listen(Integer.parseInt(System.getProperty("localserver.port", "8765")), true);
            server.listen(80, false);
            server.listen(9998, false);
            running = server;
        }
        FormInternetManager.baseUrl = running.url() + BASE_PATH;
        FormInternetManager.testUrl = running.url() + TEST_PATH;
        return running;
    }

    private void listen(int onPort, boolean main) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 50);
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
            if (main) {
                port = server.getAddress().getPort();
            }
        } catch (IOException e) {
            if (main) {
                throw new IllegalStateException("port " + onPort, e);
            }
            System.err.println("localserver: port " + onPort + " not bound: " + e);
        }
    }

    /** http://127.0.0.1:port of the main port. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Registers a handler for an exact path, e.g. BASE_PATH + "getWeather.do". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The file stubs/data/relative (the data folder is the setting localserver.data, default stubs/data). */
    public static File dataFile(String relative) {
        return new File(System.getProperty("localserver.data", "stubs/data"), relative);
    }

    /** The text of stubs/data/relative in UTF-8. */
    public static String data(String relative) throws IOException {
        return new String(Files.readAllBytes(dataFile(relative).toPath()), StandardCharsets.UTF_8);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            reply = handler == null ? Reply.status(404) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request: method, query and form parameters, body, and the address it came to. */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;
        /** http://host:port as the client reached the server; URLs handed out are built on it. */
        public final String address;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            address = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            parse(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        private void parse(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String text) {
            return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply file(String contentType, String relative) throws IOException {
            File file = dataFile(relative);
            return file.isFile() ? bytes(contentType, Files.readAllBytes(file.toPath())) : status(404);
        }

        /** The backend's error object: {"exceptionCode":code,"exception":message}. */
        public static Reply error(String code, String message) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("exceptionCode", code);
            o.addProperty("exception", message);
            return json(o.toString());
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain; charset=UTF-8", new byte[0]);
        }
    }
}
