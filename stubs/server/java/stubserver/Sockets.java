// Stand-in for the app's backend (not the real one): the Socket.IO side (String payloads only).
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import io.netty.channel.EventLoopGroup;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class Sockets {
    private final Store store;
    private final List<SocketIOServer> servers = new ArrayList<>();
    /** passengerId -> the connected clients that spoke for that passenger. */
    private final Map<String, Set<SocketIOClient>> clients = new ConcurrentHashMap<>();

    Sockets(Store store) { this.store = store; }

    void start(String host, int... ports) {
        for (int port : ports) {
            Configuration c = new Configuration();
            c.setHostname(host);
            c.setPort(port);
            c.getSocketConfig().setReuseAddress(true);
            // Long-polling only: netty-socketio answers the client's upgrade probe with a single noop, and a poll
            // the client opens just after it hangs, so the upgrade (and the connection) can stall until it times out.
            c.setTransports(com.corundumstudio.socketio.Transport.POLLING);
            SocketIOServer s = new SocketIOServer(c);
            s.addConnectListener(cl -> System.out.println("socket " + port + " connect " + cl.getSessionId()));
            s.addDisconnectListener(cl -> {
                for (Set<SocketIOClient> set : clients.values()) set.remove(cl);
                System.out.println("socket " + port + " disconnect " + cl.getSessionId());
            });
            s.addEventListener("Passenger", String.class, (cl, data, ack) -> onPassenger(cl, data));
            s.start();
            servers.add(s);
        }
    }

    /** Stops quickly: netty-socketio's own stop() waits out a 2 s quiet period per group,
     *  so the groups are shut down first without one. */
    void stop() {
        for (SocketIOServer s : servers) {
            for (String f : new String[]{"bossGroup", "workerGroup"}) {
                try {
                    Field fl = SocketIOServer.class.getDeclaredField(f);
                    fl.setAccessible(true);
                    ((EventLoopGroup) fl.get(s)).shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
                } catch (ReflectiveOperationException | RuntimeException ignored) { }
            }
            s.stop();
        }
        servers.clear();
    }

    private void onPassenger(SocketIOClient cl, String data) {
        JsonNode m;
        try { m = Store.JSON.readTree(data); } catch (Exception e) { System.out.println("socket bad Passenger payload: " + data); return; }
        String pid = m.path("passengerId").asText("");
        // A client stays with every passenger it spoke for: one app's socket can carry several sign-ins.
        if (!pid.isEmpty()) clients.computeIfAbsent(pid, k -> ConcurrentHashMap.newKeySet()).add(cl);
        String fn = m.path("functionName").asText("NULL");
        synchronized (store) {
            switch (fn) {
                case "availableCaptin": {
                    double lat, lng;
                    try {
                        lat = Double.parseDouble(m.path("latitude").asText());
                        lng = Double.parseDouble(m.path("longitude").asText());
                    } catch (NumberFormatException e) { cl.sendEvent("available-captin", "ERROR"); return; }
                    double radius = store.config.path("radiusKm").asDouble(5);
                    ArrayNode a = Store.JSON.createArrayNode();
                    for (Store.Driver d : store.drivers.values())
                        if (d.busyOrder == 0 && Store.km(lat, lng, d.lat, d.lng) <= radius)
                            a.addObject().put("Latitude", d.lat).put("Longitude", d.lng);
                    cl.sendEvent("available-captin", a.size() == 0 ? "NULL" : a.toString());
                    break;
                }
                case "locationDriver": {
                    Store.Driver d = store.driver(m.path("driverId").asText());
                    Store.Order o = store.order(m.path("tripId").asText());
                    if ((d == null || d.id == 0) && o != null) d = store.drivers.get(o.driverId);
                    if (d != null) cl.sendEvent("location-driver-trip", position(d));
                    break;
                }
                case "token": {
                    Store.Passenger p = store.passenger(pid);
                    if (p != null) p.fcmToken = m.path("token").asText("");
                    break;
                }
                default: // "NULL" or none: the client is remembered above
            }
        }
    }

    static String position(Store.Driver d) {
        return Store.JSON.createObjectNode().put("latitude", d.lat).put("longitude", d.lng).toString();
    }

    /** Sends a String event to every live client of a passenger; returns how many got it. */
    int send(int passengerId, String event, String text) {
        int n = 0;
        for (SocketIOClient cl : clients.getOrDefault(String.valueOf(passengerId), Set.of())) {
            cl.sendEvent(event, text);
            n++;
        }
        System.out.println("socket -> passenger " + passengerId + " " + event + " (" + n + " clients): " + text);
        return n;
    }

    static ObjectNode obj() { return Store.JSON.createObjectNode(); }
}
