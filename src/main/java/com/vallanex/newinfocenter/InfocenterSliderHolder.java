package com.vallanex.newinfocenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.TInfocenterDL;

import java.util.ArrayList;

/**
 * Horizontal slider of infocenter downloads (products, videos) with a title, a smaller slider
 * title and an optional description. Tapping an item opens it (documents through the docs viewer)
 * and reports the download to the infocenter. With the toggle "off" only the pictures and titles
 * are shown, without each item's description.
 */
public class InfocenterSliderHolder {

    private final Context context;
    private final View view;
    private final TextView textViewTitle;
    private final TextView textViewSliderTitle;
    private final TextView textViewDescription;
    private final RecyclerView recyclerView;
    private String toggle = "on";

    public InfocenterSliderHolder(Context context, View view) {
        this.context = context;
        this.view = view;
        textViewTitle = view.findViewById(R.id.textView_title);
        textViewSliderTitle = view.findViewById(R.id.textView_slider_title);
        textViewDescription = view.findViewById(R.id.textView_description);
        textViewDescription.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView_slider);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setToggle(String toggle) {
        this.toggle = toggle == null ? "on" : toggle;
    }

    /**
     * @param icUrlUuid uuid that the download events are reported under
     * @param widgetKey settings key of the widget, used in the analytics label
     */
    public void populateData(String icUrlUuid, ArrayList<TInfocenterDL> items, String title, String widgetKey) {
        textViewTitle.setText(title);
        textViewSliderTitle.setText(title);
        recyclerView.setAdapter(new SliderAdapter(icUrlUuid, items == null ? new ArrayList<>() : items, widgetKey));
    }

    public void setTitleVisibility(int visibility) {
        textViewTitle.setVisibility(visibility);
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setSliderTitleVisibility(int visibility) {
        textViewSliderTitle.setVisibility(visibility);
    }

    public void addDescription(String description) {
        if (description == null || description.isEmpty()) {
            textViewDescription.setVisibility(View.GONE);
        } else {
            textViewDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(description)));
            textViewDescription.setVisibility(View.VISIBLE);
        }
    }

    private void openItem(String icUrlUuid, TInfocenterDL item, String widgetKey) {
        String url = item.getUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        if (Utility.isDocumentLink(url)) {
            intent.putExtra("url", "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        } else {
            intent.putExtra("url", url);
        }
        intent.putExtra("title", item.getTitle());
        context.startActivity(intent);

        try {
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null && icUrlUuid != null && item.getUuid() != null) {
                String eventUrl = "https://www.medportal.example/api/v2/infocenters/:uuid".replace(":uuid", icUrlUuid)
                        + "/downloads/" + item.getUuid();
                networking.getData(eventUrl, null, new DownloadEventListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Infocenter: " + icUrlUuid + ", Widget: " + widgetKey + ", Slider item Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    static class DownloadEventListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
        }
    }

    static class SliderItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textViewTitle;
        final TextView textViewDescription;

        SliderItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_thumbnail);
            textViewTitle = itemView.findViewById(R.id.textView_title);
            textViewDescription = itemView.findViewById(R.id.textView_description);
        }
    }

    class SliderAdapter extends RecyclerView.Adapter<SliderItemHolder> {
        private final String icUrlUuid;
        private final ArrayList<TInfocenterDL> items;
        private final String widgetKey;

        SliderAdapter(String icUrlUuid, ArrayList<TInfocenterDL> items, String widgetKey) {
            this.icUrlUuid = icUrlUuid;
            this.items = items;
            this.widgetKey = widgetKey;
        }

        @Override
        public SliderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_slider_item, parent, false);
            return new SliderItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SliderItemHolder holder, int position) {
            TInfocenterDL item = items.get(position);
            holder.textViewTitle.setText(item.getTitle() == null ? "" : item.getTitle());
            if ("off".equalsIgnoreCase(toggle) || item.getDescription() == null || item.getDescription().isEmpty()) {
                holder.textViewDescription.setVisibility(View.GONE);
            } else {
                holder.textViewDescription.setText(Html.fromHtml(item.getDescription()));
                holder.textViewDescription.setVisibility(View.VISIBLE);
            }

            String thumbnail = item.getThumbnailURL();
            if ((thumbnail == null || thumbnail.isEmpty()) && item.getUrl() != null && item.getUrl().contains("youtu")) {
                thumbnail = "https://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(item.getUrl()) + "/0.jpg";
            }
            holder.imageView.setImageResource(R.drawable.featured_attachment_place_holder);
            if (thumbnail != null && !thumbnail.isEmpty() && VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(thumbnail)
                        .placeholder(R.drawable.featured_attachment_place_holder)
                        .into(holder.imageView);
            }
            holder.itemView.setOnClickListener(v -> openItem(icUrlUuid, item, widgetKey));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
