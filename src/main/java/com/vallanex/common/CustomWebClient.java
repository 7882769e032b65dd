/*
 * Lets a WebView page show media, such as video, full screen. It lays the page-supplied view over
 * the whole Activity window and restores the window afterwards. onShowCustomView saves the
 * window's system UI flags, the requested orientation and the callback, adds the view to the decor
 * view and turns the bars off. onHideCustomView removes the view, restores the saved flags and
 * orientation, and then notifies the page through the callback. The constructor's view must belong
 * to an Activity, because every window step casts its context.
 */
package com.vallanex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.vallanex.mobileapp.R;

public class CustomWebClient extends WebChromeClient {
    protected FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;
    private View mCustomView;
    View     mView;

    public CustomWebClient(View v)
    {mView = v;
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        // Returns null when the view has no context. Otherwise it decodes the app's default_video
        // drawable again on every call.
        if (mView.getContext() == null)
        {
            return null;
        }
        return BitmapFactory.decodeResource(mView.getContext().getApplicationContext().getResources(), R.drawable.default_video);
    }

    /**
     * Relies on the view, flags, orientation and callback saved by onShowCustomView.
     */
    @Override
    public void onHideCustomView() {
        ((FrameLayout)((Activity)mView.getContext()).getWindow().getDecorView()).removeView(this.mCustomView);
        this.mCustomView = null;
        ((Activity)mView.getContext()).getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
        ((Activity)mView.getContext()).setRequestedOrientation(this.mOriginalOrientation);
        // The callback runs only after the window is restored. It is then cleared along with the
        // view, so the next show starts from empty state.
        this.mCustomViewCallback.onCustomViewHidden();
        this.mCustomViewCallback = null;

    }
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while a view is already up hides the current one instead of replacing it.
        if (this.mCustomView != null) {
           onHideCustomView();
            return;
        }
        this.mCustomView = view;
        mCustomView.setBackgroundColor(Color.WHITE);
        mView.setBackgroundColor(Color.WHITE);
        // These are captured before anything changes, so hiding can put back exactly the earlier
        // state.
        this.mOriginalSystemUiVisibility =((Activity)mView.getContext()).getWindow().getDecorView().getSystemUiVisibility();
        this.mOriginalOrientation = ((Activity)mView.getContext()).getRequestedOrientation();
        this.mCustomViewCallback = callback;
        this.mCustomView.forceLayout();
        this.mView.forceLayout();

        ((FrameLayout)((Activity)mView.getContext()).getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
        // immersive fullscreen: hide navigation and status bars
        ((Activity)mView.getContext()).getWindow().getDecorView().setSystemUiVisibility(3846);
    }
}
