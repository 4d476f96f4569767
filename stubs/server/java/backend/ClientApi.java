/*
 * Part of the stand-in for the chain's REST back end (see BackendServer).
 * /client/*: sign-in with password, phone OTP, sign-up, Facebook sign-in, forgot password,
 * logout and GCM ids. Accounts, OTPs and sessions live in the Store.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

final class ClientApi {

    private ClientApi() {
    }

    static void register(Router r, final Store s) {
        r.post("/client", c -> login(s, c));
        r.post("/client/generateOTP", c -> generateOtp(s, c));
        r.post("/client/verifyOTP", c -> verifyOtp(s, c));
        r.post("/client/register", c -> registerAccount(s, c));
        r.get("/client/login/facebook", c -> facebook(s, c));
        r.post("/client/forgotpassword", c -> forgotPassword(s, c));
        r.get("/client/logout", c -> logout(s, c));
        r.post("/client/registergcm", c -> registerGcm(s, c));
        r.post("/client/unregistergcm", c -> unregisterGcm(s, c));
    }

    /** The profile fields FenviZaJSONParser.parseLoginResponse reads. */
    static Map<String, Object> profile(Store.Account a) {
        Map<String, Object> m = Json.map("status", 1, "_id", a.id, "username", a.username, "name", a.name,
                "phno", a.phone);
        if (a.bdate != null) m.put("bdate", appDate(a.bdate));
        if (a.adate != null) m.put("adate", appDate(a.adate));
        return m;
    }

    /** "1990-01-05" -> "Fri Jan 5 1990", the form the app parses with "EEE MMM d yyyy". */
    static String appDate(String isoDate) {
        return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("EEE MMM d yyyy", Locale.US));
    }

    private static Reply login(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("username"));
        String password = c.field("password");
        if (a == null || a.password == null || !a.password.equals(password))
            return Reply.error(401, "Invalid username or password");
        return Reply.ok(profile(a)).withSession(s.openSession(c.sid, a));
    }

    private static Reply generateOtp(Store s, Call c) {
        String phone = Store.phone(c.field("phonenumber"));
        if (phone == null) return Reply.error(400, "Invalid phone number");
        Store.Account owner = s.byPhone(phone);
        if (owner != null && owner != s.session(c.sid))
            return Reply.error(401, "This phone number is already registered");
        Store.Otp last = s.otps.get(phone);
        if (last != null && System.currentTimeMillis() < last.expiresAt - Store.OTP_LIFETIME_MS + Store.OTP_RESEND_MS)
            return Reply.ok(Json.map("status", 0, "Msg", "An OTP was just sent to +" + phone + ". Please wait a moment."));
        String code = String.format("%04d", s.random.nextInt(10000));
        s.otps.put(phone, new Store.Otp(code, System.currentTimeMillis() + Store.OTP_LIFETIME_MS));
        s.sentOtps.put(phone, code);
        // The OTP text only goes into the store's SMS outbox, which BackendServer.lastSms reads
        // back; no SMS leaves the process, whereas the back end this imitates hands the message to
        // an SMS gateway.
        s.sms.put(phone, "OTP " + code + " is your " + s.chainName + " verification code. It expires in "
                + Store.OTP_LIFETIME_MS / 60000 + " minutes.");
        return Reply.ok(Json.map("status", 1, "Msg", "OTP sent to +" + phone));
    }

    private static Reply verifyOtp(Store s, Call c) {
        String phone = Store.phone(c.field("phonenumber"));
        if (phone == null) return Reply.error(400, "Invalid phone number");
        Store.Account me = s.session(c.sid);
        Store.Account owner = s.byPhone(phone);
        if (owner != null && owner != me) return Reply.error(401, "This phone number is already registered");
        Store.Otp otp = s.otps.get(phone);
        long now = System.currentTimeMillis();
        if (otp == null || now > otp.expiresAt) {
            s.otps.remove(phone);
            return Reply.ok(Json.map("status", 0, "Msg", "OTP expired. Please request a new one."));
        }
        String typed = c.field("otp");
        if (typed == null || !otp.code.equals(typed.trim()))
            return Reply.ok(Json.map("status", 0, "Msg", "Invalid OTP. Please check and try again."));
        s.otps.remove(phone);
        s.verifiedPhones.put(phone, now + Store.VERIFIED_LIFETIME_MS);
        // A signed-in account without a phone (Facebook sign-in) gets the verified one.
        if (me != null && me.phone == null) me.phone = phone;
        return Reply.ok(Json.map("status", 1, "Msg", "Phone number verified"));
    }

    private static Reply registerAccount(Store s, Call c) {
        String username = c.field("username");
        String password = c.field("password");
        String phone = Store.phone(c.field("phno"));
        String name = c.field("customername");
        if (username == null || !username.startsWith(s.uniqueId) || username.length() == s.uniqueId.length()
                || password == null || password.isEmpty() || phone == null)
            return Reply.error(400, "username, password and phno are required");
        if (s.byUsername(username) != null) return Reply.error(401, "This e-mail is already registered");
        if (s.byPhone(phone) != null) return Reply.error(401, "This phone number is already registered");
        Long verifiedUntil = s.verifiedPhones.get(phone);
        if (verifiedUntil == null || System.currentTimeMillis() > verifiedUntil)
            return Reply.error(403, "Phone number not verified");
        s.verifiedPhones.remove(phone);
        Store.Account a = s.newAccount(username.trim().substring(s.uniqueId.length()), name, phone);
        a.password = password;
        Map<String, Object> body = profile(a);
        body.put("Msg", "Account created");
        return Reply.ok(body).withSession(s.openSession(c.sid, a));
    }

    private static Reply facebook(Store s, Call c) {
        // The access token is only looked up in the store's own table of Facebook users; Facebook
        // is never asked whether the token is valid, so only tokens present in that table sign in.
        Map<String, Object> fb = s.facebook.get(c.q("access_token"));
        if (fb == null) return Reply.error(401, "Invalid Facebook access token");
        String unique = c.q("restUniqueId");
        if (unique != null && !unique.equals(s.uniqueId)) return Reply.error(404, "Unknown restaurant");
        String email = (String) fb.get("email");
        Store.Account a = s.byEmail(email);
        if (a == null) {
            String phone = Store.phone((String) fb.get("phone"));
            a = s.newAccount(email, (String) fb.get("name"), s.byPhone(phone) == null ? phone : null);
        }
        Map<String, Object> user = Json.map("customername", a.name, "useremail", a.email);
        if (a.phone != null) user.put("phoneNo", a.phone);
        return Reply.ok(Json.map("status", 1, "user", user)).withSession(s.openSession(c.sid, a));
    }

    private static Reply forgotPassword(Store s, Call c) {
        Store.Account a = s.byUsername(c.field("email"));
        if (a == null) return Reply.error(404, "Email ID doesnt exist.");
        String restName = c.field("rest_name") != null ? c.field("rest_name") : s.chainName;
        // The reset mail is only kept in the store's mail box, read back by
        // BackendServer.lastMail; nothing is actually mailed, even though the reply says
        // instructions were sent.
        s.mail.put(a.email, "Hi " + a.name + ", we received a request to reset your " + restName + " password.");
        return Reply.ok(Json.map("status", 1, "Msg", "Password reset instructions were sent to " + a.email));
    }

    private static Reply logout(Store s, Call c) {
        if (c.sid != null) s.sessions.remove(c.sid);
        return Reply.ok(Json.map("status", 1, "Msg", "Logged out"));
    }

    private static Reply registerGcm(Store s, Call c) {
        Store.Account a = s.session(c.sid);
        if (a == null) return Reply.error(401, "Session invalid");
        String id = c.field("gcmId");
        if (id == null || id.isEmpty()) return Reply.error(400, "gcmId is required");
        a.gcmIds.add(id);
        return Reply.ok(Json.map("status", 1));
    }

    /**
     * No session needed: the app logs out first and unregisters afterwards, so the id is
     * removed from whichever account holds it.
     */
    private static Reply unregisterGcm(Store s, Call c) {
        String id = c.field("gcmId");
        if (id == null || id.isEmpty()) return Reply.error(400, "gcmId is required");
        for (Store.Account a : s.accounts) a.gcmIds.remove(id);
        return Reply.ok(Json.map("status", 1));
    }
}
