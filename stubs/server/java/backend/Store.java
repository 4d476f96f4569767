/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * The in-memory data: the seed (chain, outlets, banners, feedback questions, Facebook profiles)
 * read from backend/seed.json, and the live state built from requests: accounts, sessions, OTPs,
 * the SMS and mail outboxes. Handlers run one at a time (BackendServer locks on the store).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final long OTP_LIFETIME_MS = 10 * 60 * 1000L;
    /** How long after sending an OTP a phone waits before another is sent. */
    static final long OTP_RESEND_MS = 30 * 1000L;
    /** How long a verified phone may be used for /client/register. */
    static final long VERIFIED_LIFETIME_MS = 30 * 60 * 1000L;

    static final class Account {
        String id, username, email, password, phone, name, bdate, adate;
        final Set<String> gcmIds = new LinkedHashSet<>();
        /** Placed orders (OrderApi), oldest first, in the form /client/getMyClientOrders lists them. */
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    static final class Otp {
        final String code;
        final long expiresAt;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    final SecureRandom random = new SecureRandom();
    /** The whole seed file, for handlers that read seed sections directly. */
    final Map<String, Object> seed;
    final String chainId, uniqueId, chainName;
    final List<Map<String, Object>> outlets = new ArrayList<>();

    final List<Account> accounts = new ArrayList<>();
    /** connect.sid value -> signed-in account. */
    final Map<String, Account> sessions = new HashMap<>();
    /** Facebook access token -> profile {email, name, phone?} (the seed's sign-in service). */
    final Map<String, Map<String, Object>> facebook = new HashMap<>();
    /** "91"+10 digits -> pending OTP. */
    final Map<String, Otp> otps = new HashMap<>();
    /** "91"+10 digits -> until when it counts as verified. */
    final Map<String, Long> verifiedPhones = new HashMap<>();
    /** "91"+10 digits -> last OTP code sent to it (kept after it is used). */
    final Map<String, String> sentOtps = new HashMap<>();
    /** "91"+10 digits -> last SMS text sent to it. */
    final Map<String, String> sms = new HashMap<>();
    /** e-mail -> last mail text sent to it. */
    final Map<String, String> mail = new HashMap<>();
    /** Guests' feedback, seeded and sent (FeedbackApi), in the reviews list's form plus restId. */
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /**
     * Table reservations (ReservationApi), oldest first, as /admin/appfuturereservation lists them:
     * resId, restId, phone ("91"+10 digits), guestname, email, pax, resTime (ISO UTC), reservedTime
     * (ms), rsrvStatus (0 pending, 1 confirmed, 2 waitlisted, 4 cancelled), guestcomment, regTime,
     * src, and preOrderDetails when paid ahead; a cancelled one also cancelComment.
     */
    final List<Map<String, Object>> reservations = new ArrayList<>();
    /** Buzzes for the waiter or genie (ReservationApi): restId, phone, name, email, comment, tablename?, managers, time. */
    final List<Map<String, Object>> buzzes = new ArrayList<>();
    /** Added to the real time where the server reads its clock (ReservationApi.now; BackendServer.setClock). */
    long clockOffsetMs;
    /** The ordering seed, backend/menu.json: restaurant config, localities, slots, menu, coupons (MenuApi). */
    final Map<String, Object> menu = Json.obj(Json.parse(readResource("/backend/menu.json")));
    /** e-mail -> the customer's saved delivery addresses {_id, name, pincode, address, landmark, city, state, phno}. */
    private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();

    Store() {
        seed = Json.obj(Json.parse(readResource("/backend/seed.json")));
        Map<String, Object> chain = Json.obj(seed.get("chain"));
        chainId = (String) chain.get("restId");
        uniqueId = (String) chain.get("uniqueId");
        chainName = (String) chain.get("name");
        for (Object o : Json.arr(seed.get("outlets"))) outlets.add(Json.obj(o));
        for (Object o : Json.arr(seed.get("accounts"))) {
            Map<String, Object> a = Json.obj(o);
            Account acc = newAccount((String) a.get("email"), (String) a.get("name"), (String) a.get("phone"));
            acc.password = (String) a.get("password");
            acc.bdate = (String) a.get("bdate");
            acc.adate = (String) a.get("adate");
        }
        for (Object o : Json.arr(seed.get("facebook"))) {
            Map<String, Object> f = Json.obj(o);
            facebook.put((String) f.get("token"), f);
        }
    }

    static String readResource(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True for the chain's id or one of its outlets' ids. */
    boolean knownRestaurant(String id) {
        return id != null && (id.equals(chainId) || outlet(id) != null);
    }

    /** The account's saved delivery addresses, a live list (added to, changed and emptied in place). */
    List<Map<String, Object>> addresses(Account a) {
        List<Map<String, Object>> list = addresses.get(a.email);
        if (list == null) {
            list = new ArrayList<>();
            List<Object> seeded = Json.arr(Json.obj(menu.get("addresses")).get(a.email));
            if (seeded != null) for (Object o : seeded) list.add(new java.util.LinkedHashMap<>(Json.obj(o)));
            addresses.put(a.email, list);
        }
        return list;
    }

    /** The account's saved address with this _id, or null. */
    Map<String, Object> address(Account a, String id) {
        for (Map<String, Object> m : addresses(a)) if (m.get("_id").equals(id)) return m;
        return null;
    }

    Map<String, Object> outlet(String id) {
        for (Map<String, Object> o : outlets) if (o.get("restId").equals(id)) return o;
        return null;
    }

    Account newAccount(String email, String name, String phone) {
        Account a = new Account();
        a.id = hex(12);
        a.email = email;
        a.username = uniqueId + email;
        a.name = name;
        a.phone = phone;
        accounts.add(a);
        return a;
    }

    /** By login name ("CCPA_" + e-mail), ignoring case as e-mail addresses do. */
    Account byUsername(String username) {
        if (username == null) return null;
        for (Account a : accounts) if (a.username.equalsIgnoreCase(username.trim())) return a;
        return null;
    }

    Account byEmail(String email) {
        return email == null ? null : byUsername(uniqueId + email);
    }

    /** By phone; takes "91"+10 digits or the bare 10 digits. */
    Account byPhone(String phone) {
        String p = phone(phone);
        if (p == null) return null;
        for (Account a : accounts) if (p.equals(a.phone)) return a;
        return null;
    }

    Account session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    /** Binds the account to the client's current session if it has one, else to a new one. */
    String openSession(String sid, Account a) {
        if (sid == null || !sid.startsWith("s%3A")) sid = "s%3A" + token(24) + "." + token(32);
        sessions.put(sid, a);
        return sid;
    }

    /** Normalises a phone to "91"+10 digits; null when it is not one. */
    static String phone(String p) {
        if (p == null) return null;
        p = p.trim();
        if (p.matches("\\d{10}")) return "91" + p;
        return p.matches("91\\d{10}") ? p : null;
    }

    String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < bytes; k++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    String token(int len) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    /** The stored feedback this phone ("91"+10 digits or 10 digits) sent, oldest first. */
    List<Map<String, Object>> feedbackOf(String phone) {
        List<Map<String, Object>> mine = new ArrayList<>();
        String p = phone(phone);
        for (Map<String, Object> f : feedback) if (p != null && p.equals(String.valueOf(f.get("phNo")))) mine.add(f);
        return mine;
    }

    /** The reservations of this phone ("91"+10 digits or 10 digits) at this outlet (every outlet for null), oldest first. */
    List<Map<String, Object>> reservationsOf(String restId, String phone) {
        List<Map<String, Object>> mine = new ArrayList<>();
        String p = phone(phone);
        for (Map<String, Object> r : reservations)
            if (p != null && p.equals(r.get("phone")) && (restId == null || restId.equals(r.get("restId")))) mine.add(r);
        return mine;
    }
}
