/*
 * Fills one widget view with a title and an HTML body shown in an embedded WebView. The holder
 * keeps the inflated view and the activity. On each call, populateData looks up both child views,
 * configures the WebView settings and link handling, and only then loads the content. Because of
 * that order, links inside the HTML go to the link-opening helper instead of navigating the
 * WebView itself.
 */
package com.vallanex.newinfocenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;

import dtos.infocenter.THtmlWidget;

public class HtmlWidgetHolder {
    private final View view;
    private Activity activity;

    HtmlWidgetHolder(View v, Activity activity) {
        this.view = v;
        this.activity = activity;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void populateData(THtmlWidget widget, String title) {
        TextView widgetTitle = (TextView) this.view.findViewById(R.id.textView_widget_title);
        WebView wv = (WebView) this.view.findViewById(R.id.htmlWidgetWebview);
        // A null widget, or a null or empty title, leaves the title view unchanged, so it keeps
        // whatever text it had before.
        if (!(widget == null || widget.getTitle() == null || widget.getTitle().equals(""))) {
            widgetTitle.setText(widget.getTitle());
        }
        wv.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached content is used only while it is still valid.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.activity.getCacheDir().getAbsolutePath());
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        // Returning true marks the URL as handled, so each clicked link is opened by the helper
        // and the widget keeps its current content.
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.openURL(url, HtmlWidgetHolder.this.activity, "Post Detail Screen");
                return true;
            }
        });
        // Missing or empty content loads nothing, so the WebView keeps any page it showed before.
        if (!(widget == null || widget.getContent() == null || widget.getContent().equals(""))) {
            wv.loadDataWithBaseURL(null, widget.getContent(), "text/html", "utf-8", null);
        }
    }
}
