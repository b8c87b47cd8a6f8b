// Stand-in for the app's backend (not the real one): HTTP routes, SMS gateway, Directions, ipinfo, driver stand-in.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Start with system properties stub.data, stub.http, stub.socket, stub.public; see main. */
public final class StubServer {
    static final String HOST = "127.0.0.1";

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply json(int code, String s) { return new Reply(code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    static final class Sms {
        final List<String> numbers;
        final String text;
        Sms(List<String> numbers, String text) { this.numbers = numbers; this.text = text; }
    }

    final Store store;
    final int httpPort;
    final Sockets sockets;
    private final PassengerApi api;
    private final List<Sms> sms = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    StubServer(Store store, int httpPort) {
        this.store = store;
        this.httpPort = httpPort;
        this.sockets = new Sockets(store);
        this.api = new PassengerApi(store, this);
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts everything from the system properties and prints one "ready" line. */
    public static StubServer start() throws IOException {
        int httpPort = Integer.getInteger("stub.http", 18080);
        int socketPort = Integer.getInteger("stub.socket", 2020), publicPort = Integer.getInteger("stub.public", 2022);
        StubServer s = new StubServer(new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data"))), httpPort);
        s.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 50);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.sockets.start(HOST, socketPort, publicPort);
        System.out.println("stub server ready http=" + httpPort + " socket=" + socketPort + " public=" + publicPort);
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        sockets.stop();
        System.out.println("stub server stopped");
    }

    String base() { return "http://" + HOST + ":" + httpPort; }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> all = new HashMap<>(q);
            all.putAll(form(new String(body, StandardCharsets.UTF_8)));
            r = route(ex, ex.getRequestURI().getPath(), q, all);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.text(500, String.valueOf(e));
        }
        String log = r.type.startsWith("image") ? r.body.length + " bytes" : new String(r.body, StandardCharsets.UTF_8);
        System.out.println("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code + " "
                + (log.length() > 300 ? log.substring(0, 300) + "..." : log));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> q, Map<String, String> f) {
        switch (path) {
            case "/service/Passenger": {
                Reply r;
                synchronized (store) { r = api.handle(q.getOrDefault("action", ""), f); }
                return r != null ? r : Reply.text(404, "unknown action");
            }
            case "/BulkSMS/webacc.aspx": {
                List<String> nums = new ArrayList<>();
                for (String n : f.getOrDefault("Nums", "").split("[;,]")) if (!n.isBlank()) nums.add(n.trim());
                String text = f.getOrDefault("smstext", "");
                synchronized (sms) { sms.add(new Sms(nums, text)); }
                System.out.println("SMS to " + String.join(";", nums) + ": " + text);
                return Reply.text(200, "OK");
            }
            case "/sms/last": {
                String want = Store.phone(q.get("phone"));
                synchronized (sms) {
                    if (want == null && !sms.isEmpty()) return Reply.text(200, sms.get(sms.size() - 1).text);
                    for (int i = sms.size() - 1; i >= 0; i--)
                        for (String n : sms.get(i).numbers)
                            if (want != null && want.equals(Store.phone(n))) return Reply.text(200, sms.get(i).text);
                }
                return Reply.text(404, "");
            }
            case "/maps/api/directions/json": return directions(q);
            case "/ip": return Reply.text(200, ex.getRemoteAddress().getAddress().getHostAddress());
            case "/driver": synchronized (store) { return driver(f); }
            default:
                if (path.startsWith("/images/")) {
                    String name = path.substring(8);
                    byte[] b;
                    synchronized (store) { b = store.images.get(name); }
                    if (b == null) return Reply.text(404, "no such image");
                    String ext = name.substring(name.lastIndexOf('.') + 1);
                    return new Reply(200, ext.equals("jpg") ? "image/jpeg" : ext.equals("bin") ? "application/octet-stream" : "image/" + ext, b);
                }
                return Reply.text(404, "not found");
        }
    }

    /**
     * Unlike the Google Directions API, which needs an API key and otherwise answers
     * REQUEST_DENIED, this stub ignores the key and every query parameter except origin and
     * destination, so any request with two valid coordinates gets a route.
     */
    private Reply directions(Map<String, String> q) {
        double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
        // The real Directions API also accepts addresses and place names as origin or destination
        // and geocodes them. Here, anything that is not a plain "lat,lng" pair or lies outside the
        // latitude and longitude ranges gives INVALID_REQUEST with an empty routes array.
        if (a == null || b == null) return Reply.json(200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
        double km = Store.km(a[0], a[1], b[0], b[1]);
        int mins = store.minutes(km);
        ObjectNode leg = Sockets.obj();
        leg.putObject("distance").put("value", (int) Math.round(km * 1000)).put("text", String.format(Locale.US, "%.1f km", km));
        leg.putObject("duration").put("value", (int) Math.round(km / store.speedKmh() * 3600)).put("text", mins + (mins == 1 ? " min" : " mins"));
        ObjectNode root = Sockets.obj().put("status", "OK");
        // The reply holds a single route with a single leg carrying only distance and duration.
        // The real API also returns fields such as steps, start_location, end_location,
        // overview_polyline, bounds and geocoded_waypoints, so client code that reads those finds
        // them missing here.
        root.putArray("routes").addObject().putArray("legs").add(leg);
        return Reply.json(200, root.toString());
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        double lat = PassengerApi.dbl(p[0], Double.NaN), lng = PassengerApi.dbl(p[1], Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
        return new double[]{lat, lng};
    }

    // ---- the driver stand-in: plays the driver's app for one order ----

    private Reply driver(Map<String, String> f) {
        Store.Order o = store.order(f.get("order"));
        if (o == null) return Reply.json(404, "{\"error\":\"unknown order\"}");
        String what = f.getOrDefault("do", "");
        ObjectNode r = Sockets.obj().put("order", o.id).put("do", what);
        switch (what) {
            case "accept": {
                Store.Driver d = f.containsKey("driver") ? store.driver(f.get("driver")) : store.nearestFree(o);
                if (d == null) return Reply.json(409, r.put("error", "no such driver or no free driver").toString());
                if (d.busyOrder != 0 && d.busyOrder != o.id) return Reply.json(409, r.put("error", "driver busy with order " + d.busyOrder).toString());
                if (!Store.isOpen(o) && o.status != 10 && o.status != 11)
                    return Reply.json(409, r.put("error", "order closed, status " + o.status).toString());
                if (o.driverId != d.id) freeDriver(o);
                o.driverId = d.id;
                d.busyOrder = o.id;
                if (o.status >= 10) o.status = 0;
                o.etaMin = eta(o, d);
                String msg = Sockets.obj().put("driverId", d.id).put("latitude", d.lat).put("longitude", d.lng).toString();
                r.put("driver", d.id).put("eta", o.etaMin).put("delivered", sockets.send(o.passengerId, "driver-available", msg));
                return Reply.json(200, r.toString());
            }
            case "status": {
                int n = PassengerApi.num(f.get("status"), -1);
                if (n < 1 || n > 13) return Reply.json(400, r.put("error", "status must be 1..13").toString());
                Store.Driver d = store.drivers.get(o.driverId);
                if (d != null && (n == 3 || n == 4)) { d.lat = o.latB; d.lng = o.lngB; }
                if (n == 7 || n == 8) finish(o, d);
                if (n >= 7) freeDriver(o);
                setStatus(o, n);
                String msg = tripPayload(o, d, n);
                int k = sockets.send(o.passengerId, "service-trip", msg);
                sockets.send(o.passengerId, "service-order", msg);
                r.put("status", n).put("delivered", k).set("payload", Store.JSON.valueToTree(parse(msg)));
                return Reply.json(200, r.toString());
            }
            case "nodriver": {
                freeDriver(o);
                setStatus(o, -1);
                return Reply.json(200, r.put("delivered", sockets.send(o.passengerId, "no-driver-available", "noDriverAvailable")).toString());
            }
            case "position": {
                Store.Driver d = f.containsKey("driver") ? store.driver(f.get("driver")) : store.drivers.get(o.driverId);
                double lat = PassengerApi.dbl(f.get("lat"), Double.NaN), lng = PassengerApi.dbl(f.get("lng"), Double.NaN);
                if (d == null) return Reply.json(409, r.put("error", "order has no driver").toString());
                if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.json(400, r.put("error", "lat and lng needed").toString());
                d.lat = lat;
                d.lng = lng;
                return Reply.json(200, r.put("driver", d.id).put("delivered", sockets.send(o.passengerId, "location-driver-trip", Sockets.position(d))).toString());
            }
            case "rating": return Reply.json(200, r.put("driver", o.driverId).put("rating", o.rating).toString());
            default: return Reply.json(400, r.put("error", "do must be accept, status, nodriver, position or rating").toString());
        }
    }

    private static JsonNode parse(String s) {
        try { return Store.JSON.readTree(s); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private int eta(Store.Order o, Store.Driver d) {
        return d == null ? 1 : store.minutes(Store.km(d.lat, d.lng, o.latB, o.lngB));
    }

    /** End of the journey: the driver is at the drop-off; an open trip is priced by the distance driven. */
    private void finish(Store.Order o, Store.Driver d) {
        if (d != null && o.latE != 0 && o.lngE != 0) { d.lat = o.latE; d.lng = o.lngE; }
        if (o.distance <= 0 && d != null) {
            double km = Store.km(o.latB, o.lngB, d.lat, d.lng);
            JsonNode t = store.taxi(o.taxiId);
            double price = t == null ? 0 : Math.max(t.path("Rang").asDouble(), t.path("Price").asDouble() * km);
            o.distance = Math.round(km * 1000) / 1000.0;
            o.cost = Math.round(price * 10) / 10.0;
        }
    }

    void setStatus(Store.Order o, int n) {
        o.status = n;
        o.stageStart = java.time.Instant.now();
        if (n == 1 || n == 2) o.etaMin = eta(o, store.drivers.get(o.driverId));
        System.out.println("order " + o.id + " status " + n);
    }

    void freeDriver(Store.Order o) {
        Store.Driver d = store.drivers.get(o.driverId);
        if (d != null && d.busyOrder == o.id) d.busyOrder = 0;
    }

    /** Time: minutes for the driver to reach the pick-up (0 once the driver got there: 3..8, 12, 13). */
    private String tripPayload(Store.Order o, Store.Driver d, int n) {
        return Sockets.obj().put("Status", n).put("OrderID", o.id).put("DriverID", d == null ? 0 : d.id)
                .put("DriverName", d == null ? "NULL" : d.name).put("Price", o.cost).put("Distance", o.distance)
                .put("Time", n == 1 || n == 2 || n >= 9 && n <= 11 ? eta(o, d) : 0).put("CarNumber", d == null ? "NULL" : d.carNumber)
                .put("CarName", d == null ? "NULL" : d.carName).put("CarColor", d == null ? "NULL" : d.carColor)
                .put("Phone", d == null ? "NULL" : d.phone).put("ImageProFile", d == null ? "NULL" : d.image)
                .put("Latitude", d == null ? o.latB : d.lat).put("Longitude", d == null ? o.lngB : d.lng).toString();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }
}
