/*
 * Raises the shared Networking.isCaptcha flag on creation and lowers it both on success and in
 * onDestroy, so every way out restores normal requests. The WebView reports each finished page.
 * The first page whose url lacks the captcha path triggers onCaptchaSolved, which picks the next
 * screen from the stored session value and finishes. Up simply finishes and leaves the flag to
 * onDestroy.
 */
package com.vallanex.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.login.LoginActivity;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Shown when the server answers 429. While it is open Networking.isCaptcha is set, so ordinary
 * requests are dropped. The server's captcha page is loaded with the app's session cookies; once
 * the page navigates away from the captcha path the check counts as passed and the app continues
 * to the main tabs (or login when signed out). Closing the screen always clears the flag.
 */
public class CaptchaActivityAndroid extends NetworkAppCompatActivity {

    private static final String CAPTCHA_PATH = "/captcha";
    private static final String CAPTCHA_URL = "https://www.medlink.example" + CAPTCHA_PATH;

    private WebView webView;
    private ProgressBar progressBar;
    private boolean solved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before the page load or any other work starts.
        Networking.isCaptcha = true;

        setContentView(R.layout.pop_up_captcha);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
        webView = (WebView) findViewById(R.id.webViewCaptcha);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // contains is a substring test, so any url with "/captcha" anywhere still counts
                // as the captcha. A home page url passes, while "/captcha?step=2" does not.
                if (url != null && !url.contains(CAPTCHA_PATH)) {
                    onCaptchaSolved();
                }
            }
        });

        // Cookies are synced before the load so the captcha page sees the app's session.
        Utility.syncCookies(this);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(CAPTCHA_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Captcha Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void onCaptchaSolved() {
        // onPageFinished can fire again for later pages before this activity is gone; the guard
        // keeps the next screen from being started twice.
        if (solved) {
            return;
        }
        solved = true;
        // Cleared before the next screen starts, so its requests are not dropped while this
        // activity's onDestroy is still pending.
        Networking.isCaptcha = false;

        // The screen that hit the limit was finished when this one opened, so the app restarts
        // from its main entry.
        boolean loggedIn = SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_in");
        Intent intent = new Intent(this, loggedIn ? MainTabActivity.class : LoginActivity.class);
        // CLEAR_TOP brings an existing instance of the target forward and removes the activities
        // above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clearing again here covers leaving by Up or Back without solving the captcha.
        Networking.isCaptcha = false;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
