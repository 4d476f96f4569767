/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * Ordering data from backend/menu.json (Store.menu): the restaurant config with its billing, the
 * localities the outlets deliver to, the ordering slots, the menu, the valid coupons, and the
 * customer's saved delivery addresses (kept in the Store, which the order endpoints change).
 */
package backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MenuApi {

    /** Weekday keys in the order the app reads them (Sunday first). */
    private static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private MenuApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/client/getRestroConfig", c -> restroConfig(s, c));
        r.get("/public/widgets/onlineOrdering/getLocalities/*", c -> localities(s, c));
        r.get("/public/widgets/getOrderingSlots", c -> orderingSlots(s, c));
        r.get("/admin/getMenutItems", c -> menuItems(s, c));
        r.get("/client/getValidCoupons", c -> validCoupons(s, c));
        r.post("/client/getAddress", c -> addresses(s, c));
    }

    /** True for the chain and for an outlet that takes orders or catering (tab bits 0x100 / 0x200). */
    private static boolean ordering(Store s, String id) {
        Map<String, Object> o = s.outlet(id);
        return s.chainId.equals(id) || o != null && (((Number) o.get("b2cTabs")).intValue() & 0x300) != 0;
    }

    /** The outlet's config: restaurants.default with the outlet's own entries over it. */
    static Map<String, Object> config(Store s, String restId) {
        Map<String, Object> all = Json.obj(s.menu.get("restaurants"));
        Map<String, Object> conf = Json.map();
        conf.putAll(Json.obj(all.get("default")));
        Map<String, Object> own = Json.obj(all.get(restId));
        if (own != null) conf.putAll(own);
        return conf;
    }

    private static Reply restroConfig(Store s, Call c) {
        String id = c.q("restId");
        if (!ordering(s, id)) return Reply.error(404, "Unknown restaurant");
        return Reply.ok(config(s, id));
    }

    /** One entry per ordering outlet of the chain: name, city, id and the areas it delivers to. */
    private static Reply localities(Store s, Call c) {
        if (!s.knownRestaurant(c.rest)) return Reply.error(404, "Unknown restaurant");
        Map<String, Object> areas = Json.obj(s.menu.get("localities"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : s.outlets) {
            String id = (String) o.get("restId");
            Map<String, Object> a = Json.obj(areas.get(id));
            if (!ordering(s, id) || a == null) continue;
            Map<String, Object> entry = Json.map("restName", o.get("restName"), "restCity", o.get("restocity"),
                    "restId", id);
            entry.putAll(a);
            out.add(entry);
        }
        return Reply.ok(out);
    }

    /**
     * All seven days, each [{range: [{from, to}]}]. The seed's times are local times of the
     * server's zone; they are sent as instants on today's date, of which the app keeps the time of day.
     */
    private static Reply orderingSlots(Store s, Call c) {
        if (!ordering(s, c.q("restId"))) return Reply.error(404, "Unknown restaurant");
        Map<String, Object> seed = Json.obj(s.menu.get("orderingSlots"));
        LocalDate today = LocalDate.now();
        Map<String, Object> out = Json.map();
        for (String day : WEEK) {
            List<Object> ranges = new ArrayList<>();
            for (Object w : Json.arr(seed.get(day))) {
                List<Object> fromTo = Json.arr(w);
                ranges.add(Json.map("from", instant(today, (String) fromTo.get(0)), "to", instant(today, (String) fromTo.get(1))));
            }
            List<Object> slots = new ArrayList<>();
            slots.add(Json.map("range", ranges));
            out.put(day, slots);
        }
        return Reply.ok(out);
    }

    private static String instant(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(ISO);
    }

    /**
     * {status: 1, Menu: {menu: [items]}}. With &version=N (the reservation pre-order) only the
     * items of that menu version; items without "versions" belong to every version.
     */
    private static Reply menuItems(Store s, Call c) {
        if (!ordering(s, c.q("restId"))) return Reply.error(404, "Unknown restaurant");
        String version = c.q("version");
        List<Object> items = new ArrayList<>();
        for (Object o : Json.arr(s.menu.get("menu"))) {
            Map<String, Object> item = Json.obj(o);
            List<Object> versions = Json.arr(item.get("versions"));
            if (version != null && versions != null && !versions.contains(Long.parseLong(version))) continue;
            items.add(item);
        }
        return Reply.ok(Json.map("status", 1, "Menu", Json.map("menu", items)));
    }

    /** The coupons as the offers list shows them: code, percent or amount off, minimum bill. */
    private static Reply validCoupons(Store s, Call c) {
        if (!s.knownRestaurant(c.q("restId"))) return Reply.error(404, "Unknown restaurant");
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(s.menu.get("coupons"))) {
            Map<String, Object> k = Json.obj(o);
            boolean percent = "percent".equalsIgnoreCase((String) k.get("type"));
            out.add(Json.map("couponCode", k.get("couponCode"), "discountPercent", percent ? "" + k.get("d") : "",
                    "discountAmount", percent ? "0" : "" + k.get("d"), "minBillAmount", "" + k.get("mB")));
        }
        return Reply.ok(out);
    }

    /** {address: [...]}: the saved addresses of the customer named by "mail" ("CCPA_" + e-mail). */
    private static Reply addresses(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("mail"));
        if (a == null) return Reply.error(404, "Unknown customer");
        return Reply.ok(Json.map("address", new ArrayList<Object>(s.addresses(a))));
    }
}
