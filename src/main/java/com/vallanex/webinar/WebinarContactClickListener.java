/*
 * Binds one WebinarContactHolder instance to a view, two strings and a contact box, and on each
 * click forwards those stored values, plus the clicked view, to that holder's onSendClick; the
 * fields are final, so every click reuses the same arguments.
 */
package com.vallanex.webinar;

import android.view.View;

import dtos.webinar.TWebinarContactBox;

public final class WebinarContactClickListener implements View.OnClickListener {
    private final WebinarContactHolder holder;
    private final View view;
    private final String text;
    private final TWebinarContactBox box;
    private final String otherText;

    public WebinarContactClickListener(WebinarContactHolder holder, View view, String text, TWebinarContactBox box, String otherText) {
        this.holder = holder;
        this.view = view;
        this.text = text;
        this.box = box;
        this.otherText = otherText;
    }

    @Override
    public final void onClick(View clickView) {
        holder.onSendClick(view, text, box, otherText, clickView);
    }
}
