/*
 * Checks that after five failed logins for one account the next attempt opens the server's captcha
 * page, and that answering it lifts the limit. The test plays the WebView's part itself: it
 * fetches the page with the cookie the CookieManager holds for that URL, parses the sum, posts the
 * answer and passes the redirect target to the page's WebViewClient. It then expects a return to
 * login, a cleared Networking.isCaptcha flag and no failed-login record left for the email.
 * connect builds the requests without following redirects; request also reads the body, including
 * error bodies.
 */
package com.vallanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.login.LoginActivity;
import com.vallanex.networking.Networking;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Captcha on 429: too many failed logins for one account, the server's captcha page, the limit lifted. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityAndroidTest {

    @Test
    public void repeatedFailedLoginsAskForACaptchaWhoseSolutionLiftsTheLimit() throws Exception {
        AppTestSupport.freshState();
        Backend backend = AppTestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("asha.rao@example.com");
        EditText password = login.findViewById(R.id.input_password);
        // Five wrong passwords, each different. After each click the loop waits until the login
        // button is enabled again before setting the next password.
        for (int i = 0; i < 5; i++) {
            password.setText("wrong-" + i);
            login.findViewById(R.id.btn_login).performClick();
            AppTestSupport.runUntil(() -> login.findViewById(R.id.btn_login).isEnabled());
        }
        // The sixth attempt uses the correct password, yet the expected result is the captcha, so
        // the limit applies before the password is accepted.
        password.setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent off the shadow's queue; the same intent then
        // builds the captcha activity so it receives the extras login sent.
        Intent toCaptcha = shadowOf(login).getNextStartedActivity();
        assertEquals(CaptchaActivityAndroid.class.getName(), toCaptcha.getComponent().getClassName());
        assertTrue(login.isFinishing());
        CaptchaActivityAndroid captcha = Robolectric.buildActivity(CaptchaActivityAndroid.class, toCaptcha).setup().get();
        assertTrue(Networking.isCaptcha);
        WebView web = captcha.findViewById(R.id.webViewCaptcha);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.medlink.example/captcha", page);

        // what the WebView does with the page: load it with its cookies, fill in the sum, send the form
        String cookie = CookieManager.getInstance().getCookie(page);
        // The pattern captures two digit runs from a question such as "What is 3 + 4?", giving
        // groups 3 and 4. The form posted below is then answer=7.
        Matcher sum = Pattern.compile("What is (\\d+) \\+ (\\d+)\\?").matcher(request("GET", page, cookie, null));
        assertTrue(sum.find());
        HttpURLConnection sent = connect("POST", page, cookie,
                "answer=" + (Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));
        // connect turns off redirects, so the 303 itself is visible and its Location header can be
        // read rather than followed.
        assertEquals(303, sent.getResponseCode());
        // The Location is reported as the finished page, as the WebView would report it after the
        // form's redirect; the activity's client reacts to that URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, sent.getHeaderField("Location"));

        assertEquals(LoginActivity.class.getName(), shadowOf(captcha).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Networking.isCaptcha);
        // The backend's store is read under its own lock, as the other tests do, since server
        // threads change it.
        synchronized (backend.store()) {
            assertFalse(backend.store().failedLogins.containsKey("asha.rao@example.com"));
        }
    }

    private static HttpURLConnection connect(String method, String url, String cookie, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // A null form means no body is written; a GET is sent with only the optional cookie.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String request(String method, String url, String cookie, String form) throws Exception {
        HttpURLConnection c = connect(method, url, cookie, form);
        // HttpURLConnection.getInputStream throws for status 400 and above, so those bodies are
        // read from getErrorStream instead.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }
}
