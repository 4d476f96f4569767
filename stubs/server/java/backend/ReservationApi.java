/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * Table reservations and buzzes. The server's clock (/client/getCurrentTime); the booking
 * (/admin/addRsrvExt) and the pay-and-reserve duplicate check (/admin/reservationcheck), which
 * refuse a past time, a holiday, a time that is not one of the outlet's slots and a full slot
 * (answer {status: 500, Msg}; the app reads every other status as success); the covers booked per
 * slot of a day (/admin/restosRsrvSlotAvailability, against the outlets' bookingcapacity); the
 * guest's coming reservations (/admin/appfuturereservation) and their cancelling
 * (/admin/removefromreservationlistext); an outlet's tables (/admin/alltablesforb2c) and the buzz
 * for the waiter or the genie (/admin/buzzwaiter_new). Reservations are kept in Store.reservations
 * per outlet and phone ("91"+10 digits; the app sends the phone with and without "91"), seeded
 * from backend/reservations.json. Times are the server's local times (the JVM's zone).
 */
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReservationApi {

    static final int PENDING = 0, CONFIRMED = 1, WAITLISTED = 2, CANCELLED = 4;
    /** The app's answer check: this status means refused, every other one accepted. */
    private static final int REFUSED = 500;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");

    private ReservationApi() {
    }

    static void register(Router r, final Store s) {
        Map<String, Object> seed = Json.obj(Json.parse(Store.readResource("/backend/reservations.json")));
        for (Object o : Json.arr(seed.get("reservations"))) {
            Map<String, Object> v = Json.obj(o);
            LocalDateTime at = LocalDate.now().plusDays(((Number) v.get("dayOffset")).longValue())
                    .atTime(Integer.parseInt(((String) v.get("time")).substring(0, 2)), Integer.parseInt(((String) v.get("time")).substring(2)));
            long ms = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            Map<String, Object> res = record(s, (String) v.get("restId"), (String) v.get("phone"), (String) v.get("guestname"),
                    (String) v.get("email"), ((Number) v.get("pax")).intValue(), ms, (String) v.get("guestcomment"),
                    ms - 3 * FeedbackApi.DAY_MS, ((Number) v.get("rsrvStatus")).intValue());
            if (v.containsKey("preOrderDetails")) res.put("preOrderDetails", v.get("preOrderDetails"));
            s.reservations.add(res);
        }
        r.get("/client/getCurrentTime", c -> Reply.ok(Json.map("time", now(s))));
        r.post("/admin/reservationcheck", c -> book(s, c, true));
        r.post("/admin/addRsrvExt", c -> book(s, c, false));
        r.get("/admin/restosRsrvSlotAvailability", c -> slotAvailability(s, c));
        r.get("/admin/appfuturereservation", c -> futureReservations(s, c));
        r.post("/admin/removefromreservationlistext", c -> cancel(s, c));
        r.get("/admin/alltablesforb2c", c -> tables(s, c));
        r.post("/admin/buzzwaiter_new", c -> buzz(s, c));
    }

    /** The server's clock: the real time plus what a test set through BackendServer.setClock. */
    static long now(Store s) {
        return System.currentTimeMillis() + s.clockOffsetMs;
    }

    private static Map<String, Object> record(Store s, String restId, String phone, String name, String email, int pax,
                                              long at, String comment, long regTime, int status) {
        return Json.map("resId", s.hex(12), "restId", restId, "phone", Store.phone(phone), "guestname", name,
                "email", email, "pax", pax, "reservedTime", at, "resTime", FeedbackApi.iso(at), "rsrvStatus", status,
                "guestcomment", comment == null ? "" : comment, "regTime", regTime, "src", 3);
    }

    /** The outlet when it takes reservations (b2cTabs bit 1), else null. */
    private static Map<String, Object> reservingOutlet(Store s, String id) {
        Map<String, Object> o = s.outlet(id);
        return o != null && (((Number) o.get("b2cTabs")).intValue() & 1) != 0 ? o : null;
    }

    private static boolean live(Map<String, Object> res) {
        int st = ((Number) res.get("rsrvStatus")).intValue();
        return st == PENDING || st == CONFIRMED || st == WAITLISTED;
    }

    private static LocalDateTime local(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    /** Covers of the live reservations at the outlet on that day, at that slot ("HHMM"). */
    private static int booked(Store s, String restId, LocalDate day, String slot) {
        int covers = 0;
        for (Map<String, Object> res : s.reservations) {
            LocalDateTime at = local(((Number) res.get("reservedTime")).longValue());
            if (restId.equals(res.get("restId")) && live(res) && at.toLocalDate().equals(day) && at.format(HHMM).equals(slot))
                covers += ((Number) res.get("pax")).intValue();
        }
        return covers;
    }

    private static boolean holiday(Map<String, Object> outlet, LocalDate day) {
        List<Object> offsets = Json.arr(outlet.get("holidayOffsetDays"));
        if (offsets != null)
            for (Object d : offsets) if (LocalDate.now().plusDays(((Number) d).longValue()).equals(day)) return true;
        return false;
    }

    /** Why the outlet cannot take this party at that time, or null when it can. */
    private static String refusal(Store s, Map<String, Object> outlet, long at, int pax) {
        LocalDateTime when = local(at);
        if (at <= now(s)) return "The time of the reservation has passed";
        if (holiday(outlet, when.toLocalDate())) return "The outlet is closed on " + when.toLocalDate();
        List<Object> timings = Json.arr(outlet.get("timings"));
        int slot = timings.indexOf(when.format(HHMM));
        if (slot < 0) return "The outlet takes no reservations at " + when.toLocalTime();
        int capacity = ((Number) Json.arr(outlet.get("bookingcapacity")).get(slot)).intValue();
        if (booked(s, (String) outlet.get("restId"), when.toLocalDate(), when.format(HHMM)) + pax > capacity)
            return "The slot is full";
        if (((Number) outlet.get("payrsrv")).intValue() == 1 && pax > ((Number) outlet.get("payrsrvpax")).intValue())
            return "At most " + outlet.get("payrsrvpax") + " guests";
        return null;
    }

    /**
     * The booking, or with check the duplicate check before payment, which also refuses a phone
     * that already holds a reservation at the outlet on that day and stores nothing.
     */
    private static Reply book(Store s, Call c, boolean check) {
        Map<String, Object> outlet = reservingOutlet(s, c.field("restId"));
        if (outlet == null) return Reply.error(404, "Unknown restaurant");
        Map<String, Object> body = Json.obj(c.body);
        String phone = Store.phone(c.field("guestphoneno"));
        String name = c.field("guestname");
        if (name == null || name.trim().isEmpty() || phone == null || !(body.get("guestcount") instanceof Number)
                || !(body.get("reservedTime") instanceof Number))
            return Reply.error(400, "guestname, guestphoneno, guestcount and reservedTime are required");
        int pax = ((Number) body.get("guestcount")).intValue();
        long at = ((Number) body.get("reservedTime")).longValue();
        if (pax < 1) return Reply.error(400, "guestcount must be at least 1");
        String refused = refusal(s, outlet, at, pax);
        if (refused == null && check)
            for (Map<String, Object> res : s.reservationsOf((String) outlet.get("restId"), phone))
                if (live(res) && local(((Number) res.get("reservedTime")).longValue()).toLocalDate().equals(local(at).toLocalDate()))
                    refused = "You already have a reservation on this day";
        if (refused != null) return Reply.ok(Json.map("status", REFUSED, "Msg", refused));
        if (check) return Reply.ok(Json.map("status", 1, "Msg", "No reservation on this day yet"));

        Map<String, Object> pre = Json.obj(body.get("preOrderDetails"));
        String paymentId = pre == null ? null : (String) pre.get("instaMojoPaymentId");
        boolean paid = paymentId != null && !paymentId.isEmpty() && body.get("rsrvStatus") instanceof Number
                && ((Number) body.get("rsrvStatus")).intValue() == CONFIRMED;
        Map<String, Object> res = record(s, (String) outlet.get("restId"), phone, name.trim(), c.field("email"), pax, at,
                c.field("guestcomment"), body.get("regTime") instanceof Number ? ((Number) body.get("regTime")).longValue() : now(s),
                paid ? CONFIRMED : PENDING);
        for (String k : new String[]{"bday", "anniv"}) if (body.get(k) instanceof Number) res.put(k, body.get(k));
        if (pre != null) res.put("preOrderDetails", pre);
        s.reservations.add(res);
        return Reply.ok(Json.map("status", 1, "Msg", paid ? "Reservation confirmed" : "Reservation request received",
                "resId", res.get("resId")));
    }

    /**
     * isApp=1&resIds=["id",...]&date=MM/dd/yyyy -> per outlet the day's slots, each with its
     * timing in the "7:30 PM" form, its capacity and one info {covers} per live reservation.
     */
    private static Reply slotAvailability(Store s, Call c) {
        LocalDate day;
        List<Object> ids;
        try {
            day = LocalDate.parse(c.q("date"), DAY);
            ids = Json.arr(Json.parse(c.q("resIds")));
        } catch (RuntimeException e) {
            return Reply.error(400, "resIds (a JSON array) and date (MM/dd/yyyy) are required");
        }
        if (ids == null) return Reply.error(400, "resIds must be a JSON array");
        List<Object> out = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> outlet = reservingOutlet(s, String.valueOf(id));
            if (outlet == null) return Reply.error(404, "Unknown restaurant " + id);
            List<Object> slots = new ArrayList<>();
            List<Object> timings = Json.arr(outlet.get("timings"));
            for (int k = 0; k < timings.size(); k++) {
                String hhmm = (String) timings.get(k);
                List<Object> info = new ArrayList<>();
                for (Map<String, Object> res : s.reservations) {
                    LocalDateTime at = local(((Number) res.get("reservedTime")).longValue());
                    if (id.equals(res.get("restId")) && live(res) && at.toLocalDate().equals(day) && at.format(HHMM).equals(hhmm))
                        info.add(Json.map("covers", res.get("pax"), "rsrvStatus", res.get("rsrvStatus")));
                }
                int h = Integer.parseInt(hhmm.substring(0, 2));
                String timing = (h % 12 == 0 ? 12 : h % 12) + ":" + hhmm.substring(2) + (h < 12 ? " AM" : " PM");
                slots.add(Json.map("timing", timing, "capacity", Json.arr(outlet.get("bookingcapacity")).get(k), "info", info));
            }
            out.add(Json.map("restId", id, "date", c.q("date"), "slots", slots));
        }
        return Reply.ok(out);
    }

    /** {reservationList: [...]}: the phone's live reservations at the outlet from now on. */
    private static Reply futureReservations(Store s, Call c) {
        if (s.session(c.sid) == null) return Reply.error(401, "Session invalid");
        if (reservingOutlet(s, c.q("restId")) == null) return Reply.error(404, "Unknown restaurant");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> res : s.reservationsOf(c.q("restId"), c.q("phoneno")))
            if (live(res) && ((Number) res.get("reservedTime")).longValue() >= now(s)) list.add(res);
        return Reply.ok(Json.map("reservationList", list));
    }

    /** Cancels the signed-in guest's own coming reservation unless it is paid: {status: 1} or {status: 0, Msg}. */
    private static Reply cancel(Store s, Call c) {
        Store.Account a = s.session(c.sid);
        if (a == null) return Reply.error(401, "Session invalid");
        Map<String, Object> res = null;
        for (Map<String, Object> r : s.reservations) if (r.get("resId").equals(c.field("itemId"))) res = r;
        String why = res == null || !res.get("restId").equals(c.field("restId")) || !res.get("phone").equals(a.phone)
                ? "No such reservation" : !live(res) ? "The reservation is already cancelled"
                : ((Number) res.get("reservedTime")).longValue() < now(s) ? "The reservation has passed"
                : res.containsKey("preOrderDetails") ? "A paid reservation cannot be cancelled" : null;
        if (why != null) return Reply.ok(Json.map("status", 0, "Msg", why));
        res.put("rsrvStatus", CANCELLED);
        res.put("cancelComment", c.field("guestcomment"));
        return Reply.ok(Json.map("status", 1, "Msg", "Reservation cancelled"));
    }

    /** [{name}]: the outlet's tables (restoUqId = the outlet's id). */
    private static Reply tables(Store s, Call c) {
        Map<String, Object> outlet = s.outlet(c.q("restoUqId"));
        if (outlet == null) return Reply.error(404, "Unknown restaurant");
        List<Object> out = new ArrayList<>();
        for (Object t : Json.arr(outlet.get("table"))) out.add(Json.map("name", Json.obj(t).get("name")));
        return Reply.ok(out);
    }

    /** Stores the guest's message for the outlet's managers; with tablename (the genie) it must be one of its tables. */
    private static Reply buzz(Store s, Call c) {
        Map<String, Object> outlet = s.outlet(c.field("restId"));
        if (outlet == null) return Reply.error(404, "Unknown restaurant");
        String comment = c.field("comment");
        if (comment == null || comment.trim().isEmpty()) return Reply.error(400, "comment is required");
        String table = c.field("tablename");
        if (table != null) {
            boolean known = false;
            for (Object t : Json.arr(outlet.get("table"))) known |= table.equals(Json.obj(t).get("name"));
            if (!known) return Reply.error(400, "No table " + table);
        }
        Map<String, Object> b = new LinkedHashMap<>(Json.map("restId", outlet.get("restId"), "phone", c.field("phoneno"),
                "name", c.field("name"), "email", c.field("email"), "comment", comment, "managers", c.field("b2cappmgrnums"),
                "time", now(s)));
        if (table != null) b.put("tablename", table);
        s.buzzes.add(b);
        return Reply.ok(Json.map("status", 1, "Msg", "The team has been told"));
    }
}
