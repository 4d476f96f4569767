/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * /client/*: online ordering after the menu: coupons (the rules of the seed's coupons), loyalty
 * points, the customer's delivery addresses, placing an order (cash, PayU, or PayPal verified
 * afterwards) and the customer's orders. Coupons come from menu.json (listed) and orders.json
 * (unlisted); addresses are the Store's (Store.addresses, which /client/getAddress lists); orders
 * live on the accounts (Store.Account.orders), where the timeline reads them too.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderApi {

    /** The times the app's order parser reads: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);

    /** payment_mode of an order added before its PayPal payment; it is listed once verified. */
    static final int PAYPAL_PENDING = 10;

    private OrderApi() {
    }

    static void register(Router r, final Store s) {
        Map<String, Object> seed = Json.obj(Json.parse(Store.readResource("/backend/orders.json")));
        final List<Object> coupons = new ArrayList<>(Json.arr(s.menu.get("coupons")));
        coupons.addAll(Json.arr(seed.get("coupons")));
        final Map<String, Integer> points = new HashMap<>();
        for (Map.Entry<String, Object> e : Json.obj(seed.get("loyalty")).entrySet())
            points.put(Store.phone(e.getKey()), ((Number) e.getValue()).intValue());
        for (Map.Entry<String, Object> e : Json.obj(seed.get("orders")).entrySet())
            for (Object o : Json.arr(e.getValue())) {
                Map<String, Object> body = Json.obj(o);
                long days = ((Number) body.get("daysAgo")).longValue();
                Map<String, Object> order = order(s, s.byEmail(e.getKey()), body,
                        Instant.now().minusSeconds(days * 86400));
                moveOn(order, (int) num(body.get("status")));
            }

        r.post("/client/applyCoupon", c -> applyCoupon(s, coupons, c));
        r.get("/client/getUserLoyalty", c -> loyalty(s, points, c));
        r.post("/client/addDeliveryAddress", c -> addDeliveryAddress(s, c));
        r.post("/client/updateDeliveryAddress", c -> updateDeliveryAddress(s, c));
        r.post("/client/deleteAddress", c -> deleteAddress(s, c));
        r.post("/client/addOrder", c -> addOrder(s, points, c));
        r.post("/client/verifyPaypalPayment", c -> verifyPaypal(s, c));
        r.get("/client/getMyClientOrders", c -> myOrders(s, c));
    }

    // ---- coupons and loyalty ----

    /**
     * The coupon's terms with status 200; a code the customer cannot use has another status in the
     * body (404 unknown, 201 expired, 202 already used, 203 not at this outlet) and a message.
     * The minimum bill and the cap (maxB, 0 = none) are applied by the app to its cart.
     */
    private static Reply applyCoupon(Store s, List<Object> coupons, Call c) {
        String code = c.field("cc") == null ? "" : c.field("cc").trim();
        Map<String, Object> coupon = null;
        for (Object o : coupons)
            if (((String) Json.obj(o).get("couponCode")).equalsIgnoreCase(code)) coupon = Json.obj(o);
        if (coupon == null) return Reply.ok(Json.map("status", 404, "message", "Invalid promo code"));
        if (Boolean.TRUE.equals(coupon.get("expired")))
            return Reply.ok(Json.map("status", 201, "message", "This offer has expired"));
        List<Object> outlets = Json.arr(coupon.get("restIds"));
        if (outlets != null && !outlets.contains(c.field("resId")))
            return Reply.ok(Json.map("status", 203, "message", "This offer is not valid at this outlet"));
        Store.Account a = s.byPhone(c.field("userphone"));
        if (Boolean.TRUE.equals(coupon.get("oncePerCustomer")) && a != null)
            for (Map<String, Object> o : a.orders)
                if (code.equalsIgnoreCase(String.valueOf(o.get("couponCode"))))
                    return Reply.ok(Json.map("status", 202, "message", "You have already used this offer"));
        return Reply.ok(Json.map("status", 200, "type", coupon.get("type"), "d", coupon.get("d"),
                "mB", coupon.get("mB"), "maxB", coupon.get("maxB"), "message", coupon.get("message")));
    }

    private static Reply loyalty(Store s, Map<String, Integer> points, Call c) {
        if (!s.knownRestaurant(c.q("restId"))) return Reply.error(404, "Unknown restaurant");
        Integer p = points.get(Store.phone(c.q("phoneNo")));
        return Reply.ok(Json.map("points", p == null ? 0 : p));
    }

    // ---- delivery addresses ----

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static Reply addDeliveryAddress(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("mail"));
        if (a == null) return Reply.error(404, "Unknown customer");
        if (blank(c.field("name")) || blank(c.field("address")) || blank(c.field("pincode")) || blank(c.field("city")))
            return Reply.error(400, "name, address, pincode and city are required");
        Map<String, Object> addr = Json.map("_id", s.hex(12), "name", c.field("name"), "pincode", c.field("pincode"),
                "address", c.field("address"), "landmark", c.field("landmark"), "city", c.field("city"),
                "state", "", "phno", a.phone);
        s.addresses(a).add(addr);
        return Reply.ok(Json.map("status", 1, "addressID", addr.get("_id")));
    }

    private static Reply updateDeliveryAddress(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("mail"));
        Map<String, Object> addr = a == null ? null : s.address(a, c.field("addrId"));
        if (addr == null) return Reply.error(404, "Unknown address");
        if (blank(c.field("addrLabel")) || blank(c.field("addrFull")) || blank(c.field("pinCode")) || blank(c.field("city")))
            return Reply.error(400, "addrLabel, addrFull, pinCode and city are required");
        addr.put("name", c.field("addrLabel"));
        addr.put("pincode", c.field("pinCode"));
        addr.put("address", c.field("addrFull"));
        addr.put("landmark", c.field("landmark"));
        addr.put("city", c.field("city"));
        return Reply.ok(Json.map("status", 1, "addressID", addr.get("_id")));
    }

    private static Reply deleteAddress(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("mail"));
        Map<String, Object> addr = a == null ? null : s.address(a, c.field("addrId"));
        if (addr == null) return Reply.error(404, "Unknown address");
        s.addresses(a).remove(addr);
        return Reply.ok(Json.map("status", 1, "addressID", addr.get("_id")));
    }

    // ---- orders ----

    private static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stores an order of the /client/addOrder body for the account, in the form the app's order
     * parser reads (status 0, placed at the given time) and answers it.
     */
    static Map<String, Object> order(Store s, Store.Account a, Map<String, Object> body, Instant at) {
        List<Object> items = new ArrayList<>();
        double subtotal = 0;
        for (Object o : Json.arr(body.get("menuItems"))) {
            Map<String, Object> in = Json.obj(o);
            double qty = num(in.get("iQuantity"));
            double unit = num(in.get("iCost"));
            Map<String, Object> item = Json.map("_id", in.get("vID"), "menuitem", in.get("vTitle"), "cost", unit,
                    "quantity", (long) qty, "itemId", (long) num(in.get("pos_idine_sitemCode")));
            List<Object> custs = new ArrayList<>();
            if (Json.arr(in.get("customization")) != null)
                for (Object co : Json.arr(in.get("customization"))) {
                    Map<String, Object> cust = Json.obj(co);
                    List<Object> custItems = new ArrayList<>();
                    for (Object ci : Json.arr(cust.get("custItems"))) {
                        Map<String, Object> x = Json.obj(ci);
                        unit += num(x.get("cost")) * num(x.get("quantity"));
                        custItems.add(Json.map("_id", x.get("_id"), "cost", num(x.get("cost")),
                                "quantity", (long) num(x.get("quantity")), "menuitem", x.get("menuitem")));
                    }
                    custs.add(Json.map("_id", s.hex(12), "name", Json.obj(cust.get("itemType")).get("name"),
                            "select", 1L, "isMandatory", 0L, "custItems", custItems));
                }
            if (!custs.isEmpty()) item.put("customization", custs);
            List<Object> addons = new ArrayList<>();
            if (Json.arr(in.get("addons")) != null)
                for (Object ao : Json.arr(in.get("addons"))) {
                    Map<String, Object> x = Json.obj(ao);
                    unit += num(x.get("cost")) * num(x.get("quantity"));
                    addons.add(Json.map("_id", x.get("_id"), "cost", num(x.get("cost")),
                            "quantity", (long) num(x.get("quantity")), "menuitem", x.get("menuitem"),
                            "categoryName", "", "addonsMin", 0L, "addonsMax", 0L));
                }
            if (!addons.isEmpty()) item.put("addons", addons);
            subtotal += unit * qty;
            items.add(item);
        }
        double discount = num(body.get("discount"));
        double loyalty = num(body.get("loyaltyPoints"));
        double delivery = num(body.get("deliveryCharge"));
        double total = num(body.get("totalCost"));
        // The outlet's billing taxes, as percentages of the bill after discount and points.
        Map<String, Object> billing = Json.obj(MenuApi.config(s, (String) body.get("restId")).get("billing"));
        Map<String, Object> extra = billing == null ? null : Json.obj(billing.get("extraTax"));
        List<Object> taxRows = new ArrayList<>();
        if (billing != null) {
            tax(s, taxRows, "VAT", num(billing.get("vat")), subtotal - discount - loyalty);
            tax(s, taxRows, "Service Tax", num(billing.get("serviceTax")) * 0.4, subtotal - discount - loyalty);
            tax(s, taxRows, "Service Charge", num(billing.get("serviceCharge")), subtotal - discount - loyalty);
            tax(s, taxRows, "Packaging Charge", num(billing.get("packagingCharge")), subtotal - discount - loyalty);
        }
        if (extra != null) tax(s, taxRows, (String) extra.get("name"), num(extra.get("value")), subtotal - discount - loyalty);
        int mode = (int) num(body.get("payment_mode"));
        Map<String, Object> addr = Json.obj(body.get("addr"));
        String time = ISO.format(at);
        Map<String, Object> order = Json.map("_id", s.hex(12), "orderId", String.valueOf(1001 + orderCount(s)),
                "orderItems", items, "taxes", taxRows, "deliveryCharge", delivery, "discount", discount,
                "couponCode", body.get("couponCode"), "loyaltyPoints", (long) loyalty,
                "userId", a.id, "username", a.name, "useremail", a.email,
                "userphoneno", body.containsKey("phno") ? body.get("phno") : a.phone,
                "resId", body.get("restId"), "time", time, "acceptedtime", "", "dispatchedTime", "",
                "deliveredtime", "", "cancelledTime", "", "modified_time", time,
                "orderForLaterTime", laterTime(body.get("orderForLaterTime")),
                "status", 0L, "oldStatus", 0L, "type", (long) num(body.get("type")), "cancel_reason", 0L,
                "source", (long) num(body.get("source")), "payment_mode", (long) mode,
                "payment_type", mode == 1 ? 1L : 0L, "payment_details", body.get("payment_details"),
                "comments", body.get("comments"), "totalCost", total);
        // A delivery partner's details come with delivery orders only.
        if (addr != null) {
            order.put("address_json", addr);
            order.put("vendor_details", Json.map("delivery_id", "", "driver_name", "", "driver_phone", "", "order_id", "",
                    "tracking_link", "", "billPndg", 0L, "state", 0L, "vendor", 0L));
        }
        order.values().removeIf(v -> v == null);
        a.orders.add(order);
        return order;
    }

    /** Sets an order's status (1 preparing, 2 dispatched, 3 delivered, 4 cancelled) and stamps its time. */
    static void moveOn(Map<String, Object> order, int status) {
        String[] stamp = {null, "acceptedtime", "dispatchedTime", "deliveredtime", "cancelledTime"};
        String now = ISO.format(Instant.now());
        order.put("oldStatus", order.get("status"));
        order.put("status", (long) status);
        if (status > 0 && status < stamp.length) order.put(stamp[status], now);
        order.put("modified_time", now);
    }

    private static void tax(Store s, List<Object> rows, String name, double percent, double base) {
        if (percent > 0)
            rows.add(Json.map("_id", s.hex(12), "name", name, "amount", Math.round(base * percent) / 100.0, "percent", percent));
    }

    private static int orderCount(Store s) {
        int n = 0;
        for (Store.Account a : s.accounts) n += a.orders.size();
        return n;
    }

    /** The app sends a later order's time as java.util.Date.toString(); "" for an order now. */
    private static String laterTime(Object v) {
        if (v == null || v.toString().isEmpty()) return "";
        try {
            return ISO.format(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(v.toString()).toInstant());
        } catch (ParseException e) {
            return "";
        }
    }

    private static Reply addOrder(Store s, Map<String, Integer> points, Call c) {
        Map<String, Object> body = Json.obj(c.body);
        Store.Account a = s.session(c.sid);
        if (a == null || !a.id.equals(c.field("_id"))) return Reply.error(401, "Session invalid");
        if (!s.knownRestaurant(c.field("restId"))) return Reply.error(404, "Unknown restaurant");
        List<Object> items = body == null ? null : Json.arr(body.get("menuItems"));
        if (items == null || items.isEmpty()) return Reply.error(400, "The order has no items");
        long type = (long) num(body.get("type"));
        if (type != 3 && type != 5 && body.get("addr") == null)
            return Reply.error(400, "A delivery order needs an address");
        int mode = (int) num(body.get("payment_mode"));
        if (mode == 1 && !"success".equalsIgnoreCase(String.valueOf(
                Json.obj(body.get("payment_details")) == null ? null : Json.obj(body.get("payment_details")).get("status"))))
            return Reply.error(402, "Payment not completed");
        int used = (int) num(body.get("loyaltyPoints"));
        Integer have = points.get(a.phone);
        if (used > 0 && (have == null || have < used)) return Reply.error(400, "Not enough loyalty points");
        if (used > 0) points.put(a.phone, have - used);
        Map<String, Object> order = order(s, a, body, Instant.now());
        return Reply.ok(Json.map("status", 1, "orderId", order.get("orderId")));
    }

    /** Marks a PayPal order paid when the confirmation says the payment was approved. */
    private static Reply verifyPaypal(Store s, Call c) {
        Map<String, Object> order = null;
        for (Store.Account a : s.accounts)
            for (Map<String, Object> o : a.orders)
                if (o.get("orderId").equals(c.field("orderId"))) order = o;
        if (order == null || num(order.get("payment_mode")) != PAYPAL_PENDING)
            return Reply.error(404, "No order awaiting PayPal payment");
        Map<String, Object> info = Json.obj(Json.obj(c.body).get("paypalPaymentInfo"));
        Map<String, Object> confirmation = info == null ? null : Json.obj(info.get("confirmation"));
        Map<String, Object> response = confirmation == null ? null : Json.obj(confirmation.get("response"));
        if (response == null || !"approved".equals(response.get("state")))
            return Reply.error(402, "Payment not approved");
        order.put("payment_type", 1L);
        order.put("payment_details", confirmation);
        return Reply.ok(Json.map("status", 1, "orderId", order.get("orderId")));
    }

    /** The customer's orders, oldest first (the app lists them newest first); unpaid PayPal ones left out. */
    private static Reply myOrders(Store s, Call c) {
        Store.Account a = null;
        for (Store.Account x : s.accounts) if (x.id.equals(c.q("custId"))) a = x;
        if (a == null) return Reply.error(404, "Unknown customer");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : a.orders)
            if (num(o.get("payment_mode")) != PAYPAL_PENDING || num(o.get("payment_type")) == 1) out.add(o);
        return Reply.ok(out);
    }
}
