/*
 * Picks the page to show from the launching intent and acknowledges a notification click when a
 * push id is present. When the push carries a post, it forwards to the post screen and finishes
 * instead. Otherwise it sets up the toolbar and a WebView with JavaScript and DOM storage, syncs
 * cookies and loads the url, hiding the spinner when a page finishes. Back steps through the
 * WebView history before closing, and the WebView is destroyed with the activity.
 */
package com.vallanex.hybridui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Shows one web page of the site in a WebView with the app's session cookies. Extras: "url" and
 * "title"; as a notification target "push_url", "push_id" and "push_title" instead (the click is
 * acknowledged), and a push that carries a post ("postJson") is handed on to the post screen.
 * Links stay in the WebView; other schemes (mailto:, tel:, market:) go to the matching app.
 */
public class SubContentActivity extends NetworkAppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 marks a launch without a push id; the same value is passed on when forwarding and
        // decides whether a click is acknowledged.
        int pushId = intent.getIntExtra("push_id", -1);
        String postJson = intent.getStringExtra("postJson");
        if (postJson != null && !postJson.isEmpty()) {
            Intent postIntent = new Intent(this, PostDetailActivity.class);
            postIntent.putExtra("postJson", postJson);
            postIntent.putExtra("push_id", pushId);
            postIntent.putExtra("push_url", intent.getStringExtra("push_url"));
            startActivity(postIntent);
            // Finishing removes this empty screen from the back stack, and the return skips all
            // view setup.
            finish();
            return;
        }

        String url = intent.getStringExtra("url");
        // The "url" extra wins; "push_url" is used only when "url" is null or empty.
        if (url == null || url.isEmpty()) {
            url = intent.getStringExtra("push_url");
        }
        String title = intent.getStringExtra("title");
        // "push_title" is read only when "title" is absent. An empty "title" skips it and falls
        // through to the app name below.
        if (title == null) {
            title = intent.getStringExtra("push_title");
        }
        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }
        if (pushId != -1) {
            // The acknowledgement carries the resolved url, which may come from "url" rather than
            // "push_url".
            GCMNotificationJobIntentService.sendPushClickAcknowledgement(this, pushId, url);
        }

        setContentView(R.layout.activity_sub_content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
        webView = (WebView) findViewById(R.id.webView_sub_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Links starting with "http" (https included) stay in the WebView by returning
                // false. Anything else goes to an ACTION_VIEW intent, and returning true keeps the
                // WebView from loading it even when no app can handle it.
                if (link.startsWith("http")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                progressBar.setVisibility(View.GONE);
            }
        });

        // This check comes after the views are set up, so a launch without any url closes the
        // screen before anything is loaded.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        if (!Utility.isInternetAvailable(this)) {
            // The no-internet screen opens on top; this activity still goes on to sync cookies and
            // start the load.
            Utility.launchNoInternetActivity(this);
        }
        // Cookies are synced before loadUrl so the first request carries the app's session.
        Utility.syncCookies(this);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Sub Content Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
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
    public void onBackPressed() {
        // webView stays null when onCreate forwarded to the post screen, hence the null checks
        // here and in onDestroy.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
