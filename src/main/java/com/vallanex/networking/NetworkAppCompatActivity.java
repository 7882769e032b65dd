/*
 * Base screen that registers itself as the app's current activity on every resume and withdraws on
 * destroy, plus keyboard helpers. Because onResume runs on each return to the foreground, the most
 * recently resumed screen always holds the registration.
 */
package com.vallanex.networking;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;

/**
 * Base of the app's screens that make server calls. The resumed screen is registered as the
 * current activity, which Networking uses for the 401 forced logout and the 429 captcha screen.
 */
public abstract class NetworkAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Only clears the reference if no other screen has registered since, so a finished screen
        // is not kept alive by the static field.
        if (VallaNex.getCurrentActivity() == this) {
            VallaNex.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    public void hideSoftKeyboard() {
        Utility.hideSoftKeyboard(this);
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first so the input method has a focused view to attach to; a null view or a
        // missing service leaves the keyboard as it is.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
