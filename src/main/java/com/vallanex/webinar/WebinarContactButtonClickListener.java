/*
 * Holds a contact view, its button, two strings and a contact box from construction, and on each
 * click passes all of them, plus the clicked view, to the static
 * WebinarContactHolder.onContactClick; it keeps no other state.
 */
package com.vallanex.webinar;

import android.view.View;
import android.widget.Button;

import dtos.webinar.TWebinarContactBox;

public final class WebinarContactButtonClickListener implements View.OnClickListener {
    private final View view;
    private final Button button;
    private final String text;
    private final TWebinarContactBox box;
    private final String otherText;

    public WebinarContactButtonClickListener(View view, Button button, String text, TWebinarContactBox box, String otherText) {
        this.view = view;
        this.button = button;
        this.text = text;
        this.box = box;
        this.otherText = otherText;
    }

    @Override
    public final void onClick(View clickView) {
        WebinarContactHolder.onContactClick(view, button, text, box, otherText, clickView);
    }
}
