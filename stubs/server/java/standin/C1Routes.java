/* Stand-in server part: the C1 sign-in service the connector SDK calls (server time, login ticket,
 * global session, service ticket, device registration with its tracking id, service session,
 * validating and ending sessions) and the device-limit session list. Tickets and sessions are kept
 * in memory; each account's device limit is its device_limit in accounts.json. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class C1Routes {
    private static final long MAX_TIME_DEVIATION_MS = 5 * 60_000;

    private record ServiceSession(String globalSessionId, String uid, String serviceId, String trackingId) {
    }

    private final Accounts accounts;
    private final Map<String, Boolean> loginTickets = new ConcurrentHashMap<>();
    /** global session id -> account */
    private final Map<String, Map<String, Object>> globalSessions = new ConcurrentHashMap<>();
    /** service ticket -> {global session id, service id} */
    private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<>();
    /** device id -> tracking id, tracking id -> device name */
    private final Map<String, String> trackingIds = new ConcurrentHashMap<>();
    private final Map<String, String> deviceNames = new ConcurrentHashMap<>();
    private final Map<String, ServiceSession> serviceSessions = new ConcurrentHashMap<>();

    private C1Routes(Accounts accounts) {
        this.accounts = accounts;
    }

    private static StandInServer.Response ok(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "OK");
        answer.put("data", data);
        return StandInServer.Response.json(answer);
    }

    private static StandInServer.Response error(int status, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ERROR");
        answer.put("description", description);
        return StandInServer.Response.json(status, answer);
    }

    private static StandInServer.Response noContent() {
        return new StandInServer.Response(204, "application/json", new byte[0]);
    }

    private static Map<String, Object> session(String id, Map<String, Object> account) {
        return Map.of("session", Map.of("id", id, "user", Map.of("id", account.get("uid"))));
    }

    private static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    /** Every call but the time itself carries the sender's idea of the service's time. */
    private static StandInServer.Route timed(StandInServer.Route route) {
        return request -> {
            String timestamp = request.param("timestamp");
            if (timestamp != null && Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis()) > MAX_TIME_DEVIATION_MS) {
                return error(401, "Too big time deviation");
            }
            return route.handle(request);
        };
    }

    private boolean signedIn(String uid) {
        return serviceSessions.values().stream().anyMatch(s -> s.uid().equals(uid));
    }

    public static void register(StandInServer server, Accounts accounts) {
        C1Routes c1 = new C1Routes(accounts);
        accounts.setC1SignedIn(c1::signedIn);
        server.onReset(() -> {
            c1.loginTickets.clear();
            c1.globalSessions.clear();
            c1.serviceTickets.clear();
            c1.trackingIds.clear();
            c1.deviceNames.clear();
            c1.serviceSessions.clear();
        });
        server.route("/c1/time", request -> StandInServer.Response.json(Map.of("time", System.currentTimeMillis())));
        server.route("/c1/loginticket", timed(request -> {
            String ticket = newId("LT");
            c1.loginTickets.put(ticket, true);
            return ok(Map.of("loginTicket", ticket));
        }));
        server.route("/c1/session", timed(c1::createGlobalSession));
        server.route("/c1/session/validate", timed(request -> {
            Map<String, Object> account = c1.globalSessions.get(String.valueOf(request.param("sessionId")));
            return account == null ? error(404, "Unknown session") : ok(session(request.param("sessionId"), account));
        }));
        server.route("/c1/session/terminate", timed(request -> {
            String id = String.valueOf(request.param("sessionId"));
            if (c1.globalSessions.remove(id) == null) {
                return error(404, "Unknown session");
            }
            c1.serviceSessions.values().removeIf(s -> s.globalSessionId().equals(id));
            return noContent();
        }));
        server.route("/c1/serviceticket", timed(request -> {
            String sessionId = String.valueOf(request.param("sessionId"));
            if (!c1.globalSessions.containsKey(sessionId)) {
                return error(400, "Unknown session");
            }
            String ticket = newId("ST");
            c1.serviceTickets.put(ticket, new String[]{sessionId, request.param("serviceId")});
            return ok(Map.of("serviceTicket", ticket));
        }));
        server.route("/c1/device", timed(request -> {
            String trackingId = c1.trackingIds.computeIfAbsent(String.valueOf(request.param("deviceId")), d -> newId("TR"));
            c1.deviceNames.put(trackingId, String.valueOf(request.param("deviceName")));
            return ok(Map.of("trackingId", trackingId));
        }));
        server.route("/c1/servicesession", timed(c1::createServiceSession));
        server.route("/c1/servicesession/validate", timed(request -> {
            ServiceSession session = c1.serviceSessions.get(String.valueOf(request.param("sessionServiceId")));
            return session != null && session.serviceId().equals(request.param("serviceId"))
                    ? noContent() : error(404, "sr:Unknown service session");
        }));
        server.route("/c1/devicelimit/sessions", c1::deviceLimitSessions);
    }

    /** 400 for a missing login ticket or an unknown e-mail, 403 for a wrong password. */
    private StandInServer.Response createGlobalSession(StandInServer.Request request) {
        if (loginTickets.remove(String.valueOf(request.param("loginTicket"))) == null) {
            return error(400, "Missing login ticket");
        }
        Map<String, Object> account = accounts.byEmail(request.param("email"));
        if (account == null) {
            return error(400, "Unknown login");
        }
        if (!account.get("password").equals(request.param("password"))) {
            return error(403, "Wrong password");
        }
        String id = newId("GS");
        globalSessions.put(id, account);
        return ok(session(id, account));
    }

    /** A device that holds no session of the service yet is refused (404) once the account's limit is reached. */
    private StandInServer.Response createServiceSession(StandInServer.Request request) {
        String[] ticket = serviceTickets.remove(String.valueOf(request.param("serviceTicket")));
        String serviceId = request.param("serviceId");
        Map<String, Object> account = ticket == null ? null : globalSessions.get(ticket[0]);
        if (account == null || !ticket[1].equals(serviceId)) {
            return error(400, "sr:Unknown service ticket, error-id=4");
        }
        String uid = (String) account.get("uid");
        String trackingId = request.param("trackingId");
        List<String> devices = serviceSessions.values().stream()
                .filter(s -> s.uid().equals(uid) && s.serviceId().equals(serviceId))
                .map(ServiceSession::trackingId).distinct().toList();
        if (!devices.contains(trackingId) && devices.size() >= ((Number) account.get("device_limit")).intValue()) {
            return error(404, "sr:Device limit reached, error-id=7");
        }
        String id = newId("SS");
        serviceSessions.put(id, new ServiceSession(ticket[0], uid, serviceId, trackingId));
        return ok(session(id, account));
    }

    /** The user's devices with their global sessions, and the screen's texts. */
    private StandInServer.Response deviceLimitSessions(StandInServer.Request request) throws Exception {
        String uid = request.param("userid");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (serviceSessions.values().stream().noneMatch(s -> s.uid().equals(uid))) {
            answer.put("status", "error");
            answer.put("errors", List.of(Map.of("name", "no sessions for user " + uid)));
            return StandInServer.Response.json(answer);
        }
        Map<String, List<String>> sessionsByDevice = new LinkedHashMap<>();
        for (ServiceSession s : serviceSessions.values()) {
            if (s.uid().equals(uid) && s.serviceId().equals(request.param("serviceid"))) {
                List<String> sessions = sessionsByDevice.computeIfAbsent(s.trackingId(), t -> new ArrayList<>());
                if (!sessions.contains(s.globalSessionId())) {
                    sessions.add(s.globalSessionId());
                }
            }
        }
        List<Map<String, Object>> devices = new ArrayList<>();
        sessionsByDevice.forEach((trackingId, sessions) -> {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("deviceName", deviceNames.getOrDefault(trackingId, trackingId));
            device.put("sessions", sessions);
            device.put("deletable", true);
            device.put("trackingId", trackingId);
            devices.add(device);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("devices", devices);
        data.put("messages", StandInServer.readData("c1_device_limit.json"));
        answer.put("status", "ok");
        answer.put("data", data);
        return StandInServer.Response.json(answer);
    }
}
