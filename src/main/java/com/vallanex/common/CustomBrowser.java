/*
 * Loads each URL the WebView is asked to open inside that same view, and returns true to mark it
 * handled.
 */
package com.vallanex.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomBrowser extends WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view,String url){
        view.loadUrl(url);
        return true;
    }
}
