/*
 * Binds one info-center event into a list row: the title, a "Venue:" line, a "Date:" line rebuilt
 * from the server timestamp, and the description. The description is drawn twice, once as styled
 * HTML text in a TextView and once as an HTML page in a WebView. populateData is the only entry
 * point and looks up its views on every call, so it can run again when the row is recycled.
 */
package com.vallanex.newinfocenter;

import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;

import dtos.infocenter.TInfocenterEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoCenterEventHolder extends RecyclerView.ViewHolder {

    private final View view;

    public InfoCenterEventHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public void populateData(TInfocenterEvent event) {

        TextView title = view.findViewById(R.id.textView_title);
        TextView venue = view.findViewById(R.id.textView_venue);
        TextView date = view.findViewById(R.id.textView_date);
        TextView description = view.findViewById(R.id.textView_message);
        WebView descriptionWebView = view.findViewById(R.id.webView_message);

        title.setText(event.getTitle());
        // The label comes from the venue string resource and is followed by a colon, a space and
        // the event's venue.
        venue.setText(venue.getContext().getString(R.string.venue).concat(":").concat(" ").concat(event.getVenue()));


        // The incoming date must match this pattern exactly. After a successful parse the same
        // variable is reused for the display pattern, so the row shows the month abbreviation, the
        // day and the year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        String eventDate = date.getContext().getString(R.string.date) + ":" +" ";

        try {
            Date parsedDate = formatter.parse(event.getDate());
            formatter = new SimpleDateFormat("MMM dd, yyyy");
            eventDate += formatter.format(parsedDate);
        } catch (ParseException e) {
            // When parsing fails, the stack trace is printed and the row shows only the "Date: "
            // label built above.
            e.printStackTrace();
        }
        if(!eventDate.isEmpty()){
            date.setText(eventDate);
        }

        // A null or empty description hides the TextView. Otherwise the HTML is parsed into styled
        // text and its trailing whitespace is trimmed.
        if(event.getDescription() != null && !event.getDescription().isEmpty()) {
            description.setText(Utility.trimTrailingWhitespace(Html.fromHtml("<p style =\"font-family: Roboto-Regular; font-size:12; color:464646  \">" + event.getDescription() + "</p>")));
        } else{
            description.setVisibility(View.GONE);
        }

        // The WebView is filled whichever branch ran above, with zero body margin and padding, a
        // default font size of 14 and a line height of 1.4.
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = descriptionWebView.getSettings();
        settings.setDefaultFontSize(14);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        descriptionWebView.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 0\"><p style =\"font-family: Roboto-Regular; font-size:14; margin: 0; padding: 0;  line-height: 1.4 \">" + event.getDescription() + "</p></body>", "text/html", "utf-8", null);
        descriptionWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
}
