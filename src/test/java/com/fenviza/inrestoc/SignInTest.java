/*
 * Drives the login screen end to end through its views: each test types into fields and clicks
 * buttons by id. It then waits on view visibility, snackbar text or the activity finishing, and
 * checks the result in shared preferences or in the test server's records of accounts, OTPs, SMS
 * and mail. A fresh LoginMainActivity is built before every test, and setup waits for the app
 * config so every test starts from a configured screen. Facebook sign-in depends on the static
 * LoginButton.deviceAccountToken, which a test may change and the @After hook restores.
 */
package com.fenviza.inrestoc;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mail sign-in, sign-up with OTP, Facebook sign-in, forgot password. */
public class SignInTest extends AppTestBase {

    private LoginMainActivity activity;

    @Before
    public void openLogin() {
        // setup() runs the activity's lifecycle up to resumed, so its views can be found and
        // clicked in every test.
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Each test begins only once the application holds a config result, so no first click
        // depends on how fast the config arrives.
        waitFor("the app config", () -> FenviZaApplication.getInstance().getB2cCategoryResult() != null);
    }

    @After
    public void resetFacebookAccount() {
        // The token is static and outlives the test, so a test that switches to another account
        // would otherwise carry it into the next test.
        LoginButton.deviceAccountToken = "fb-token-default";
    }

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Waits for the login activity to finish, then looks for a HomeScreenActivity intent among
     * those it started, skipping any other started activity that comes before it.
     */
    private void assertHomeOpens() {
        waitFor("the home screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each getNextStartedActivity call removes the intent it returns, so the loop consumes the
        // queue and ends with null when home was never started, which the assert below reports.
        while (next != null && !HomeScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("home started", next);
    }

    @Test
    public void signInWithEmailAndPasswordOpensHome() {
        type(R.id.email_id, "asha@example.com");
        type(R.id.password, "secret123");
        click(R.id.sign_in_btn);

        assertHomeOpens();
        // A signed-in session is saved under connect.sid, while no password may be kept in
        // preferences.
        assertNotNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));
    }

    @Test
    public void wrongPasswordShowsInvalidLoginAndForgotPassword() {
        // The forgot-password button is hidden at first, and the wrong password below must make it
        // appear.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_forgotpwd).getVisibility());
        type(R.id.email_id, "asha@example.com");
        type(R.id.password, "wrong");
        click(R.id.sign_in_btn);

        waitFor("the forgot-password button", () -> activity.findViewById(R.id.btn_forgotpwd).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.invalid_login), snackbarText(activity));
        // The screen stays open for another try.
        assertTrue(!activity.isFinishing());
    }

    /**
     * Opens the sign-up form, fills in name and phone and asks for an OTP; callers then wait for
     * either the OTP step or an error.
     */
    private void requestOtp(String name, String phone) {
        click(R.id.signup);
        type(R.id.user_name, name);
        type(R.id.phone_no, phone);
        click(R.id.get_auth_code_btn);
    }

    /** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast carrying a GSM PDU. */
    private void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // Counts the packed sender in 4-bit units, rounded up; for example, a 6-character sender
        // is 42 bits, and (42 + 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // sender length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        // septets() is called twice, once for the bytes and once for their length; both calls
        // return the same packing.
        pdu.write(septets(sender), 0, septets(sender).length);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit text
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0, 0, 0}, 0, 7); // sent 2026-12-17 12:00
        // For 7-bit text the length counts characters, not packed bytes; for example, a
        // 10-character body writes 10 here but packs into 9 bytes.
        pdu.write(body.length());
        pdu.write(septets(body), 0, septets(body).length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // pdus holds one PDU per SMS part, and the whole body goes in a single part here; format
        // 3gpp tells the receiver to parse it as GSM.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
    }

    /** Packs ASCII letters, digits and punctuation, which GSM's 7-bit alphabet codes alike. */
    private static byte[] septets(String text) {
        // Rounds the bit count up to whole bytes: 1 character needs (7 + 7) / 8 = 1 byte, and 8
        // characters need (56 + 7) / 8 = 7.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length() * 7; i++) {
            // Bit i of the output is bit i % 7 of character i / 7, stored at bit i % 8 of byte i /
            // 8. For example, i = 7 puts bit 0 of the second character into bit 7 of byte 0. Only
            // the low 7 bits of each char are read.
            if ((text.charAt(i / 7) >> (i % 7) & 1) != 0) {
                packed[i / 8] |= 1 << (i % 8);
            }
        }
        return packed;
    }

    @Test
    public void signUpWithOtpFromTheSmsOpensHome() {
        requestOtp("Nina Das", "9000011111");
        waitFor("the OTP step", () -> activity.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);

        // The server's last SMS text to this number comes back as an incoming SMS from the
        // server's sender, the way the phone would receive it.
        receiveSms(BackendServer.SMS_SENDER, server.lastSms("9000011111"));
        // Nothing types the code, so the app itself must take the OTP from the SMS and put it in
        // the field.
        waitFor("the OTP filled in", () -> server.lastOtp("9000011111").equals(((EditText) activity.findViewById(R.id.otp_et)).getText().toString()));
        waitFor("the password step", () -> activity.findViewById(R.id.userinfo).getVisibility() == View.VISIBLE);
        type(R.id.set_email_id, "nina@example.com");
        type(R.id.set_password, "nina1234");
        type(R.id.password_confirm, "nina1234");
        click(R.id.signupbtn);
        // Checked straight after the click, while sign-up may still be running.
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));

        assertHomeOpens();
        // The name from the first step must end up on the account created with the e-mail from the
        // later step.
        assertEquals("Nina Das", server.account("nina@example.com").get("name"));
    }

    @Test
    public void resendTooSoonShowsAnErrorAndFreesTheScreen() {
        requestOtp("Nina Das", "9000011111");
        waitFor("the OTP step", () -> activity.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);

        // The resend follows the first request at once, and the test expects an error.
        click(R.id.resendotp);
        waitFor("the error", () -> snackbarText(activity) != null);
        // The progress bar must be hidden again, so the error does not leave the screen waiting.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void wrongOtpIsRefused() {
        requestOtp("Nina Das", "9000011111");
        waitFor("the OTP step", () -> activity.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);
        // Chooses a code that differs from the issued one so the test cannot pass by chance; if
        // the server issued 0000, the guess is 1111.
        String wrong = "0000".equals(server.lastOtp("9000011111")) ? "1111" : "0000";

        // Only typing happens here, so the error must follow from the entry itself, with no verify
        // click.
        type(R.id.otp_et, wrong);
        waitFor("the error", () -> snackbarText(activity) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.userinfo).getVisibility());
    }

    @Test
    public void registeredPhoneIsRefused() {
        // The test expects this number to belong to an existing account: the email_registered
        // message shows, and the server records no OTP for it.
        requestOtp("Asha Rao", "9876543210");

        waitFor("the error", () -> snackbarText(activity) != null);
        assertEquals(activity.getString(R.string.email_registered), snackbarText(activity));
        assertNull(server.lastOtp("9876543210"));
    }

    @Test
    public void facebookSignInOpensHome() {
        // The click signs in at once with LoginButton.deviceAccountToken, left at its default
        // here.
        click(R.id.fb_login_button);

        assertHomeOpens();
    }

    @Test
    public void facebookSignInWithoutPhoneAsksForItFirst() {
        // The test expects this token's account to have no phone number, so the app must ask for
        // one before opening home.
        LoginButton.deviceAccountToken = "fb-token-nophone";
        click(R.id.fb_login_button);
        waitFor("the phone step", () -> activity.findViewById(R.id.getotp).getVisibility() == View.VISIBLE);
        // A number another account holds is refused, and send takes another one.
        type(R.id.fb_phonenumber, "9876543210");
        click(R.id.sendotp);
        waitFor("the error", () -> snackbarText(activity) != null);
        assertEquals(activity.getString(R.string.email_registered), snackbarText(activity));
        assertTrue(activity.findViewById(R.id.sendotp).isEnabled());

        type(R.id.fb_phonenumber, "9000022222");
        click(R.id.sendotp);
        waitFor("the OTP step", () -> activity.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);
        // The OTP comes straight from the server's records, not from an SMS.
        type(R.id.otp_et, server.lastOtp("9000022222"));

        assertHomeOpens();
        // The number is stored with 91 put before the ten digits typed.
        assertEquals("919000022222", server.account("karan.fb@example.com").get("phone"));
    }

    @Test
    public void forgotPasswordSendsTheMail() {
        type(R.id.email_id, "asha@example.com");
        type(R.id.password, "wrong");
        click(R.id.sign_in_btn);
        waitFor("the forgot-password button", () -> activity.findViewById(R.id.btn_forgotpwd).getVisibility() == View.VISIBLE);
        click(R.id.btn_forgotpwd);

        // Started activities are only recorded, so the test builds ForgotPasswordActivity itself
        // from the queued intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        // Nothing is typed on this screen, yet the mail must reach the sign-in address, so that
        // address has to reach the screen through the intent.
        forgot.findViewById(R.id.submit).performClick();

        waitFor("the thank-you view", () -> forgot.findViewById(R.id.thankyouLayout).getVisibility() == View.VISIBLE);
        assertNotNull(server.lastMail("asha@example.com"));
    }
}
