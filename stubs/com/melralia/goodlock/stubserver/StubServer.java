/*
 * Stands in for the app's own API server (members, store, payments, my wallpapers, versions, air
 * quality and forecasts) and for the three public bus information APIs (Seoul ws.bus.go.kr,
 * Gyeonggi and Incheon on apis.data.go.kr), neither of which can be reached here.
 *
 * A plain HTTP server on com.sun.net.httpserver, started in-process on a free localhost port. It
 * answers from the data files in stubs/stubserver-data and from what the app sends; members,
 * payments and member wallpapers are kept in memory while it runs. start() points the app at it
 * through the settings read by net/NetworkConstants (System properties goodlock.server.url and
 * goodlock.bus.url); stop() clears them.
 *
 *   <base>/goodlock/api/..., /dust/..., /forecast/...   the app's API   (AppApi, AirApi)
 *   <base>/goodlock/upload/...                          catalogue images (files under the data dir)
 *   <base>/bus/ws.bus.go.kr/..., /bus/apis.data.go.kr/...  bus APIs     (BusApi)
 */
package com.melralia.goodlock.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melralia.goodlock.net.NetworkConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Folder of the data files; default stubs/stubserver-data under the working directory. */
    public static final String DATA_DIR_PROPERTY = "goodlock.stubserver.data";

    private static final String APP_ROOT = "/goodlock";
    private static final String BUS_ROOT = "/bus";

    private static StubServer sInstance;

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private File mDataDir;
    private AppApi mAppApi;
    private AirApi mAirApi;
    private BusApi mBusApi;

    public static synchronized StubServer getInstance() {
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        return sInstance;
    }

    /**
     * Starts the server on a free port of 127.0.0.1 with the data files of
     * {@link #DATA_DIR_PROPERTY} (or stubs/stubserver-data) and points the app at it. Returns the
     * app's base URL (what NetworkConstants.getServerUrl() then returns). A running server is
     * returned as it is.
     */
    public synchronized String start() {
        String dir = System.getProperty(DATA_DIR_PROPERTY);
        return start(new File(dir != null && !dir.isEmpty() ? dir : "stubs/stubserver-data"));
    }

    public synchronized String start(File dataDir) {
        if (mServer != null) {
            return getBaseUrl();
        }
        try {
            mDataDir = dataDir;
            Gson gson = new Gson();
            mAppApi = new AppApi(readJson(gson, "catalogue.json"), dataDir);
            mAirApi = new AirApi(readJson(gson, "weather.json"));
            mBusApi = new BusApi(readJson(gson, "bus.json"));

            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            mExecutor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            mServer.setExecutor(mExecutor);
            mServer.createContext("/", this::handle);
            mServer.start();
        } catch (IOException e) {
            mServer = null;
            throw new IllegalStateException("Stub server did not start: " + e, e);
        }
        System.setProperty(NetworkConstants.SERVER_URL_PROPERTY, getBaseUrl());
        System.setProperty(NetworkConstants.BUS_URL_PROPERTY, getBusUrl());
        return getBaseUrl();
    }

    /** Stops the server, forgets what it kept in memory and clears the settings it set. */
    public synchronized void stop() {
        if (mServer == null) {
            return;
        }
        if (getBaseUrl().equals(System.getProperty(NetworkConstants.SERVER_URL_PROPERTY))) {
            System.clearProperty(NetworkConstants.SERVER_URL_PROPERTY);
        }
        if (getBusUrl().equals(System.getProperty(NetworkConstants.BUS_URL_PROPERTY))) {
            System.clearProperty(NetworkConstants.BUS_URL_PROPERTY);
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
        mServer = null;
        mAppApi = null;
        mAirApi = null;
        mBusApi = null;
    }

    public boolean isRunning() {
        return mServer != null;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:40123/goodlock */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + APP_ROOT;
    }

    /** e.g. http://127.0.0.1:40123/bus */
    public String getBusUrl() {
        return "http://127.0.0.1:" + getPort() + BUS_ROOT;
    }

    private JsonObject readJson(Gson gson, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(mDataDir, name).toPath());
        return gson.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            if (call.path.startsWith(APP_ROOT + "/upload/")) {
                serveFile(exchange, call.path.substring(APP_ROOT.length()));
            } else if (call.path.startsWith(APP_ROOT + "/")) {
                call.path = call.path.substring(APP_ROOT.length());
                JsonObject reply;
                try {
                    reply = call.path.startsWith("/dust/") || call.path.startsWith("/forecast/")
                            ? mAirApi.handle(call) : mAppApi.handle(call);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = result("1000", "Server error", null);
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (call.path.startsWith(BUS_ROOT + "/")) {
                call.path = call.path.substring(BUS_ROOT.length());
                String xml = mBusApi.handle(call);
                if (xml == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        // a sized thumbnail ("a.png.thumb_300") is answered with the image itself
        path = path.replaceFirst("\\.thumb_\\d+$", "");
        File file = new File(mDataDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app's reply format: {"ResultCode":..,"ResultMsg":..,"data":{..}}. */
    static JsonObject result(String code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResultCode", code);
        reply.addProperty("ResultMsg", msg);
        reply.add("data", data != null ? data : new JsonObject());
        return reply;
    }

    static JsonObject ok(JsonObject data) {
        return result("0", "success", data);
    }

    /** One request: method, path (under the root), decoded query, token header and body. */
    static class Call {
        final String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final String token;
        final String body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            token = exchange.getRequestHeaders().getFirst("token");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                body = buffer.toString(StandardCharsets.UTF_8.name());
            }
        }

        String param(String key) {
            String value = query.get(key);
            return value != null ? value.trim() : null;
        }

        long longParam(String key, long defaultValue) {
            try {
                return Long.parseLong(param(key));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        /** The JSON body as an object, or an empty object when there is none. */
        JsonObject json() {
            if (body == null || body.trim().isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** Percent-encoded UTF-8 query text; text that is not validly encoded is taken as it is. */
        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }
    }
}
