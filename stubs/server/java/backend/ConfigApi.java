/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * The chain's configuration from the seed: the B2C app config (banners, outlets), the feedback
 * categories, and the banner images this server draws itself.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ConfigApi {

    /** Outlet fields copied from the seed into the app config, as parseB2CconfigResults reads them. */
    private static final String[] OUTLET_FIELDS = {"restId", "restName", "restocity", "location", "b2cTabs",
            "b2cSocial", "fbId", "taId", "twId", "insId", "timings", "menuVersion", "mgrnums", "geniemgrnums",
            "table", "contactNumbers", "payrsrv", "payrsrvpax", "discountpayrsrv", "bookingcapacity"};

    /** Feedback fields as parseCategoryResult reads them. */
    private static final String[] FEEDBACK_FIELDS = {"fbver", "fbexp", "feedbackQ", "feedbackKnowOpt", "feedbackDynQ"};

    private ConfigApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/admin/getb2cappconfig", c -> appConfig(s, c));
        r.get("/admin/getfeedbackcategories", c -> feedbackCategories(s, c));
        r.get("/images/*", c -> image(s, c));
    }

    private static Reply appConfig(Store s, Call c) {
        if (!s.knownRestaurant(c.q("restid"))) return Reply.error(404, "Unknown restaurant");
        List<Object> banners = new ArrayList<>();
        for (Object b : Json.arr(s.seed.get("banners"))) banners.add(c.baseUrl + "/images/" + b + ".png");
        List<Object> outlets = new ArrayList<>();
        for (Map<String, Object> o : s.outlets) {
            Map<String, Object> conf = Json.map();
            for (String k : OUTLET_FIELDS) if (o.containsKey(k)) conf.put(k, o.get(k));
            // Holidays are kept in the seed as days from today, so they always lie ahead; sent at
            // noon UTC, which the app's cut to local midnight keeps on the same calendar day.
            List<Object> holidays = new ArrayList<>();
            List<Object> offsets = Json.arr(o.get("holidayOffsetDays"));
            if (offsets != null)
                for (Object d : offsets) holidays.add(LocalDate.now().plusDays(((Number) d).longValue()) + "T12:00:00.000Z");
            conf.put("holidays", holidays);
            outlets.add(conf);
        }
        return Reply.ok(Json.map("b2cAppConfig", Json.map("homeBanners", banners, "restosConf", outlets)));
    }

    private static Reply feedbackCategories(Store s, Call c) {
        String id = c.q("restId");
        if (!s.knownRestaurant(id)) return Reply.error(404, "Unknown restaurant");
        Map<String, Object> outlet = s.outlet(id);
        Map<String, Object> fb = Json.obj(outlet != null && outlet.containsKey("feedback") ? outlet.get("feedback")
                : s.seed.get("feedback"));
        Map<String, Object> out = Json.map();
        for (String k : FEEDBACK_FIELDS) if (fb.containsKey(k)) out.put(k, fb.get(k));
        return Reply.ok(out);
    }

    private static Reply image(Store s, Call c) {
        String name = c.rest.endsWith(".png") ? c.rest.substring(0, c.rest.length() - 4) : null;
        Map<String, Object> img = name == null ? null : Json.obj(Json.obj(s.seed.get("images")).get(name));
        if (img == null) return Reply.error(404, "No such image");
        int rgb = Integer.parseInt(((String) img.get("color")).substring(1), 16);
        return Reply.png(Png.solid(((Number) img.get("width")).intValue(), ((Number) img.get("height")).intValue(), rgb));
    }
}
