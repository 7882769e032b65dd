/*
 * Shows either a web page or an HTML snippet passed in the Intent inside a WebView, under a
 * toolbar with an Up button. onCreate reads the "url", "htmlString" and "title" extras and calls
 * initView only when there is something to show. initView sets up a WebViewClient that sends login
 * and sign-up links to native screens and non-http links to other apps, and then loads the
 * content. For pages on the site's own domains, the stored session cookies are copied into the
 * WebView before loading. Up and back both finish the activity.
 */
package com.vallanex.nativeui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.login.LoginActivity;
import com.vallanex.login.SignupStep1Activity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonWebActivity extends AppCompatActivity {
    WebView webview;
    ProgressBar progressBar;
    String url, title, htmlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_up_captcha);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        url = getIntent().getStringExtra("url");
        if (getIntent().getStringExtra("htmlString") != null) {
            htmlString = getIntent().getStringExtra("htmlString");
        }
        if (url != null && !url.startsWith("http")) {
            url = "http://" + url;
        }
        // Without a title extra, the app name is shown.
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        } else {
            title = getResources().getString(R.string.app_name);
        }
        getSupportActionBar().setTitle(title);

        // With neither extra, initView never runs and webview stays null.
        if (url != null || htmlString != null) {
            initView();
        }
    }

    public void initView() {
        webview = (WebView) findViewById(R.id.webViewCaptcha);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("https://www.medboard.example/login")) {
                    Intent intent = new Intent(CommonWebActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (url.contains("https://www.medboard.example/index?register=true")) {
                    Intent intent = new Intent(CommonWebActivity.this, SignupStep1Activity.class);
                    startActivity(intent);
                    finish();
                }

                // Non-http schemes go to whichever app handles them, and true keeps the WebView
                // from loading them. If no app handles the link, the failure is swallowed and
                // nothing happens.
                if (!url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {

                        startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        i.setPackage(null);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                    return true;
                } else {
                    return false;
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                webview.loadUrl("javascript:(function() { " +
                        "document.querySelector('[role=\"toolbar\"]').remove();})()");

            }
        });
        webview.getSettings().setBuiltInZoomControls(true);

        // A non-null htmlString takes precedence over url, and an empty one shows nothing. The
        // snippet is wrapped in opening tags for grey, left-aligned text with 1.5 line spacing.
        if (htmlString != null) {
            if (htmlString.length() > 0) {
                ((LinearLayout) webview.getParent()).setPadding(18, 10, 18, 10);
                webview.loadDataWithBaseURL(null, "<p style=\"text-align: left;\"><span style=\"color: #646464; line-height: 1.5; \">" +
                        htmlString, "text/html", "utf-8", null);
            }
        } else {
            // A PDF is shown through an online document viewer, with its address appended
            // unencoded.
            if (url.endsWith(".pdf")) {
                String pdf = "https://docs.google.com/viewer?url=" + url;
                webview.loadUrl(pdf);
                progressBar.setVisibility(View.VISIBLE);
            } else {

                //add headers into load url
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Cookies are passed only for addresses on the site's own domains or paths
                // starting with "/".
                if (VallaNex.getCookieStore() != null && (isSiteUrl(url) || url.startsWith("/"))) {
                    List<Cookie> cookies = VallaNex.getCookieStore().getCookies();
                    if (cookies != null) {
                        CookieSyncManager.createInstance(this);
                        CookieManager manager = CookieManager.getInstance();
                        for (Cookie cookie : cookies) {

                            // Each cookie is written as "name=value; domain=…" under the main
                            // site's origin and synced, so the WebView sends it with its requests.
                            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                            manager.setCookie("https://www.medboard.example", cookieString);
                            extraHeaders.put("Cookie", cookieString);
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }


                // extraHeaders stays empty when no cookies apply.
                webview.loadUrl(url, extraHeaders);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares the lower-cased host exactly or as a subdomain: a host such as "news." followed by
     * a listed domain matches, while one that merely ends in the same letters without the dot does
     * not. A missing host, as in a relative path, gives false.
     */
    private static boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : new String[]{"www.medboard-in.example", "www.medboard-org.example", "www.medboard.example"}) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Web Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button closes the screen instead of going to a parent activity.
        if (id == android.R.id.home) {
            close();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }
}
