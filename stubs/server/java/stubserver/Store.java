// Stand-in for the app's backend (not the real one): data files and the in-memory state.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;

/** Everything the server knows. Callers synchronize on the Store instance. */
final class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.of("Africa/Khartoum");

    static final class Passenger {
        final int id;
        String phone, token, name = "NULL", email = "NULL", image = "NULL", serial = "", ip = "", fcmToken = "";
        int imageCount;
        Passenger(int id, String phone, String token) { this.id = id; this.phone = phone; this.token = token; }
    }

    static final class Driver {
        int id, taxiId, busyOrder;
        String name, phone, carNumber, carName, carColor, image;
        double lat, lng, ratingSum;
        int ratingCount;
    }

    /** status: 0 searching (driver may be set after accept), then the last driver code 1..13,
     *  9 also for a passenger cancel, -1 no driver found. */
    static final class Order {
        int id, passengerId, taxiId, serviceId, driverId, status, etaMin;
        double latB, lngB, latE, lngE, cost, distance;
        String nameB, nameE, note;
        float rating = -1;
        ZonedDateTime created = ZonedDateTime.now(ZONE);
        Instant stageStart = Instant.now();
    }

    final Path dataDir;
    final ArrayNode taxis;
    final JsonNode config;
    final Set<String> forbidden = new HashSet<>();
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, Passenger> passengers = new HashMap<>();
    final Map<String, Passenger> byPhone = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private int nextPassenger = 1, nextOrder = 1000;
    private final SecureRandom random = new SecureRandom();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        taxis = (ArrayNode) JSON.readTree(dataDir.resolve("taxis.json").toFile());
        if (taxis.size() > 6) throw new IllegalStateException("the app shows at most 6 taxi types");
        config = JSON.readTree(dataDir.resolve("config.json").toFile());
        for (JsonNode d : JSON.readTree(dataDir.resolve("drivers.json").toFile())) {
            Driver v = new Driver();
            v.id = d.get("id").asInt();
            v.taxiId = d.path("taxiId").asInt(1);
            v.name = d.get("name").asText();
            v.phone = d.get("phone").asText();
            v.carNumber = d.get("carNumber").asText();
            v.carName = d.get("carName").asText();
            v.carColor = d.get("carColor").asText();
            v.image = d.path("image").asText("NULL");
            v.lat = d.get("latitude").asDouble();
            v.lng = d.get("longitude").asDouble();
            drivers.put(v.id, v);
        }
        for (String line : Files.readAllLines(dataDir.resolve("forbidden.txt"), StandardCharsets.UTF_8)) {
            String p = phone(line);
            if (!line.isBlank() && !line.startsWith("#") && p != null) forbidden.add(p);
        }
    }

    String cfg(String key) { return config.path(key).asText(""); }

    /** 9 digits without country code, or null. Accepts 249..., 0..., +249... */
    static String phone(String s) {
        if (s == null) return null;
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() == 12 && d.startsWith("249")) d = d.substring(3);
        if (d.length() == 10 && d.startsWith("0")) d = d.substring(1);
        return d.length() == 9 ? d : null;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    Passenger passenger(String id) {
        try { return id == null ? null : passengers.get(Integer.parseInt(id.trim())); }
        catch (NumberFormatException e) { return null; }
    }

    Passenger passengerByPhone(String rawPhone, boolean create) {
        String p = phone(rawPhone);
        if (p == null) return null;
        Passenger x = byPhone.get(p);
        if (x == null && create) {
            x = new Passenger(nextPassenger++, p, newToken());
            passengers.put(x.id, x);
            byPhone.put(p, x);
        }
        return x;
    }

    Passenger passengerBySerial(String serial) {
        if (serial == null || serial.isEmpty()) return null;
        for (Passenger p : passengers.values()) if (serial.equals(p.serial)) return p;
        return null;
    }

    /** Moves a passenger to a new phone; false when another passenger has it. */
    boolean changePhone(Passenger x, String rawPhone) {
        String p = phone(rawPhone);
        if (p == null) return false;
        Passenger other = byPhone.get(p);
        if (other != null && other != x) return false;
        byPhone.remove(x.phone);
        x.phone = p;
        byPhone.put(p, x);
        return true;
    }

    Order order(String id) {
        try { return id == null ? null : orders.get(Integer.parseInt(id.trim())); }
        catch (NumberFormatException e) { return null; }
    }

    Order newOrder() {
        Order o = new Order();
        o.id = nextOrder++;
        orders.put(o.id, o);
        return o;
    }

    JsonNode taxi(int id) {
        for (JsonNode t : taxis) if (t.path("TaxiID").asInt() == id) return t;
        return null;
    }

    Driver driver(String id) {
        try { return id == null ? null : drivers.get(Integer.parseInt(id.trim())); }
        catch (NumberFormatException e) { return null; }
    }

    /** The most recent order of a passenger that is still open (searching or with a driver). */
    Order runningOrder(int passengerId) {
        Order found = null;
        for (Order o : orders.values()) if (o.passengerId == passengerId && isOpen(o)) found = o;
        return found;
    }

    static boolean isOpen(Order o) { return o.status >= 0 && o.status <= 6; }

    /** Nearest free driver, preferring the order's taxi type. */
    Driver nearestFree(Order o) {
        Driver best = null;
        double bestScore = Double.MAX_VALUE;
        for (Driver d : drivers.values()) {
            if (d.busyOrder != 0) continue;
            double score = km(d.lat, d.lng, o.latB, o.lngB) + (d.taxiId == o.taxiId ? 0 : 10000);
            if (score < bestScore) { bestScore = score; best = d; }
        }
        return best;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(lat2 - lat1), s = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(r / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(s / 2), 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    double speedKmh() { return config.path("speedKmh").asDouble(30); }

    /** Travel minutes at the fixed speed, at least 1. */
    int minutes(double km) { return Math.max(1, (int) Math.ceil(km / speedKmh() * 60)); }

    /** Status codes of ListOrder.php (older screens): 8 done, 9 cancelled, 13 cancelled by the driver. */
    static int oldListStatus(Order o) {
        if (o.status == 7 || o.status == 8) return 8;
        if (o.status == 9 || o.status == -1) return 9;
        if (o.status >= 10) return 13;
        return o.status;
    }

    /** Status codes of the newer code (loading, my_booking): 1 accepted, 2 arrived, 3 journey,
     *  4 done, 5 cancelled, 6 cancelled by the driver, 0 searching / no trip. */
    static int newStatus(Order o) {
        if (o == null) return 0;
        switch (o.status) {
            case 1: case 2: return 1;
            case 3: case 4: return 2;
            case 5: case 6: return 3;
            case 7: case 8: return 4;
            case 9: case -1: return 5;
            case 10: case 11: case 12: case 13: return 6;
            default: return 0;
        }
    }

    /** {minutes, seconds} of the running stage: the ETA left while the driver comes (1/2),
     *  the time since arrival (3/4) or since the journey began (5/6); null otherwise. */
    static int[] stageTime(Order o) {
        if (o == null || o.status < 1 || o.status > 6) return null;
        long s = Duration.between(o.stageStart, Instant.now()).getSeconds();
        if (o.status <= 2) s = Math.max(0, o.etaMin * 60L - s);
        return new int[]{(int) (s / 60), (int) (s % 60)};
    }
}
