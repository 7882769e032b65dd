/*
 * Renders webinar and course posts as cards in a RecyclerView and routes taps either to the
 * webinar screen or to a web page for the course. Posts are held in mData, with mViews as a
 * parallel list of card views. addCardItem appends to both lists, and onBindViewHolder later fills
 * the reserved mViews slot for each position. Binding sets click handlers, records the card, and
 * then fills the title, description, speakers, start time, banner, sponsor tag, logo and an
 * add-to-calendar action. The base card elevation is captured from the first bound card and reused
 * for every later card.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;
import dtos.webinar.TSpeaker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for webinar and course cards; addCardItem appends one card.
 */
public class WebinarRecyclerAdapter extends RecyclerView.Adapter<WebinarRecyclerAdapter.MyHolder> {

    /**
     * Indexed in step with mViews, so both lists must always have the same length.
     */
    private List<TPostDetail> mData = new ArrayList<>();
    private List<CardView> mViews = new ArrayList<>();
    /**
     * Zero means the elevation has not been read yet; onBindViewHolder reads it from the first
     * bound card.
     */
    private float mBaseElevation;
    private String imageURL;
    /**
     * Overwritten by each onCreateViewHolder call, so it holds only the most recently inflated
     * item view.
     */
    View v;

    WebinarRecyclerAdapter() {

    }

    /**
     * Appends the item and a matching null slot in mViews.
     */
    void addCardItem(TPostDetail item) {
        // The null placeholder is needed because onBindViewHolder calls mViews.set(position, ...),
        // and set throws IndexOutOfBoundsException for an index that was never added.
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public WebinarRecyclerAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only to supply layout params.
        v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.webinar_item_view, parent, false);
        return new WebinarRecyclerAdapter.MyHolder(v);
    }

    @Override
    public void onBindViewHolder(WebinarRecyclerAdapter.MyHolder holder, final int position) {
        // The "read more" text forwards its tap to the card, so both take the same navigation and
        // analytics path.
        holder.itemView.findViewById(R.id.textView_read_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.layoutCard.performClick();
            }
        });
        // The lambda captures the position passed to this binding and reads the item from mData
        // only when the card is tapped.
        holder.layoutCard.setOnClickListener(v -> {
            // Posts with a webinar open WebinarActivity with the uuid and a content type, which
            // falls back to an empty string. Any other post is treated as a course and opened in
            // CommonWebActivity.
            if (mData.get(position).getWebinar() != null) {
                Intent intent = new Intent(v.getContext(), WebinarActivity.class);
                // Reads only the first multimedia entry, when there is one.
                if (mData.get(position).getMultimedia() != null && !mData.get(position).getMultimedia().isEmpty())
                    intent.putExtra("type", mData.get(position).getMultimedia().get(0).getContentType());
                else
                    intent.putExtra("type", "");
                intent.putExtra("uuid", mData.get(position).getUuid());
                v.getContext().startActivity(intent);
            } else {
                String courseUrlTemplate = "https://www.learning-portal.example/#/app/courses/uuid";
                // Every occurrence of the text "uuid" in the template is replaced with the item's
                // uuid, so for a uuid "abc" the path ends in "/courses/abc".
                String url = courseUrlTemplate.replace("uuid", mData.get(position).getUuid());

                Intent intent = new Intent(v.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", mData.get(position).getTitle());
                v.getContext().startActivity(intent);
            }

            // Sent after either screen is started, labelled with the current user name.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Webinar Card Info Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

        });

        // Only the first binding sets the value, so a card whose elevation differs cannot change
        // it later.
        if (mBaseElevation == 0) {
            mBaseElevation = holder.cardView.getCardElevation();
        }
        // Max elevation is the base times CardAdapter.MAX_ELEVATION_FACTOR, so every card shares
        // the same ceiling.
        holder.cardView.setMaxCardElevation(mBaseElevation * CardAdapter.MAX_ELEVATION_FACTOR);
        // Stores the card at its adapter position so callers can reach a card by index.
        mViews.set(position, holder.cardView);
        bind(mData.get(position), holder);
    }

    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * When the item is null, nothing is changed and the holder keeps whatever its previous binding
     * set.
     */
    private void bind(TPostDetail item, MyHolder viewHolder) {

        if (item != null) {
            // An impression is reported for the item's uuid on every bind, not only the first one.
            Impression.sendImpression((PercentVisibleLayout) viewHolder.itemView.findViewById(R.id.impression_layout), item.getUuid(), "WebinarPost");
            String title = item.getTitle();
            if (title != null && !title.isEmpty())
                viewHolder.textViewTitle.setText(title);
            else
                viewHolder.textViewTitle.setVisibility(View.GONE);

            // The short body text is wrapped in a paragraph before Html.fromHtml parses it, and
            // trailing whitespace is then trimmed from the result.
            viewHolder.textViewDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml("<p>" + item.getShortBodyText() + "</p>")));

            if (item.getWebinar() != null) {

                // Joins names with ", " and puts no separator after the last one, so A, B, C
                // becomes "A, B, C". An empty list still formats an empty name into by_speaker.
                ArrayList<TSpeaker> speakerArrayList = (ArrayList<TSpeaker>) item.getWebinar().getSpeakers();
                String speakerName = "";
                if (speakerArrayList.size() > 0) {
                    for (int i = 0; i < speakerArrayList.size(); i++) {
                        speakerName += speakerArrayList.get(i).getName();
                        if (i < speakerArrayList.size() - 1)
                            speakerName += ", ";
                    }
                }
                viewHolder.textViewSpeakers.setText(String.format(viewHolder.textViewSpeakers.getContext().getString(R.string.by_speaker), speakerName));
                String convertedDate;
                if (item.getWebinar().getStartDate() != null) {
                    try {
                        // Reads the stored 24-hour form and rewrites it in 12-hour form with the
                        // month name, so 14:30:00 shows as 02:30 PM. Both formatters use the
                        // device's default locale and time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        SimpleDateFormat toDateFormatter = new SimpleDateFormat("dd MMM, yyyy - hh:mm aa");

                        convertedDate = toDateFormatter.format(formatter.parse(item.getWebinar().getStartDate()));
                        viewHolder.webinarTimeTextView.setText(convertedDate);

                    } catch (ParseException e) {
                        // On a parse failure, the time text keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }
            } else {
                // Only the speaker line is hidden for course posts; the time view is left
                // untouched.
                viewHolder.textViewSpeakers.setVisibility(View.GONE);
            }
            // getMultimedia and getFeaturedAttachmentUrl are null-checked before use; with no
            // attachment URL the banner shows the placeholder.
            if (item.getMultimedia() != null && !item.getMultimedia().isEmpty()) {
                Log.e("Thumbnail URL", ": " + item.getThumbnailURL());
                String imageURL = null;
                // The first matching rule wins. An .mp4 attachment maps to the same path with
                // .jpg, so clip.mp4 becomes clip.jpg. A YouTube link gets a maxresdefault image
                // built from the extracted video id. A Vimeo link uses the post's thumbnail URL.
                // Any other non-empty URL is loaded as is.
                if (item.getFeaturedAttachmentUrl() != null && item.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    imageURL = item.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");
                } else if (item.getFeaturedAttachmentUrl() != null && item.getFeaturedAttachmentUrl().contains("youtube")) {
                    imageURL = "http://img.youtube.com/vi/" +
                            Utility.extractYoutubeVideoIdFromUrl(item.getFeaturedAttachmentUrl()) +
                            "/maxresdefault.jpg";
                } else if (item.getFeaturedAttachmentUrl() != null && item.getFeaturedAttachmentUrl().contains("vimeo")) {
                    imageURL = item.getThumbnailURL();

                } else if (item.getFeaturedAttachmentUrl() != null && !item.getFeaturedAttachmentUrl().isEmpty()) {
                    imageURL = item.getFeaturedAttachmentUrl();
                }


                // A final copy is needed so the anonymous callback below can read it.
                final String bannerURL = imageURL;
                // The banner load is gated on getPicasso returning non-null, while the request
                // itself goes through getPicassoQueue.
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicassoQueue()
                            .load(bannerURL)
                            .tag("cme_tag")
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .into(viewHolder.imageViewBanner, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("PICASSSO_DOWNLOAD", "cme downloading");
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Fall back to the lower resolution YouTube thumbnail
                                    String fallbackURL = bannerURL.replace("maxresdefault", "mqdefault");
                                    // replace changes only URLs that contain "maxresdefault", so
                                    // any other URL is requested again unchanged. This second load
                                    // has no callback, so it is tried only once.
                                    VallaNex.getPicasso().load(fallbackURL)
                                            .tag("cme_tag")
                                            .placeholder(R.drawable.featured_attachment_place_holder)
                                            .into(viewHolder.imageViewBanner);

                                }
                            });
                }
            }
            if (item.getSponsored() != null) {
                // When the sponsor tag is missing or empty, "Sponsored" is used. The text is shown
                // in capitals at 12sp.
                String tag = item.getSponsored().getTag() != null && !item.getSponsored().getTag().isEmpty() ? item.getSponsored().getTag() : "Sponsored";
                viewHolder.sponsoredTV.setVisibility(View.VISIBLE);
                viewHolder.sponsoredTV.setAllCaps(true);
                viewHolder.sponsoredTV.setTextSize(12f);
                viewHolder.sponsoredTV.setText(tag);
            } else
                viewHolder.sponsoredTV.setVisibility(View.GONE);

            // Items with no webinar show no branding logo.
            if (item.getWebinar() != null && item.getWebinar().getBranding().getLogoUrl() != null) {
                // The logo uses the same tag and placeholder as the banner.
                String url = item.getWebinar().getBranding().getLogoUrl();
                VallaNex.getPicassoQueue().load(url)
                        .tag("cme_tag")
                        .placeholder(R.drawable.featured_attachment_place_holder)
                        .into(viewHolder.webinarImageView);
            }
            // Builds a calendar event from the webinar's start time each time the view is tapped.
            viewHolder.addToCalenderTV.setOnClickListener(view -> {
                        String startDate = item.getWebinar() != null ? item.getWebinar().getStartDate() : null;
                        // Starts at the current time, so when no start date parses, the end time
                        // sent is "now".
                        Calendar cal = Calendar.getInstance();
                        Date date = null;
                        // A null or empty startDate is skipped before parsing.
                        if (startDate != null && !startDate.equals("")) {
                            SimpleDateFormat format = null;
                            try {
                                // "HH" parses 24-hour values, like the display parser. The end
                                // time is one hour after the parsed start.
                                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The string is parsed twice: date keeps the start time, and cal
                                // is moved one hour later. A 14:30 start therefore ends at 15:30.
                                date = format.parse(startDate);
                                cal.setTime(format.parse(startDate));
                                cal.add(Calendar.HOUR, 1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        // ACTION_EDIT with the event item MIME type asks a calendar app to open a
                        // prefilled event editor.
                        intent.setType("vnd.android.cursor.item/event");
                        // title is the local variable read at bind time and captured by the
                        // lambda.
                        intent.putExtra(CalendarContract.Events.TITLE, title);
                        // The location is an address ending in the item's uuid.
                        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "https://www.learning-portal.example/api/v2/webinars/" + item.getUuid());
                        // The event is flagged all-day while begin and end times are also
                        // supplied.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                        // date stays null when the start date is empty or fails to parse, and
                        // the begin time is then left out.
                        if (date != null)
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime());
                        // The end time is always sent, even when the begin time is omitted.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

                        view.getContext().startActivity(intent);
                    }
            );

        }
    }

    /**
     * Looks up each child view once per inflated item, so rebinding does not search the view tree
     * again.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        private LinearLayout layoutCard;
        private ImageView imageViewBanner;
        private TextView textViewTitle;
        private TextView textViewDescription;
        private TextView textViewSpeakers;
        private TextView sponsoredTV;
        private TextView webinarTimeTextView;
        private ImageView webinarImageView;
        private TextView addToCalenderTV;

        MyHolder(View itemView) {
            super(itemView);
            // Each id must exist in webinar_item_view; findViewById returns null for one that does
            // not.
            cardView = itemView.findViewById(R.id.cardView_webinar);
            layoutCard = itemView.findViewById(R.id.layout_card);
            imageViewBanner = itemView.findViewById(R.id.imageView_banner);
            textViewTitle = itemView.findViewById(R.id.textView_title);
            textViewDescription = itemView.findViewById(R.id.textView_description);
            textViewSpeakers = itemView.findViewById(R.id.textView_speakerName);
            sponsoredTV = itemView.findViewById(R.id.sponsoredTV);
            webinarTimeTextView = itemView.findViewById(R.id.webinarTimeTextView);
            webinarImageView = itemView.findViewById(R.id.webinarImageView);
            addToCalenderTV = itemView.findViewById(R.id.addToCalenderTV);
        }
    }

}
