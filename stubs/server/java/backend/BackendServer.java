/*
 * The stand-in for the chain's REST back end (FenviZaConstant.serverURL), for tests and the start
 * command. It runs in-process on the JDK's HTTP server at 127.0.0.1 on a free port (clients reach
 * it through RequestLineFront, which takes the raw query text the app sends), keeps
 * everything in memory, and is seeded from backend/seed.json (the test resources). It does the
 * work itself: accounts with passwords, OTPs it generates and checks (its SMS outbox stands in for
 * the SMS gateway), connect.sid session cookies, and it also serves the directions documents the
 * app would ask Google for and the banner images named in the app config.
 *
 *   BackendServer server = BackendServer.start();
 *   FenviZaConstant.serverURL = server.url();
 *   ...
 *   server.stop();
 *
 * Endpoints are registered per area in the *Api classes (Router: method + path -> handler).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** The sender the OTP SMS comes from; the app reads only SMS whose sender contains "DINOUT". */
    public static final String SMS_SENDER = "VM-DINOUT";

    private final Store store = new Store();
    private final Router router = new Router();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final RequestLineFront front;

    private BackendServer() throws IOException {
        ClientApi.register(router, store);
        ConfigApi.register(router, store);
        DirectionsApi.register(router, store);
        FeedbackApi.register(router, store);
        ProfileApi.register(router, store);
        MenuApi.register(router, store);
        OrderApi.register(router, store);
        ReservationApi.register(router, store);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        // Clients connect to the front, which passes requests on (see RequestLineFront).
        front = new RequestLineFront(http.getAddress(), pool);
        url = "http://127.0.0.1:" + front.port();
    }

    /** Starts a fresh server (fresh seed state) on a free 127.0.0.1 port. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException("back-end stand-in did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for FenviZaConstant.serverURL. */
    public String url() {
        return url;
    }

    public void stop() {
        front.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- read-back for tests (the SMS gateway and mail box the server "sent" to) ----

    /** The last OTP sent to this phone ("91"+10 digits or 10 digits), or null. */
    public String lastOtp(String phone) {
        synchronized (store) {
            return store.sentOtps.get(Store.phone(phone));
        }
    }

    /** The text of the last SMS sent to this phone (from SMS_SENDER), or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.sms.get(Store.phone(phone));
        }
    }

    /** The text of the last mail sent to this e-mail address (forgot password), or null. */
    public String lastMail(String email) {
        synchronized (store) {
            return store.mail.get(email);
        }
    }

    /**
     * A copy of the stored account for this e-mail (without the "CCPA_" prefix), or null:
     * _id, username, email, name, phone ("91"+10 digits or null), password, gcmIds.
     */
    public Map<String, Object> account(String email) {
        synchronized (store) {
            Store.Account a = store.byEmail(email);
            if (a == null) return null;
            return Json.map("_id", a.id, "username", a.username, "email", a.email, "name", a.name,
                    "phone", a.phone, "password", a.password, "gcmIds", new ArrayList<>(a.gcmIds));
        }
    }

    /**
     * JSON copies of the reservations stored for this phone ("91"+10 digits or 10 digits), at every
     * outlet, oldest first: resId, restId, phone, guestname, email, pax, reservedTime, resTime,
     * rsrvStatus (0 pending, 1 confirmed, 4 cancelled), guestcomment, preOrderDetails when paid, ...
     */
    public List<String> reservations(String phone) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> r : store.reservationsOf(null, phone)) out.add(Json.write(r));
            return out;
        }
    }

    /** JSON copies of the buzzes for the waiter or genie, oldest first: restId, phone, name, comment, tablename, ... */
    public List<String> buzzes() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> b : store.buzzes) out.add(Json.write(b));
            return out;
        }
    }

    /** Sets the server's clock (its current time and reservation rules) to this time, running on from it. */
    public void setClock(long epochMs) {
        synchronized (store) {
            store.clockOffsetMs = epochMs - System.currentTimeMillis();
        }
    }

    /**
     * JSON copies of the orders stored for this e-mail, oldest first, as /client/getMyClientOrders
     * gives them (plus couponCode, loyaltyPoints, payment_mode, payment_details, comments).
     */
    public List<String> orders(String email) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            Store.Account a = store.byEmail(email);
            if (a != null) for (Map<String, Object> o : a.orders) out.add(Json.write(o));
            return out;
        }
    }

    /** Copies of the delivery addresses stored for this e-mail: _id, name, pincode, address, landmark, city, state, phno. */
    public List<Map<String, Object>> addresses(String email) {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<>();
            Store.Account a = store.byEmail(email);
            if (a != null) for (Map<String, Object> m : store.addresses(a)) out.add(new LinkedHashMap<>(m));
            return out;
        }
    }

    /**
     * The restaurant's side of an order: moves the stored order with this orderId (as the app
     * shows it, e.g. "1003") to a status (1 preparing, 2 dispatched, 3 delivered, 4 cancelled).
     */
    public void setOrderStatus(String orderId, int status) {
        synchronized (store) {
            for (Store.Account a : store.accounts)
                for (Map<String, Object> o : a.orders)
                    if (orderId.equals(o.get("orderId"))) OrderApi.moveOn(o, status);
        }
    }

    /** Whether this cookie (the whole stored Set-Cookie value, or just the sid) is a live session. */
    public boolean sessionActive(String cookie) {
        synchronized (store) {
            String sid = sid(cookie);
            return store.session(sid != null ? sid : cookie) != null;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            byte[] in = readAll(ex.getRequestBody());
            String text = new String(in, StandardCharsets.UTF_8).trim();
            Object body = text.isEmpty() ? null : Json.parse(text);
            String sid = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) for (String c : cookies) if (sid == null) sid = sid(c);
            Call call = new Call(ex.getRequestMethod().toUpperCase(), uri.getPath(), query(uri.getRawQuery()),
                    body, sid, url);
            synchronized (store) {
                reply = router.dispatch(call);
            }
        } catch (IllegalArgumentException e) {
            reply = Reply.error(400, e.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        if (System.getProperty("backend.log") != null)
            System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().add("Content-Type", reply.contentType);
        // One header only. The JDK server writes header names as "Set-cookie" (it normalises
        // case); Volley keeps response headers in a case-insensitive map.
        if (reply.setSid != null)
            ex.getResponseHeaders().add("Set-Cookie", "connect.sid=" + reply.setSid + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The connect.sid value in a Cookie header (or a stored Set-Cookie value), or null. */
    private static String sid(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            part = part.trim();
            if (part.startsWith("connect.sid=")) return part.substring("connect.sid=".length());
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
