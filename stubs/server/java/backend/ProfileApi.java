/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * The signed-in guest's own data: the profile update (/client/updateuserprofile) and the timeline
 * (/admin/Appusertimelinewithfb): visits, reservations and orders ("q") and sent feedback ("fb"),
 * found by phone. Walk-in visits are seeded in backend/feedback.json; reservations, orders and
 * feedback are the ones ReservationApi, OrderApi and FeedbackApi store.
 */
package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(Router r, final Store s) {
        final Map<String, Object> visits = Json.obj(Json.obj(Json.parse(Store.readResource("/backend/feedback.json"))).get("visits"));
        r.post("/client/updateuserprofile", c -> updateProfile(s, c));
        r.get("/admin/Appusertimelinewithfb", c -> timeline(s, c, visits));
    }

    /** ms since the epoch -> "1990-01-05", the form accounts keep dates in; null for 0 (unset). */
    private static String date(Object ms) {
        long t = ms instanceof Number ? ((Number) ms).longValue() : 0;
        return t <= 0 ? null : Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static Reply updateProfile(Store s, Call c) {
        Store.Account a = s.session(c.sid);
        if (a == null) return Reply.error(401, "Session invalid");
        String username = c.field("username");
        if (username != null && !username.equalsIgnoreCase(a.username)) return Reply.error(403, "Not your profile");
        String name = c.field("uname");
        if (name == null || name.trim().isEmpty()) return Reply.error(400, "Name is required");
        a.name = name.trim();
        Map<String, Object> body = Json.obj(c.body);
        a.bdate = date(body.get("bdate"));
        a.adate = date(body.get("adate"));
        return Reply.ok(Json.map("status", 1, "Msg", "Profile updated"));
    }

    /**
     * An order (OrderApi) as a timeline entry: the order types 2 delivery, 3 pickup, 4 and 5
     * catering become the timeline's 3 home delivery, 2 take-away and 4 catering; its items are
     * already in the timeline's form.
     */
    private static Map<String, Object> order(Map<String, Object> o) {
        int type = ((Number) o.get("type")).intValue();
        String later = (String) o.get("orderForLaterTime");
        return Json.map("resId", o.get("orderId"), "type", type == 2 ? 3L : type == 3 ? 2L : 4L,
                "status", ((Number) o.get("status")).intValue() == 4 ? 3L : 1L, "src", o.get("source"),
                "restId", o.get("resId"), "comments", o.get("comments") == null ? "" : o.get("comments"),
                "resTime", later == null || later.isEmpty() ? o.get("time") : later, "regTime", o.get("time"),
                "bill", o.get("totalCost"), "orderItems", o.get("orderItems"));
    }

    private static Reply timeline(Store s, Call c, Map<String, Object> visits) {
        if (s.session(c.sid) == null) return Reply.error(401, "Session invalid");
        if (!s.knownRestaurant(c.q("restId"))) return Reply.error(404, "Unknown restaurant");
        String phone = Store.phone(c.q("phoneno"));
        List<Object> q = new ArrayList<>();
        List<Object> fb = new ArrayList<>();
        long now = System.currentTimeMillis();
        List<Object> seeded = phone == null ? null : Json.arr(visits.get(phone));
        if (seeded != null) {
            for (Object o : seeded) {
                Map<String, Object> v = Json.obj(o);
                long at = now - ((Number) v.get("daysAgo")).longValue() * FeedbackApi.DAY_MS;
                Map<String, Object> e = Json.map("_id", "v" + q.size(), "resId", "R" + (1000 + q.size()),
                        "type", v.get("type"), "status", v.get("status"), "src", v.get("src"), "restId", v.get("restId"),
                        "comments", v.get("comments"), "resTime", FeedbackApi.iso(at),
                        "regTime", FeedbackApi.iso(at - FeedbackApi.DAY_MS), "bill", v.get("bill"));
                if (((Number) v.get("status")).intValue() != 3) e.put("seatedTime", FeedbackApi.iso(at + 600_000L));
                if (v.containsKey("pax")) e.put("pax", v.get("pax"));
                if (v.containsKey("tables")) e.put("tableName", v.get("tables"));
                if (v.containsKey("orderItems")) e.put("orderItems", v.get("orderItems"));
                q.add(e);
            }
        }
        for (Map<String, Object> v : s.reservationsOf(null, phone)) {
            boolean cancelled = ((Number) v.get("rsrvStatus")).intValue() == ReservationApi.CANCELLED;
            Map<String, Object> e = Json.map("resId", v.get("resId"), "type", 1L, "status", cancelled ? 3L : 1L,
                    "src", v.get("src"), "restId", v.get("restId"), "pax", v.get("pax"), "resTime", v.get("resTime"),
                    "regTime", FeedbackApi.iso(((Number) v.get("regTime")).longValue()),
                    "comments", cancelled && v.containsKey("cancelComment") ? v.get("cancelComment") : v.get("guestcomment"));
            if (v.containsKey("preOrderDetails")) e.put("preOrderDetails", v.get("preOrderDetails"));
            q.add(e);
        }
        Store.Account guest = s.byPhone(phone);
        for (Map<String, Object> o : guest == null ? new ArrayList<Map<String, Object>>() : guest.orders) q.add(order(o));
        for (Map<String, Object> f : s.feedbackOf(phone)) {
            fb.add(Json.map("resId", f.get("_id"), "cmt", f.get("cmt"), "regtime", f.get("regtime"),
                    "type", f.get("type"), "restId", f.get("restId"), "overallRating", f.get("overallRating")));
        }
        return Reply.ok(Json.map("q", q, "fb", fb));
    }
}
