/*
 * Turns a list of post details into webinar cards in a RecyclerView. Items are appended through
 * addCardItem, which keeps mViews index-aligned with mData. onBindViewHolder wires the click
 * handlers, sets the card's maximum elevation from a base taken once, stores the bound CardView in
 * its mViews slot and hands content filling to bind. A card tap opens WebinarActivity for items
 * with webinar data, or a course page in CommonWebActivity otherwise, and sends an analytics event
 * either way. bind fills the title, description, speakers, start time, banner and logo images,
 * sponsored label, counts and an add-to-calendar action.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WebinarPastRecyclerAdapter extends RecyclerView.Adapter<WebinarPastRecyclerAdapter.MyHolder> {

    /**
     * mData and mViews are parallel lists: index i of mViews holds the CardView last bound for
     * mData item i, or null until that position has been bound.
     */
    private List<TPostDetail> mData;
    /**
     * Banner URL shared by every bind call; bind sets it for its own item before reading it.
     */
    private String imageURL;
    private List<CardView> mViews;
    /**
     * Root of the most recently inflated card, overwritten on every onCreateViewHolder call.
     */
    View cardItemView;
    /**
     * Elevation read from the first card bound; zero means it has not been captured yet.
     */
    private float mBaseElevation;


    WebinarPastRecyclerAdapter(){
        mData = new ArrayList<TPostDetail>();
        mViews = new ArrayList<CardView>();
    }

     /**
      * Appends the item; mViews grows by one null slot with it.
      */
     void addCardItem(TPostDetail item) {
        mViews.add(null);
        mData.add(item);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself;
        // passing parent still applies the root's layout params.
        cardItemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.webinar_past_item_view , parent, false);
        return new MyHolder(cardItemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        (holder.itemView.findViewById(R.id.textView_read_more)).setOnClickListener(v -> holder.layoutCard.performClick());
        // Taps on the read-more text are forwarded here through performClick, so both views run
        // this one handler.
        holder.layoutCard.setOnClickListener(view -> {

            // Items with webinar data open the native webinar screen keyed by uuid; all others
            // open a course page in the web activity.
            if(mData.get(position).getWebinar() != null) {
                Intent intent = new Intent(view.getContext(), WebinarActivity.class);

                if (mData.get(position).getMultimedia() != null && !mData.get(position).getMultimedia().isEmpty()) {
                    // Only the first multimedia entry's content type is sent.
                    intent.putExtra("type", mData.get(position).getMultimedia().get(0).getContentType());
                }
                else{
                    // An empty type is sent when there is no multimedia, so the extra is always
                    // present.
                    intent.putExtra("type", "");
                }
                intent.putExtra("uuid", mData.get(position).getUuid());
                view.getContext().startActivity(intent);
            }
            else
            {
                // The literal text uuid in this template is replaced below with the item's uuid.
                String url = "https://www.medportal.example/#/app/courses/uuid";
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url.replace("uuid", mData.get(position).getUuid()));
                intent.putExtra("title", mData.get(position).getTitle());
                view.getContext().startActivity(intent);
            }

            // Sent after either activity is started, labelled with the current user name.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Webinar Card Info Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

        });


        // Only the first bound card sets the base, so every card gets the same maximum.
        if (mBaseElevation == 0) {
            mBaseElevation = holder.cardView.getCardElevation();
        }
        float mMaxElevationFactor = 8;
        // Example: a base elevation of 2 gives a maximum of 16.
        holder.cardView.setMaxCardElevation(mBaseElevation * mMaxElevationFactor);

        // Relies on the slot that addCardItem created; an index with no slot would throw
        // IndexOutOfBoundsException.
        mViews.set(position, holder.cardView);

        bind(mData.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns 0 until a card has been bound.
     */
    public float getBaseElevation() {
        return mBaseElevation;
    }


    /**
     * Caches the card's child views, looked up once when the holder is created rather than on
     * every bind.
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
        private TextView reachCountTV;
        private TextView voteCountTV;
        private TextView addToCalenderTV;

        MyHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_webinar);
            layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);
            imageViewBanner = (ImageView) itemView.findViewById(R.id.imageView_banner);
            textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
            textViewDescription = (TextView) itemView.findViewById(R.id.textView_description);
            textViewSpeakers = (TextView) itemView.findViewById(R.id.textView_speakerName);
            sponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);
            webinarTimeTextView = (TextView) itemView.findViewById(R.id.webinarTimeTextView);
            webinarImageView = (ImageView) itemView.findViewById(R.id.webinarImageView);

            reachCountTV = (TextView) itemView.findViewById(R.id.textView_views);
            voteCountTV = (TextView) itemView.findViewById(R.id.button_votes);
            addToCalenderTV = (TextView) itemView.findViewById(R.id.addToCalenderTV);
        }
    }

    /**
     * Fills one card from item and does nothing when item is null.
     */
    private void bind(TPostDetail item, final MyHolder viewHolder) {
        if (item != null) {
            // Registers an impression for this post on the card's percent-visible layout on each
            // bind.
            Impression.sendImpression((PercentVisibleLayout) viewHolder.itemView.findViewById(R.id.impression_layout), item.getUuid(), "WebinarPost");

            if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                viewHolder.textViewTitle.setText(item.getTitle());
            } else {
                viewHolder.textViewTitle.setVisibility(View.GONE);
            }

            // The short body is wrapped in a paragraph and parsed as HTML, then its trailing
            // whitespace is trimmed before display.
            viewHolder.textViewDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml("<p>" + item.getShortBodyText() + "</p>")));

            if (item.getWebinar() != null) {

                String speakers = "";

                // The cast requires getSpeakers to return an ArrayList; any other List type throws
                // ClassCastException.
                ArrayList<TSpeaker> speakerList = (ArrayList<TSpeaker>) item.getWebinar().getSpeakers();
                if (speakerList.size() > 0) {

                    // Joins names with a comma and space, none after the last: speakers A, B and C
                    // give "A, B, C".
                    for (int i = 0; i < speakerList.size(); i++) {
                        speakers = speakers + speakerList.get(i).getName();

                        if (i < (speakerList.size() - 1)) {
                            speakers = speakers + ", ";
                        }

                    }
                }

                // The joined names fill the by_speaker format string; an empty speaker list still
                // shows the label with an empty name part.
                viewHolder.textViewSpeakers.setText(String.format(viewHolder.textViewSpeakers.getContext().getString(R.string.by_speaker), speakers));
                viewHolder.textViewSpeakers.setVisibility(View.VISIBLE);

                if (item.getWebinar().getStartDate() != null) {
                    try {
                        // Reads the stored start time as yyyy-MM-dd HH:mm:ss and shows it as day,
                        // short month, year and 12-hour time with an AM/PM marker.
                        SimpleDateFormat postDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat startDateDisplayFormat = new SimpleDateFormat("dd MMM, yyyy - hh:mm aa");

                        String startDate = startDateDisplayFormat.format(postDateParser.parse(item.getWebinar().getStartDate()));
                        viewHolder.webinarTimeTextView.setText(startDate);

                    } catch (ParseException e) {
                        // On a parse failure the time view keeps whatever text it already had.
                        e.printStackTrace();
                    }

                }

            } else {
                viewHolder.textViewSpeakers.setVisibility(View.GONE);
            }

            // A banner loads only when the post has at least one multimedia entry and a featured
            // attachment URL.
            if (!item.getMultimedia().isEmpty() && item.getFeaturedAttachmentUrl() != null) {
                // An .mp4 URL maps to the same path ending in .jpg, a YouTube URL to that video's
                // maxresdefault image, a Vimeo URL to the post's thumbnail URL, and any other URL
                // is used as is.
                if (item.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    this.imageURL = item.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");
                } else if (item.getFeaturedAttachmentUrl().contains("youtube")) {
                    this.imageURL = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(item.getFeaturedAttachmentUrl()) + "/maxresdefault.jpg";
                } else if (item.getFeaturedAttachmentUrl().contains("vimeo")) {
                    this.imageURL = item.getThumbnailURL();
                } else if (item.getFeaturedAttachmentUrl() != null) {
                    this.imageURL = item.getFeaturedAttachmentUrl();
                }

                // The callback needs an effectively final value, and the shared field can be
                // reassigned by a later bind before the callback runs.
                final String bannerURL = this.imageURL;
                // Loading is skipped entirely when getPicasso returns null, which is the instance
                // the error fallback loads with.
                if (VallaNex.getPicasso() != null) {
                    // Loads are tagged cme_tag so they can be handled as a group; the placeholder
                    // shows until the image arrives.
                    VallaNex.getPicassoQueue().load(this.imageURL).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder).into(viewHolder.imageViewBanner, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.e("PICASSSO_DOWNLOAD", "cme downloading");
                        }

                        @Override
                        public void onError(Exception e) {
                            // The fallback uses the URL captured when this card was bound.
                            String fallbackURL = bannerURL.replace("maxresdefault", "mqdefault");

                            // Swapping maxresdefault for mqdefault requests YouTube's
                            // medium-quality thumbnail; a URL without that text is simply retried
                            // unchanged.
                            VallaNex.getPicasso().load(fallbackURL).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder).into(viewHolder.imageViewBanner);
                        }
                    });
                }
            }

            if (item.getSponsored() != null) {
                String sponsoredCaption;
                // A non-empty sponsor tag becomes the label, otherwise the default text Sponsored;
                // both are shown in capitals.
                if (item.getSponsored().getTag() != null && !item.getSponsored().getTag().isEmpty()) {
                    sponsoredCaption = item.getSponsored().getTag();
                } else {
                    sponsoredCaption = "Sponsored";
                }

                viewHolder.sponsoredTV.setVisibility(View.VISIBLE);
                viewHolder.sponsoredTV.setAllCaps(true);
                viewHolder.sponsoredTV.setText(sponsoredCaption);

            } else {
                viewHolder.sponsoredTV.setVisibility(View.GONE);
            }

            // Requires getBranding to be non-null whenever the item has webinar data.
            if (item.getWebinar() != null && item.getWebinar().getBranding().getLogoUrl() != null) {
                String logoImageURL = item.getWebinar().getBranding().getLogoUrl();

                VallaNex.getPicassoQueue().load(logoImageURL).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder).into(viewHolder.webinarImageView);
            }

            // Counts get fixed suffixes: a reach count of 120 shows as "120 Reach".
            viewHolder.reachCountTV.setText(item.getReachCount() + " Reach");
            viewHolder.voteCountTV.setText(item.getVoteCount() + " Votes");

            // The listener captures item, so the event uses the post bound at the time of this
            // bind.
            viewHolder.addToCalenderTV.setOnClickListener(v -> {

                String eventName =item.getTitle();
                String eventDate = item.getWebinar() != null ? item.getWebinar().getStartDate() : null;

                DateFormat dateFormat;
                Date date = null;
                Calendar cal = Calendar.getInstance();

                // Without a start date, or when parsing fails, date stays null and only the title,
                // location and all-day flag are sent.
                if(null!= eventDate && !eventDate.equals("")) {
                    try {
                        // This pattern uses HH (0 to 23) like the display parser, so times in
                        // the source string are read as 24-hour values.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date = dateFormat.parse(eventDate);
                        // The end is one hour after the start: a 14:00 start gives a 15:00 end.
                        cal.setTime(dateFormat.parse(eventDate));
                        cal.add(Calendar.HOUR,1);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // ACTION_EDIT with the event MIME type opens a calendar insert screen prefilled
                // from the extras.
                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                calendarIntent.putExtra(CalendarContract.Events.TITLE, eventName);
                // The post's uuid is appended directly after the webinars API path.
                calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, "https://www.medportal.example/api/v2/webinars" + item.getUuid());
                // The all-day flag is sent even when begin and end times are also present.
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                if (date != null) {
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime());
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());
                }

                v.getContext().startActivity(calendarIntent);
            });
        }
    }



}
