/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * Guest feedback: the static form (/admin/addfeedbackexp: one rating per category key and
 * "key_sub" per sub-question) and the dynamic form (/admin/dynamicaddfeedbackext: a group array),
 * each checked against the outlet's questions and stored per outlet; and the outlet's reviews,
 * newest first, ten a page (/admin/feedbacklistbyratingdatelimit). Seeded from backend/feedback.json.
 */
package backend;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackApi {

    static final int PAGE = 10;
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private FeedbackApi() {
    }

    static void register(Router r, final Store s) {
        Map<String, Object> seed = Json.obj(Json.parse(Store.readResource("/backend/feedback.json")));
        // An outlet's own questions, laid over the chain's (ConfigApi serves outlet "feedback").
        Map<String, Object> own = Json.obj(seed.get("outletFeedback"));
        for (String id : own.keySet()) {
            Map<String, Object> fb = Json.map();
            fb.putAll(Json.obj(s.seed.get("feedback")));
            fb.putAll(Json.obj(own.get(id)));
            s.outlet(id).put("feedback", fb);
        }
        long now = System.currentTimeMillis();
        for (Object o : Json.arr(seed.get("reviews"))) {
            Map<String, Object> v = Json.obj(o);
            String restId = (String) v.get("restId");
            Map<String, Object> f = record(s, restId, (String) v.get("name"), (String) v.get("phone"), null,
                    now - ((Number) v.get("daysAgo")).longValue() * DAY_MS - 3600_000L, (String) v.get("cmt"));
            staticRatings(questions(s, restId), Json.obj(v.get("ratings")), f);
            s.feedback.add(f);
        }
        r.post("/admin/addfeedbackexp", c -> addStatic(s, c));
        r.post("/admin/dynamicaddfeedbackext", c -> addDynamic(s, c));
        r.get("/admin/feedbacklistbyratingdatelimit", c -> reviews(s, c));
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    /** The questions the outlet asks (its own, else the chain's). */
    static Map<String, Object> questions(Store s, String restId) {
        Map<String, Object> o = s.outlet(restId);
        return Json.obj(o != null && o.containsKey("feedback") ? o.get("feedback") : s.seed.get("feedback"));
    }

    private static Map<String, Object> record(Store s, String restId, String name, String phone, String email,
                                              long regTime, String cmt) {
        String p = Store.phone(phone);
        Map<String, Object> f = Json.map("_id", s.hex(12), "restId", restId, "name", name,
                "phNo", p == null ? 0L : Long.parseLong(p));
        if (email != null) f.put("email", email);
        f.put("regtime", iso(regTime));
        f.put("cmt", cmt == null ? "" : cmt);
        f.put("type", 2L);
        return f;
    }

    /**
     * Stores the static form's ratings in the question layout (value, wgt and key per category
     * and sub-question), and the weighted mean; null when a category is not rated 1 to 5.
     */
    private static String staticRatings(Map<String, Object> q, Map<String, Object> ratings, Map<String, Object> f) {
        List<Object> cats = new ArrayList<>();
        double sum = 0, wgts = 0;
        for (Object e : Json.arr(q.get("feedbackQ"))) {
            for (Map.Entry<String, Object> cat : Json.obj(e).entrySet()) {
                Map<String, Object> def = Json.obj(cat.getValue());
                long wgt = ((Number) def.get("wgt")).longValue();
                if (wgt <= 0) continue;
                int value = rating(ratings.get(cat.getKey()));
                if (value < 1) return "Please rate " + def.get("key");
                Map<String, Object> out = Json.map("value", (long) value, "wgt", wgt, "key", def.get("key"));
                for (Map.Entry<String, Object> sub : def.entrySet()) {
                    Map<String, Object> subDef = Json.obj(sub.getValue());
                    if (subDef == null) continue;
                    Object given = ratings.get(cat.getKey() + "_" + sub.getKey());
                    out.put(sub.getKey(), Json.map("value", (long) (given == null ? -1 : rating(given)),
                            "wgt", subDef.get("wgt"), "key", subDef.get("key")));
                }
                cats.add(Json.map(cat.getKey(), out));
                sum += value * wgt;
                wgts += wgt;
            }
        }
        f.put("_v", 0L);
        f.put("feedbackQ", cats);
        f.put("overallRating", Math.round(sum / wgts * 10) / 10.0);
        return null;
    }

    /** 1 to 5, or -1 for anything else. */
    private static int rating(Object v) {
        if (!(v instanceof Number)) return -1;
        long n = ((Number) v).longValue();
        return n >= 1 && n <= 5 ? (int) n : -1;
    }

    private static Map<String, Object> fromBody(Store s, Call c, String restId) {
        Store.Account a = s.session(c.sid);
        String name = c.field("name") != null ? c.field("name") : a != null ? a.name : null;
        String phone = c.field("phNo") != null ? c.field("phNo") : a != null ? a.phone : null;
        String email = c.field("email") != null ? c.field("email") : a != null ? a.email : null;
        Object reg = Json.obj(c.body).get("regTime");
        return record(s, restId, name == null ? "Guest" : name, phone, email,
                reg instanceof Number ? ((Number) reg).longValue() : System.currentTimeMillis(), c.field("cmt"));
    }

    private static Reply addStatic(Store s, Call c) {
        String restId = c.field("restid");
        if (s.outlet(restId) == null) return Reply.error(404, "Unknown restaurant");
        Map<String, Object> f = fromBody(s, c, restId);
        String missing = staticRatings(questions(s, restId), Json.obj(c.body), f);
        if (missing != null) return Reply.error(400, missing);
        s.feedback.add(f);
        return Reply.ok(Json.map("status", 1, "Msg", "Thank you for your feedback"));
    }

    private static Reply addDynamic(Store s, Call c) {
        String restId = c.field("restId") != null ? c.field("restId") : c.field("restid");
        if (s.outlet(restId) == null) return Reply.error(404, "Unknown restaurant");
        List<Object> group = Json.arr(Json.obj(c.body).get("group"));
        if (group == null) return Reply.error(400, "group is required");
        List<Object> cats = new ArrayList<>();
        double sum = 0, wgts = 0;
        for (Object o : Json.arr(questions(s, restId).get("feedbackDynQ"))) {
            Map<String, Object> def = Json.obj(o);
            long wgt = ((Number) def.get("wgt")).longValue();
            if (wgt <= 0) continue;
            int value = -1;
            List<Object> subs = new ArrayList<>();
            for (Object g : group) {
                Map<String, Object> given = Json.obj(g);
                if (def.get("key").equals(given.get("key"))) {
                    value = rating(given.get("value"));
                    if (given.get("sub_cat") != null) subs = Json.arr(given.get("sub_cat"));
                }
            }
            if (value < 1) return Reply.error(400, "Please rate " + def.get("key"));
            cats.add(Json.map("key", def.get("key"), "value", (long) value, "wgt", wgt, "sub_cat", subs));
            sum += value * wgt;
            wgts += wgt;
        }
        Map<String, Object> f = fromBody(s, c, restId);
        f.put("_v", 1L);
        f.put("feedbackDynQ", cats);
        f.put("overallRating", Math.round(sum / wgts * 10) / 10.0);
        s.feedback.add(f);
        return Reply.ok(Json.map("status", 1, "Msg", "Thank you for your feedback"));
    }

    private static Reply reviews(Store s, Call c) {
        String restId = c.q("resId");
        if (s.outlet(restId) == null) return Reply.error(404, "Unknown restaurant");
        int skip = c.q("skip") == null ? 0 : Integer.parseInt(c.q("skip"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> f : s.feedback) if (restId.equals(f.get("restId"))) mine.add(f);
        // Newest first: the ISO times sort as text.
        mine.sort((a, b) -> ((String) b.get("regtime")).compareTo((String) a.get("regtime")));
        List<Object> page = new ArrayList<>();
        for (int k = skip; k < mine.size() && k < skip + PAGE; k++) page.add(mine.get(k));
        return Reply.ok(page);
    }
}
