// Stand-in for the app's backend (not the real one): POST /service/Passenger?action=<name>.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.format.TextStyle;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

/** Both code generations share one passenger table; replies follow what the app parses. */
final class PassengerApi {
    private final Store store;
    private final StubServer server;

    PassengerApi(Store store, StubServer server) { this.store = store; this.server = server; }

    /** Returns null for an unknown action. Caller holds the store lock. */
    StubServer.Reply handle(String action, Map<String, String> f) {
        switch (action) {
            case "getDataCustomer.php": return getDataCustomer(f);
            case "getforbiddenPhoneNumber.php": {
                String p = Store.phone(f.get("PhoneNumber"));
                return text(p != null && store.forbidden.contains(p) ? "1" : "0");
            }
            case "signUpPassenger": {
                Store.Passenger p = store.passengerByPhone(f.get("Phone"), true);
                if (p == null) return text("-1");
                p.serial = f.getOrDefault("SerialNumber", "");
                return json(Sockets.obj().put("passengerId", String.valueOf(p.id)).put("tocken", p.token));
            }
            case "UpDatePhone.php": {
                Store.Passenger p = store.passenger(f.get("CustomerID"));
                return text(p != null && store.changePhone(p, f.get("PhoneNew")) ? "1" : "0");
            }
            case "SelectCustomers.php": {
                Store.Passenger p = store.passenger(f.get("CustomerID"));
                return json(Sockets.obj().put("CustomerName", p == null ? "NULL" : p.name)
                        .put("Phone", p == null ? "NULL" : p.phone).put("Email", p == null ? "NULL" : p.email)
                        .put("ImageProFile", p == null ? "NULL" : p.image));
            }
            case "UpDateCustomers.php": {
                Store.Passenger p = store.passenger(f.get("CustomerID"));
                if (p == null) return text("-1");
                p.name = orNull(f.get("CustomerName"));
                p.email = orNull(f.get("Email"));
                return text("1");
            }
            case "DeleteImage.php": {
                Store.Passenger p = store.passenger(f.get("CustomerID"));
                if (p == null) return text("-1");
                dropImage(p);
                return text("1");
            }
            case "UploadProFile.php": return upload(f);
            case "CreateOrder.php": return createOrder(f);
            case "cancelTrip": {
                Store.Order o = store.order(f.get("tripId"));
                if (o == null || !Store.isOpen(o)) return text("0");
                server.freeDriver(o);
                server.setStatus(o, 9);
                return text("1");
            }
            case "insertRate.php": {
                Store.Driver d = store.driver(f.get("DriverID"));
                float r;
                try { r = Float.parseFloat(f.getOrDefault("ratingBar", "")); } catch (NumberFormatException e) { return text("-1"); }
                if (d == null) return text("0");
                d.ratingSum += r;
                d.ratingCount++;
                Store.Order last = null;
                for (Store.Order o : store.orders.values())
                    if (o.driverId == d.id && String.valueOf(o.passengerId).equals(f.get("passengerId"))) last = o;
                if (last != null) last.rating = r;
                return text("1");
            }
            case "ListOrder.php": return listOrder(f, false);
            case "my_booking": return listOrder(f, true);
            case "OrderDelete.php": {
                Store.Order o = store.order(f.get("OrderDeleteID"));
                if (o == null || !String.valueOf(o.passengerId).equals(f.get("CustomerID"))) return text("0");
                server.freeDriver(o);
                store.orders.remove(o.id);
                return text("1");
            }
            case "UpDateIPAddress.php": {
                Store.Passenger p = store.passenger(f.get("CustomerID"));
                if (p == null) return text("0");
                p.ip = f.getOrDefault("IPAddress", "");
                return text("1");
            }
            case "loading": return loading(f);
            case "isLive": {
                Store.Passenger p = store.passengerByPhone(f.get("phone"), true);
                if (p == null) return json(Sockets.obj().put("token", store.newToken()).put("success", false));
                return json(Sockets.obj().put("token", p.token).put("success", true).put("passenger_id", String.valueOf(p.id))
                        .put("isCheck", !p.name.equals("NULL")).put("passenger_name", p.name).put("email", p.email)
                        .put("personal_image", p.image));
            }
            case "signUp": {
                Store.Passenger p = store.passenger(f.get("passenger_id"));
                if (p == null) p = store.passengerByPhone(f.get("passenger_phone"), true);
                String name = f.getOrDefault("passenger_name", "").trim();
                if (p == null || name.isEmpty() || name.equals("NULL")) return json(Sockets.obj().put("success", false));
                if (Store.phone(f.get("passenger_phone")) != null) store.changePhone(p, f.get("passenger_phone"));
                p.name = name;
                p.email = orNull(f.get("email"));
                return json(Sockets.obj().put("success", true));
            }
            default: return null;
        }
    }

    private StubServer.Reply getDataCustomer(Map<String, String> f) {
        boolean flag = "true".equals(f.get("flag"));
        Store.Passenger p = flag ? store.passenger(f.get("CustomerID")) : store.passengerBySerial(f.get("SerialNumber"));
        ArrayNode top = Store.JSON.createArrayNode();
        top.add(store.taxis.deepCopy());
        ObjectNode j = top.addObject();
        j.put("AppCustomer", store.cfg("AppCustomer")).put("callCenter", store.cfg("callCenter"))
                .put("UpDateCustomer", store.cfg("UpDateCustomer")).put("promoCode", store.cfg("promoCode"))
                .put("promoCost", store.config.path("promoCost").asInt()).put("promoStatus", store.cfg("promoStatus"))
                .put("tocken", p == null ? store.newToken() : p.token);
        if (flag) {
            if (p != null && f.get("SerialNumber") != null) p.serial = f.get("SerialNumber");
            Store.Order o = orderOf(p, f.get("OrderID"));
            int[] t = Store.stageTime(o);
            j.put("CustomerName", p == null ? "NULL" : p.name).put("Phone", p == null ? "NULL" : p.phone)
                    .put("Email", p == null ? "NULL" : p.email).put("ImageProFile", p == null ? "NULL" : p.image);
            if (t != null) j.put("TimeTrips", t[0] + ":" + t[1]);
            else if (o != null) j.put("TimeTrips", "0");
            else j.putNull("TimeTrips");
            j.put("Status", o == null ? 0 : Math.max(0, o.status));
            if (p != null && store.forbidden.contains(p.phone)) j.put("PhoneNumber", p.phone);
            else j.putNull("PhoneNumber");
        } else {
            if (p == null) j.putNull("Phone");
            else j.put("Phone", p.phone);
        }
        return json(top);
    }

    /** The given order when it is the passenger's, else the passenger's open order. */
    private Store.Order orderOf(Store.Passenger p, String orderId) {
        Store.Order o = store.order(orderId);
        if (o != null && (p == null || o.passengerId == p.id)) return o;
        return p == null ? null : store.runningOrder(p.id);
    }

    private StubServer.Reply loading(Map<String, String> f) {
        Store.Passenger p = store.passenger(f.get("passengerId"));
        Store.Order o = orderOf(p, f.get("tripId"));
        if (p == null && o != null) p = store.passengers.get(o.passengerId);
        int[] t = Store.stageTime(o);
        ObjectNode j = Sockets.obj().put("token", p == null ? store.newToken() : p.token).put("success", true)
                .put("key", store.cfg("key")).put("call_center", store.cfg("callCenter"));
        j.set("jSONArray", store.taxis.deepCopy());
        j.put("status", Store.newStatus(o)).put("version", store.cfg("version"))
                .put("m_time", t == null ? 0 : t[0]).put("s_time", t == null ? 0 : t[1]);
        return json(j);
    }

    private StubServer.Reply upload(Map<String, String> f) {
        Store.Passenger p = store.passenger(f.get("CustomerID"));
        if (p == null) return text("-1");
        byte[] b;
        try { b = Base64.getMimeDecoder().decode(f.getOrDefault("ImageProFile", "")); } catch (IllegalArgumentException e) { return text("-1"); }
        if (b.length == 0) return text("-1");
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png"
                : b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "jpg"
                : b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P' ? "webp" : "bin";
        dropImage(p);
        String name = p.id + "-" + (++p.imageCount) + "." + ext;
        store.images.put(name, b);
        p.image = server.base() + "/images/" + name;
        return text(p.image);
    }

    private void dropImage(Store.Passenger p) {
        String prefix = server.base() + "/images/";
        if (p.image.startsWith(prefix)) store.images.remove(p.image.substring(prefix.length()));
        p.image = "NULL";
    }

    private StubServer.Reply createOrder(Map<String, String> f) {
        Store.Passenger p = store.passenger(f.get("CustomerID"));
        JsonNode taxi = store.taxi(num(f.get("CarID"), -1));
        double latB = dbl(f.get("LatitudeBegin"), Double.NaN), lngB = dbl(f.get("LongitudeBegin"), Double.NaN);
        if (p == null || taxi == null || Double.isNaN(latB) || Double.isNaN(lngB)) return text("-1");
        Store.Order o = store.newOrder();
        o.passengerId = p.id;
        o.taxiId = taxi.path("TaxiID").asInt();
        o.latB = latB;
        o.lngB = lngB;
        o.latE = dbl(f.get("LatitudeEnd"), 0);
        o.lngE = dbl(f.get("LongitudeEnd"), 0);
        o.nameB = f.getOrDefault("LocationNameBegin", "Unnamed Road");
        o.nameE = f.getOrDefault("LocationNameEnd", "NULL");
        o.cost = dbl(f.get("Cost"), 0);
        o.distance = dbl(f.get("Distance"), 0);
        o.serviceId = num(f.get("ServiceID"), 1);
        o.note = f.getOrDefault("Noting", "NULL");
        System.out.println("order " + o.id + " created for passenger " + p.id + " taxi " + o.taxiId + " cost " + o.cost);
        return text(String.valueOf(o.id));
    }

    private StubServer.Reply listOrder(Map<String, String> f, boolean newer) {
        String pid = f.get(newer ? "passengerId" : "CustomerID");
        ArrayNode a = Store.JSON.createArrayNode();
        for (Store.Order o : store.orders.values()) {
            if (!String.valueOf(o.passengerId).equals(pid == null ? "" : pid.trim())) continue;
            Store.Driver d = store.drivers.get(o.driverId);
            JsonNode taxi = store.taxi(o.taxiId);
            String taxiName = taxi == null ? "NULL" : taxi.path("TaxiName").asText();
            String year = String.valueOf(o.created.getYear()), month = o.created.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            String day = String.valueOf(o.created.getDayOfMonth()), time = String.format("%02d:%02d", o.created.getHour(), o.created.getMinute());
            ObjectNode i = a.addObject();
            if (newer) {
                i.put("trip_id", o.id).put("start_location_name", o.nameB).put("end_location_name", o.nameE)
                        .put("status", Store.newStatus(o)).put("price", o.cost).put("car_name_service", taxiName)
                        .put("driver_name", d == null ? "NULL" : d.name).put("car_number", d == null ? "NULL" : d.carNumber)
                        .put("car_name", d == null ? "NULL" : d.carName).put("car_color", d == null ? "NULL" : d.carColor)
                        .put("year", year).put("month", month).put("time", time).put("day", day)
                        .put("driverId", String.valueOf(d == null ? 0 : d.id));
            } else {
                i.put("OrderID", o.id).put("TaxiName", taxiName).put("LocationNameBegin", o.nameB).put("LocationNameEnd", o.nameE)
                        .put("DriverID", d == null ? 0 : d.id).put("Status", Store.oldListStatus(o)).put("ServiceID", o.serviceId)
                        .put("Price", o.cost).put("DriverName", d == null ? "NULL" : d.name)
                        .put("CarNumber", d == null ? "NULL" : d.carNumber).put("CarName", d == null ? "NULL" : d.carName)
                        .put("CarColor", d == null ? "NULL" : d.carColor)
                        .put("Year", year).put("Month", month).put("Time", time).put("Day", day);
            }
        }
        ObjectNode r = Sockets.obj();
        if (newer) r.put("success", true).set("jSONArray", a);
        else r.set("ListOrder", a);
        return json(r);
    }

    static String orNull(String s) { return s == null || s.trim().isEmpty() ? "NULL" : s.trim(); }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    static double dbl(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    static StubServer.Reply text(String s) { return StubServer.Reply.text(200, s); }

    static StubServer.Reply json(JsonNode n) { return StubServer.Reply.json(200, n.toString()); }
}
