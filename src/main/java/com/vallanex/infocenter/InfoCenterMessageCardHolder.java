/*
 * Binds a company's description and tag list into one card. populateData sets the trimmed
 * description and calls populateTA, which joins the tag names into a comma string.
 * populateSelectedTA splits that string back into styled TextViews, and populateText wraps them
 * into rows that fit the container width. A click on the more button flips the description between
 * full height and a fixed dp80 height, swaps the arrow icon and sends an analytics event. The
 * collapsed flag records which state comes next and is kept across rebinds of the holder.
 */
package com.vallanex.infocenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.vallanex.models.TA;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

class InfoCenterMessageCardHolder extends RecyclerView.ViewHolder {
    private TextView textViewMessageTitle, textViewMessage;
    private ImageView moreButton;
    private LinearLayout layoutTaList;

    InfoCenterMessageCardHolder(View itemView) {
        super(itemView);

        textViewMessageTitle = itemView.findViewById(R.id.textView_message_title);
        textViewMessage = itemView.findViewById(R.id.textView_message);
        layoutTaList = itemView.findViewById(R.id.layout_ta_list);
        moreButton = itemView.findViewById(R.id.button_more);
        // The first click finds collapsed true and expands, since the flag starts true; the flag
        // is flipped only after the branch runs, so each click alternates.
        moreButton.setOnClickListener(view -> {
            if (collapsed) {
                ViewGroup.LayoutParams params = textViewMessage.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textViewMessage.setLayoutParams(params);
                moreButton.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_18dp);
                // The label carries the local user's author name when one is set, otherwise only
                // the screen name.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Navigation")
                        .setAction("Message Expand Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Home Screen- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Home Screen")
                        .build());
            } else {
                ViewGroup.LayoutParams params = textViewMessage.getLayoutParams();
                float height = textViewMessage.getContext().getResources().getDimension(R.dimen.dp80);
                params.height = (int) height;
                textViewMessage.setLayoutParams(params);
                moreButton.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_18dp);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Navigation")
                        .setAction("Message Collapse Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Home Screen- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Home Screen")
                        .build());
            }
            collapsed = !collapsed;
        });
    }

    /**
     * Not reset by populateData, so a recycled holder keeps the expanded or collapsed state of the
     * item it last showed.
     */
    private boolean collapsed = true;

    public void populateData(Company company) {
        textViewMessage.setText(Utility.trimTrailingWhitespace(company.getDescription()));
        populateTA(company);
    }

    private void populateTA(Company company) {
        // Cleared first so a rebind does not leave the previous company's tags behind, even when
        // the new company has none.
        layoutTaList.removeAllViews();

        String taNames = "";

        ArrayList<TA> taList = company.getTaList();
        if (taList != null) {
            for (TA ta : company.getTaList()) {
                // The first name goes in without a leading comma; for names A and B the result is
                // "A,B". A name that itself holds a comma is split into two tags later.
                taNames += taNames.isEmpty() ? ta.getName() : ("," + ta.getName());
            }
        }
        if (!taNames.isEmpty()) {
            populateSelectedTA(taNames);
        }
    }

    private void populateSelectedTA(String listTA) {
        try {
            if (listTA != null && !listTA.isEmpty()) {
                String[] arrStringTA = listTA.split(",");
                if (arrStringTA != null && arrStringTA.length > 0) {
                    TextView[] arrTAView = new TextView[arrStringTA.length];
                    for (int i = 0; i < arrTAView.length; i++) {
                        arrTAView[i] = new TextView(layoutTaList.getContext());
                        // setTextSize with one argument uses scaled pixels, while the padding
                        // below is in raw pixels.
                        arrTAView[i].setTextSize(10);
                        arrTAView[i].setText(arrStringTA[i]);
                        arrTAView[i].setTextColor(layoutTaList.getResources().getColor(R.color.off_white));
                        arrTAView[i].setBackgroundColor(layoutTaList.getResources().getColor(R.color.light_blue));

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        arrTAView[i].setPadding(10, 5, 10, 5);
                    }

                    populateText(layoutTaList, arrTAView, layoutTaList.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // Lays the views out in horizontal rows, starting a new row when the width is used up
    private void populateText(LinearLayout layoutText, View[] viewArray, Context context) {
        // Old rows are removed without requesting layout; the invalidate calls around the rebuild
        // trigger the redraw.
        layoutText.removeAllViewsInLayout();
        layoutText.invalidate();
        // getWidth is 0 before the first layout pass. In that case every tag after the first
        // starts a new row, because rowWidth >= 0 is always true.
        int parentWidth = layoutText.getWidth();
        LinearLayout newLayout = new LinearLayout(context);
        newLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newLayout.setGravity(Gravity.LEFT);
        newLayout.setOrientation(LinearLayout.HORIZONTAL);
        int rowWidth = 0;
        for (View view : viewArray) {
            LinearLayout childLayout = new LinearLayout(context);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            childLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            childLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Measuring with 0, 0 passes UNSPECIFIED for both dimensions, so the tag reports its
            // natural text size whatever the container's size.
            view.measure(0, 0);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(view.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0, 0, 10, 0);

            childLayout.addView(view, linearLayoutParams);
            childLayout.measure(0, 0);
            // The 10px right margin is left out of rowWidth, so rows can overflow by up to 10px per tag.
            rowWidth += view.getMeasuredWidth();
            // A tag that brings the running width to or past the parent's width closes the current
            // row and starts the next one. With width 300 and three 120px tags, the third makes
            // 360, so row one keeps two tags and row two opens with the third. With width 0 the
            // first tag already meets the test, so an empty row is added ahead of it.
            if (rowWidth >= parentWidth) {
                layoutText.addView(newLayout);
                newLayout = new LinearLayout(context);
                newLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                newLayout.setOrientation(LinearLayout.HORIZONTAL);
                newLayout.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(childLayout.getMeasuredWidth(), childLayout.getMeasuredHeight());
                ((LinearLayout.LayoutParams) newLayout.getLayoutParams()).setMargins(0, 10, 0, 0);
                newLayout.addView(childLayout, cellParams);
                // The new row's running width restarts at the wrapper's measured width, which,
                // unlike the sum above, includes the tag's right margin.
                rowWidth = childLayout.getMeasuredWidth();
            } else {
                newLayout.addView(childLayout);
            }
        }
        // The row still being filled is added after the loop, so the last tags are not dropped.
        layoutText.addView(newLayout);
        layoutText.invalidate();
    }
}
