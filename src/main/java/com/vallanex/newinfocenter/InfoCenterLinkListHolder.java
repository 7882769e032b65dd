/*
 * Shows one downloadable link in an info-center list: the title, a file-type icon chosen from the
 * URL's ending, and a click action. The click opens the link in WebViewActivity, reports the
 * download to the server and sends an analytics event. infocenterUUID is public and is read only
 * inside the click listener, so the owner must set it before the user taps; it starts empty. The
 * server report uses a response listener whose callbacks do nothing, so its result is ignored.
 */
package com.vallanex.newinfocenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.TInfocenterDL;

import org.apache.commons.lang3.StringUtils;

public class InfoCenterLinkListHolder extends RecyclerView.ViewHolder {

    private final View view;
    /**
     * This value is placed into the download-report path when the user clicks. An empty value
     * leaves an empty path segment.
     */
    public String infocenterUUID = "";

    public InfoCenterLinkListHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public void populateData(TInfocenterDL infocenterDL, String customWidgetId) {

        TextView title = view.findViewById(R.id.textView_title);

        if (infocenterDL != null) {
            if (infocenterDL.getTitle() != null) {
                title.setText(infocenterDL.getTitle());
            }
        }

        // The icon checks run in order, and each one can overwrite the last. Because "docx" does
        // not end with "doc", a docx link gets only the docx icon. Matching is case-sensitive on
        // the raw URL ending.
        if (infocenterDL.getUrl() != null && infocenterDL.getUrl().endsWith("pdf")) {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_pdf_file_new_theme, 0, 0, 0);
        }

        if (infocenterDL.getUrl() != null && infocenterDL.getUrl().endsWith("doc")) {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_doc_file_new_theme, 0, 0, 0);
        }

        if (infocenterDL.getUrl() != null && infocenterDL.getUrl().endsWith("docx")) {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_docx_file_new_theme, 0, 0, 0);
        }

        // The click listener is attached only when there is a title and a non-empty URL.
        if (infocenterDL.getTitle() != null && infocenterDL.getUrl() != null && !infocenterDL.getUrl().isEmpty()) {
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                // URLs ending in doc or pdf are percent-encoded and passed to the Google Docs
                // viewer so they render inside the web view. Docx and all other links are opened
                // as given.
                if (infocenterDL.getUrl().endsWith("doc") || infocenterDL.getUrl().endsWith("pdf")) {
                    intent.putExtra("url", "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(infocenterDL.getUrl()));
                } else {
                    intent.putExtra("url", infocenterDL.getUrl());
                }
                intent.putExtra("title", infocenterDL.getTitle());
                itemView.getContext().startActivity(intent);
                try {
                    // ":uuid" is replaced by infocenterUUID and the download's uuid is appended.
                    // For infocenterUUID "abc" and download uuid "d1", the path ends in
                    // infocenters/abc/downloads/d1.
                    String url = "https://www.medportal.example/api/v2/infocenters/:uuid".replace(":uuid", infocenterUUID) + "/downloads/" + infocenterDL.getUuid();
                    sendDownloadEvent(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The action names the widget by the link's own id when that id is not blank, and
                // otherwise by the customWidgetId passed to populateData.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Infocenter: " + infocenterUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(infocenterDL.getId()) ? infocenterDL.getId() : customWidgetId) + ", Infocenter-Information-link Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });
        }
    }

    /**
     * Sends a GET to the given URL when a Networking object exists. If that object is null or the
     * call throws, the report is skipped and only a stack trace is printed.
     */
    private void sendDownloadEvent(String url) {
        try {
            Networking net = VallaNex.getNetworkObj();
            if (net != null)
                net.getData(url, null, new PostMessageResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the download report's response. Both callbacks are empty, so failures are neither
     * retried nor shown.
     */
    class PostMessageResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        }


        @Override
        public void onFailure(int statusCode, byte[] response) {
        }

    }
}
