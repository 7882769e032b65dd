/*
 * Walks the sign-up path from the login screen under Robolectric. The OTP screen verifies a phone
 * number with the test backend and returns it to the login screen, which then opens the details
 * form; the form registers the account and returns, and the login screen opens the walkthrough.
 * Tests either drive a step for real or hand the login screen the result that step would return,
 * so each step can be checked on its own. The checks read the toasts, result codes and extras, the
 * preferences and the backend store, the last under its monitor.
 */
package com.vallanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the login screen: phone OTP, then the details form. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /**
     * A number the backend has no account for; tests either verify it by OTP or add it to
     * verifiedPhones directly.
     */
    private static final String PHONE = "9123456780";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // Clears session cookies so no login from an earlier test carries over.
        VallaNex.getCookieStore().clear();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private SignupOTPActivity openOtpScreen(LoginActivity login) {
        login.findViewById(R.id.link_signup).performClick();
        // Uses peek so the for-result start stays queued; the caller can later take it with
        // getNextStartedActivityForResult and deliver a result to it.
        return Robolectric.buildActivity(SignupOTPActivity.class, shadowOf(login).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** The login screen as it is after the phone OTP: it got the verified number and opened the details form. */
    private Intent detailsFormIntent(LoginActivity login) {
        // Skips the OTP step: it takes the OTP screen's start, answers it with RESULT_OK and the
        // contact extra, and returns the details-form intent the login screen then starts for a
        // result.
        login.findViewById(R.id.link_signup).performClick();
        Intent otpScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(otpScreen, Activity.RESULT_OK, new Intent().putExtra("contact", PHONE));
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    private void enterOtp(Activity a, String otp) {
        // Four single-digit boxes, so the code needs at least four characters or substring throws;
        // for example 4821 puts 4, 8, 2 and 1 into the four boxes.
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4};
        for (int i = 0; i < 4; i++) {
            type(a, boxes[i], otp.substring(i, i + 1));
        }
    }

    @Test
    public void phoneOtpSignupHandsTheVerifiedNumberToTheDetailsForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupOTPActivity otpScreen = openOtpScreen(login);
        // The OTP boxes stay hidden until a code has been sent.
        assertEquals(View.GONE, otpScreen.findViewById(R.id.layoutOtp).getVisibility());

        type(otpScreen, R.id.inputPhoneNumber, PHONE);
        otpScreen.findViewById(R.id.btn_next).performClick();
        // Sending the code shows the boxes and hides Next once the server replies, so the test
        // waits for the change.
        AppTestSupport.runUntil(() -> otpScreen.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, otpScreen.findViewById(R.id.btn_next).getVisibility());

        // The backend keeps the last code it sent to each number; filling all four boxes starts
        // verification with no further click.
        enterOtp(otpScreen, backend.lastOtp(PHONE));
        AppTestSupport.runUntil(otpScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otpScreen).getResultCode());
        assertEquals(PHONE, shadowOf(otpScreen).getResultIntent().getStringExtra("contact"));
        synchronized (backend.store()) {
            assertTrue(backend.store().verifiedPhones.contains(PHONE));
        }

        // the login screen gets the result and opens the details form with the number
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(otpScreen).getResultIntent());
        // The next started screen must be the details form, carrying the verified number as
        // contact.
        Intent details = shadowOf(login).getNextStartedActivity();
        assertEquals(SignupStep1Activity.class.getName(), details.getComponent().getClassName());
        assertEquals(PHONE, details.getStringExtra("contact"));
    }

    @Test
    public void otpSignupRefusesBadNumbersRegisteredNumbersAndWrongCodes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupOTPActivity otpScreen = openOtpScreen(login);

        // not a mobile number: the field says so and nothing is sent
        type(otpScreen, R.id.inputPhoneNumber, "12345");
        otpScreen.findViewById(R.id.btn_next).performClick();
        assertNotNull(((EditText) otpScreen.findViewById(R.id.inputPhoneNumber)).getError());
        // A null lastOtp shows that no code was sent to the refused number.
        assertNull(backend.lastOtp("12345"));

        // a number that has an account: the server's reason is shown, the OTP boxes stay hidden
        type(otpScreen, R.id.inputPhoneNumber, "9876543210");
        // The expected toast says this number is already registered, so the backend already has an
        // account with it.
        otpScreen.findViewById(R.id.btn_next).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertEquals(View.GONE, otpScreen.findViewById(R.id.layoutOtp).getVisibility());

        // a wrong code: toast, the screen stays open and the number is not verified
        type(otpScreen, R.id.inputPhoneNumber, PHONE);
        otpScreen.findViewById(R.id.btn_next).performClick();
        AppTestSupport.runUntil(() -> otpScreen.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);
        // Picks a code sure to differ from the one sent: 0000, or 1111 when 0000 was sent.
        String wrong = backend.lastOtp(PHONE).equals("0000") ? "1111" : "0000";
        // Cleared so the wait below stops on the refusal and not on the earlier already-registered
        // toast.
        ShadowToast.reset();
        enterOtp(otpScreen, wrong);
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid OTP"));
        assertFalse(otpScreen.isFinishing());
        synchronized (backend.store()) {
            assertFalse(backend.store().verifiedPhones.contains(PHONE));
        }
    }

    /**
     * typeDetails only fills the fields, so a test can submit another way, as
     * doneTwiceOnTheConfirmBoxRegistersOnce does; fillDetails adds the Next click.
     */
    private SignupStep1Activity fillDetails(Intent intent, String email, String password, String confirm) {
        SignupStep1Activity form = typeDetails(intent, email, password, confirm);
        form.findViewById(R.id.btn_next).performClick();
        return form;
    }

    private SignupStep1Activity typeDetails(Intent intent, String email, String password, String confirm) {
        // Built from the intent the login screen started, so the form gets the verified contact
        // extra.
        SignupStep1Activity form = Robolectric.buildActivity(SignupStep1Activity.class, intent).setup().get();
        type(form, R.id.inputFirstName, "Kiran");
        type(form, R.id.inputLastName, "Joshi");
        type(form, R.id.inputMCINumber, "MCI-55501");
        type(form, R.id.input_email, email);
        type(form, R.id.input_password, password);
        type(form, R.id.inputConfirmPassword, confirm);
        return form;
    }

    @Test
    public void detailsFormRegistersTheAccountAndTheLoginScreenOpensTheWalkthrough() throws Exception {
        synchronized (backend.store()) {
            // Marks the number verified directly, so the test starts at the details form without
            // the OTP exchange.
            backend.store().verifiedPhones.add(PHONE);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent formIntent = detailsFormIntent(login);
        SignupStep1Activity form = fillDetails(formIntent, "kiran.joshi@example.com", "kiran123", "kiran123");
        AppTestSupport.runUntil(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject user = backend.user("kiran.joshi@example.com");
        assertNotNull(user);
        assertEquals(PHONE, user.get("phone").getAsString());
        assertEquals("MCI-55501", user.get("medicalNumber").getAsString());
        assertEquals("kiran123", user.get("password").getAsString());
        SharedPrefManager prefs = SharedPrefManager.getInstance(form);
        // organic_user_id must contain the path /api/v2/autologin/ followed by the token the
        // backend gave the new user.
        assertTrue(prefs.getValue("organic_user_id").contains("/api/v2/autologin/" + user.get("autoLoginToken").getAsString()));
        // Activation stays pending, and the address is kept under user_activation_email, the key
        // the set-password tests fill before opening that screen.
        assertEquals("pending", prefs.getValue("user_activation_state"));
        assertEquals("kiran.joshi@example.com", prefs.getValue("user_activation_email"));
        // the push id made for the sign-up went with it
        synchronized (backend.store()) {
            // The push id stored as gcm_reg_id during sign-up must have a backend device row that
            // belongs to the new user.
            assertEquals(user.get("uuid").getAsString(),
                    backend.store().find("devices", "gcmId", prefs.getValue("gcm_reg_id")).get("userUuid").getAsString());
        }

        // Handing the form's result to the login screen must start the walkthrough.
        shadowOf(login).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(WalkThroughActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Done pressed twice on the confirm box while the registration is pending: one registration, no refusal shown. */
    @Test
    public void doneTwiceOnTheConfirmBoxRegistersOnce() throws Exception {
        synchronized (backend.store()) {
            backend.store().verifiedPhones.add(PHONE);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupStep1Activity form = typeDetails(detailsFormIntent(login), "kiran.joshi@example.com", "kiran123", "kiran123");
        EditText confirm = form.findViewById(R.id.inputConfirmPassword);
        // Both Done actions come before any reply is handled, because replies are processed only
        // inside runUntil; a single toast means only one registration was answered.
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.runUntil(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNotNull(backend.user("kiran.joshi@example.com"));
        assertEquals(1, ShadowToast.shownToastCount()); // the thank-you only, no "already exists" from a second registration
    }

    @Test
    public void detailsFormChecksThePasswordsAndShowsTheServersRefusal() throws Exception {
        synchronized (backend.store()) {
            backend.store().verifiedPhones.add(PHONE);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupStep1Activity form = fillDetails(detailsFormIntent(login), "kiran.joshi@example.com", "kiran123", "kiran124");
        EditText confirm = form.findViewById(R.id.inputConfirmPassword);
        // The mismatch is caught on the form: the confirm box gets an error and is emptied, so it
        // must be typed again below.
        assertNotNull(confirm.getError());
        assertEquals("", confirm.getText().toString());

        // an e-mail that already has an account
        type(form, R.id.input_email, "asha.rao@example.com");
        // Typed again because the mismatch cleared the confirm box.
        type(form, R.id.inputConfirmPassword, "kiran123");
        form.findViewById(R.id.btn_next).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already exists"));
        // After the server's refusal, Next is enabled again for a retry.
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        assertNull(backend.user(PHONE));
        // Four seconds of looper time let any delayed close run; after a refusal the form must
        // stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(form.isFinishing());
    }
}
