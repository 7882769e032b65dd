/*
 * Hosts one web-content tab: a WebView that loads a url, with pull-to-refresh and a progress bar.
 * The first instance created (static instanceCnt at 0) loads its url in onCreateView. Each later
 * instance loads only when the fragment before it in the FragmentManager finishes a page and calls
 * its reload, so tabs load one after another. Taps on links stay in the WebView only for login or
 * redirect flows; any other link opens SubContentActivity. The url in use is saved in
 * onSaveInstanceState and restored when the view is recreated.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.newpost.ReviewActivity;
import com.google.android.gms.analytics.HitBuilders;

public class ContentFragment extends Fragment {
    /**
     * Shared by every instance; it decides which fragment loads directly, and setInstanceCnt can
     * reset it.
     */
    private static int instanceCnt = 0;
    private String url = "", title = "";
    private WebView webView = null;
    private ProgressBar pb = null;
    private View parentLayout = null;
    private SwipeRefreshLayout swipeView = null;
    private NestedScrollView nsv = null;

    /**
     * Sets fields directly instead of using arguments; after recreation only url comes back,
     * through the saved state.
     */
    public static final ContentFragment newInstance(String title, String url) {
        ContentFragment f = new ContentFragment();
        f.url = url;
        f.title = title;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentLayout = inflater.inflate(R.layout.fragment_hybrid_tab_content, container, false);

        webView = (WebView) parentLayout.findViewById(R.id.webView_content);
        Utility.syncCookies(webView.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        Utility.syncCookies(webView.getContext());
        // Replaces the WebView's default user-agent string as a whole with this fixed value.
        webView.getSettings().setUserAgentString("docplexusapp");

        setUpSwipeRefresh();

        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadNextFragment();
                pb.setVisibility(View.GONE);
                if (swipeView != null)
                    swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }

            // Always returns true, so the WebView never navigates by itself. Offline, the
            // no-internet screen opens. If the current page url contains "redirectURL" or the
            // target contains "login", the target loads in place with the spinner shown. Otherwise
            // it opens in SubContentActivity with this tab's title.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!Utility.isInternetAvailable(view.getContext())) {
                        Utility.launchNoInternetActivity(view.getContext());
                    } else if (view.getUrl().contains("redirectURL") || url.contains("login")) {
                        pb.setVisibility(View.VISIBLE);
                        view.loadUrl(url);
                    } else {
                        // Other links open in a separate screen
                        Intent i = new Intent(getActivity(), SubContentActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("title", title);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        pb = (ProgressBar) parentLayout.findViewById(R.id.progressBar_webview);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }
        // Only the fragment that sees the counter at 0 loads here, so the delay is always 0 × 3000
        // = 0 ms; the others wait for loadNextFragment.
        if (instanceCnt == 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContentFragment.this.webView.loadUrl(url);
                }
            }, instanceCnt * 3000);
        // Incremented after the check, so each fragment created later skips the direct load.
        instanceCnt++;
        nsv = (NestedScrollView) parentLayout.findViewById(R.id.nestedScrollView_posts);
        // Fires the page's jQuery scroll handlers, since the scrolling happens in the
        // NestedScrollView and not in the page.
        // The listener belongs to the scroll view, not the window, so it goes with the view.
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> webView.loadUrl("JavaScript: $(window).scroll();"));

        return parentLayout;
    }


    /**
     * Finds this fragment in the FragmentManager's list and reloads the one after it. Example: for
     * [A, B, C], A finishing reloads B and B reloads C. C has no successor because the loop stops
     * at index size - 2. A next fragment of another type fails the cast, and the exception is
     * printed.
     */
    public void loadNextFragment() {
        try {
            for (int i = 0; i < getFragmentManager().getFragments().size() - 1; i++) {
                if (ContentFragment.this.equals(getFragmentManager().getFragments().get(i))) {
                    ContentFragment nextFragment = ((ContentFragment) getFragmentManager().getFragments().get(i + 1));
                    if (nextFragment != null) {
                        nextFragment.reload();
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current page, which may differ from the first url after navigation, or the
        // first url if nothing has loaded yet.
        String tabUrl = webView.getUrl() != null ? webView.getUrl() : url;
        savedInstanceState.putString("url", tabUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            VallaNex.tracker().setScreenName(title);
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Ignored before the view exists (webView null) or for an empty url.
     */
    public void applyURL(String url) {
        if (webView != null && !"".equals(url))
            webView.loadUrl(url);
    }

    /**
     * Loads the fragment's own url rather than the current page; it needs onCreateView to have
     * run.
     */
    public void reload() {
        webView.loadUrl(url);
    }

    /**
     * Needs parentLayout, so it must run after inflation. A pull reloads the current page and
     * disables the gesture until onPageFinished turns it back on.
     */
    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipe_refresh_content_webview);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            webView.reload();
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }

    /**
     * Methods annotated for page script to call, showing the spinner while a page request runs;
     * ajaxDone uses INVISIBLE, which keeps the bar's space, unlike GONE in onPageFinished.
     */
    public class AjaxHandler {

        private final Context context;
        private static final String TAG = "AjaxHandler";

        //Instantiate the interface and set the context
        public AjaxHandler(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void ajaxBegin() {
            if (pb != null)
                pb.setVisibility(View.VISIBLE);
        }

        @JavascriptInterface
        public void ajaxDone() {
            if (pb != null)
                pb.setVisibility(View.INVISIBLE);
        }
    }

    public static int getInstanceCnt() {
        return instanceCnt;
    }

    /**
     * Setting 0 lets the next fragment created load its url directly again.
     */
    public static void setInstanceCnt(int instanceCnt) {
        ContentFragment.instanceCnt = instanceCnt;
    }

    /**
     * Drops the last path segment and uses the one before it as the post id: "/posts/123/edit"
     * becomes "/posts/123" and then "123". The url needs a slash, or substring gets -1 and throws.
     */
    public void launchEditPostActivity(String postUrl) {
        postUrl = postUrl.substring(0, postUrl.lastIndexOf("/"));
        String postId = postUrl.substring(postUrl.lastIndexOf("/") + 1);
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra("post_id", postId);
        startActivity(intent);
    }
}
