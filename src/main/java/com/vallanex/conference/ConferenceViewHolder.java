/*
 * Renders one conference post as a card and handles the card's like, interested, share and
 * therapeutic-area chip taps. populateData fills the views, stores the post and context for later
 * clicks, and schedules the chip build a moment later. The chip build turns the post's therapeutic
 * list into a comma-joined string plus a name-to-uuid map. populateSelectedTA splits that string
 * into clickable TextViews, and populateText wraps them into rows. Chip taps, like taps and
 * interested taps go through network calls whose inner-class listeners either open another screen
 * or restyle the card.
 */
package com.vallanex.conference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsFilterActivity;
import com.vallanex.nativeui.SharePostActivity;
import com.vallanex.nativeui.SpecialityActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * populateData must run before any click handler or listener fires, because those read postDetail
 * and mContext, which only populateData assigns.
 */
class ConferenceViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageViewBanner;
    private final TextView textViewDate;
    private final TextView textViewLocation;
    private final TextView textViewTitle;
    private final LinearLayout layoutTA;
    private final View view;
    private final ProgressBar progressBar;
    private final TextView textViewInterested;
    private final LinearLayout layoutLikes;
    private final LinearLayout layoutShare;
    private final TextView textviewLikesButton;
    private TPostDetail postDetail;
    private Context mContext;

    ConferenceViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        imageViewBanner = view.findViewById(R.id.imageView_banner);
        textViewDate = view.findViewById(R.id.textView_date);
        textViewTitle = view.findViewById(R.id.textView_title);
        textViewLocation = view.findViewById(R.id.textView_location);
        layoutTA = view.findViewById(R.id.layout_ta);
        progressBar = view.findViewById(R.id.progress_bar);
        textViewInterested = view.findViewById(R.id.textView_interested);
        layoutLikes = view.findViewById(R.id.layout_likes);
        layoutShare = view.findViewById(R.id.layout_share);
        textviewLikesButton = view.findViewById(R.id.textView_likes_button);
    }

    void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Nothing is bound unless the post has a conference, so a post without one leaves the views as
     * they were.
     */
    public void populateData(Context context, TPostDetail postDetail) {
        this.mContext = context;
        this.postDetail = postDetail;
        if (postDetail.getConference() != null) {

            // The banner is loaded through Picasso only when the shared instance exists and the
            // attachment URL is non-empty; otherwise the bundled default banner is shown.
            if (VallaNex.getPicasso() != null && !postDetail.getFeaturedAttachmentUrl().isEmpty())
                VallaNex.getPicasso().load(postDetail.getFeaturedAttachmentUrl()).into(imageViewBanner);
            else
                imageViewBanner.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.conference_default_banner));

            // The start date arrives as "yyyy-MM-dd HH:mm:ss" and is shown as a short month name,
            // the two-digit day and the year.
            SimpleDateFormat dtOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dtNew = new SimpleDateFormat("MMM dd, yyyy");

            try {
                textViewDate.setText(dtNew.format(dtOld.parse(postDetail.getConference().getStartDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            textViewTitle.setText(postDetail.getTitle());
            textViewLocation.setText(postDetail.getConference().getLocation().getName());
            // populateText wraps chips against layoutTA's current width, so the chip build is
            // posted to run 100 ms later rather than inside this bind.
            new Handler().postDelayed(() -> populateTA(postDetail, false), 100);

            // A filled green button marks a post the user is already interested in; an outlined
            // one marks a post they are not.
            if (postDetail.isInterested()) {
                textViewInterested.setBackground(itemView.getResources().getDrawable(R.drawable.green_button_selector));
                textViewInterested.setTextColor(itemView.getResources().getColor(android.R.color.white));
            } else {
                textViewInterested.setBackground(itemView.getResources().getDrawable(R.drawable.border_button_green));
                textViewInterested.setTextColor(itemView.getResources().getColor(R.color.primary_green));
            }

            if (postDetail.isVoted()) {
                textviewLikesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
                textviewLikesButton.setText(view.getContext().getResources().getString(R.string.liked));
            } else {
                textviewLikesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_new_theme, 0, 0, 0);
                textviewLikesButton.setText(view.getContext().getResources().getString(R.string.like));
            }

            // Likes and interest share callApi; the boolean picks the payload and which view the
            // response listener restyles. Each tap also sends an analytics event labelled with the
            // user name.
            layoutLikes.setOnClickListener(view -> {
                callApi(true);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Like clicked - Conference card")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });
            layoutShare.setOnClickListener(view -> {

                sharePost();

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Share clicked - Conference card")
                        .setLabel(VallaNex.getUserName())
                        .build());

            });

            textViewInterested.setOnClickListener(view -> {
                callApi(false);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Interested clicked - Conference card")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });
        }
    }

    /**
     * The whole post is passed to the share screen as the "post" extra.
     */
    private void sharePost() {
        Intent intent = new Intent(view.getContext(), SharePostActivity.class);
        intent.putExtra("post", postDetail);
        view.getContext().startActivity(intent);
    }

    // Unless showALL is set, only the first two names are listed, followed by a "+ N more" entry.
    private void populateTA(TPostCard postCard, boolean showALL) {
        // count numbers the names seen so far and is only used when showALL is false.
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder();
        HashMap<String, String> map = new HashMap<>();
        // With no names nothing is added, and the container is cleared of any earlier tags.
        if (postCard.getTherapeutics() != null)
            for (TBase taDetails : postCard.getTherapeutics()) {
                // With showALL, every name is appended and mapped to its uuid. This is the path
                // taken after the "+ N more" chip is tapped.
                if (showALL)
                    stringBuilder.append(stringBuilder.length() == 0 ? taDetails.getName() : "," + taDetails.getName());
                else {
                    count++;
                    if (count <= 2) {
                        stringBuilder.append(stringBuilder.length() == 0 ? taDetails.getName() : "," + taDetails.getName());
                    } else {
                        // At the third name, count is 3, so the remainder is size - 2. With five
                        // names the text becomes "A,B,+ 3 more". The break skips map.put, so the
                        // "more" entry has no uuid.
                        stringBuilder.append(",+ ").append(postCard.getTherapeutics().size() - (count - 1)).append(" more");
                        break;
                    }
                }
                // The map holds only names that were appended, keyed by display name; duplicate
                // names keep the uuid of the last one.
                map.put(taDetails.getName(), taDetails.getUuid());
            }
        if (stringBuilder.length() > 0)
            populateSelectedTA(stringBuilder.toString(), map);
        else
            layoutTA.removeAllViews();
    }

    /**
     * Each chip's text is one comma-separated piece of strTA, and its tag is that piece's uuid
     * from the map, if any.
     */
    private void populateSelectedTA(String strTA, HashMap<String, String> map) {

        try {
            if (strTA != null && !strTA.isEmpty()) {
                final String[] arrtas = strTA.split(",");
                if (arrtas.length > 0) {
                    final TextView[] textViews = new TextView[(arrtas == null ? 0 : arrtas.length)];
                    for (int i = 0; i < textViews.length; i++) {
                        textViews[i] = new TextView(layoutTA.getContext());
                        // A piece with no map entry, such as "+ 3 more", gets a null tag. That is
                        // how the click handler tells the expand chip from a real area.
                        if (map != null && map.size() > 0)
                            textViews[i].setTag(map.get(arrtas[i]));
                        textViews[i].setTextSize(12.0f);
                        textViews[i].setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                        textViews[i].setText(arrtas[i]);
                        textViews[i].setTextColor(layoutTA.getResources().getColor(R.color.ta_text));
                        textViews[i].setBackgroundResource(R.drawable.ta_background);
                        textViews[i].setPadding(10, 11, 10, 12);

                        // A tagged chip looks up whether a speciality page exists for its uuid. An
                        // untagged chip whose text contains " more" re-renders the chips with
                        // every name shown. The analytics event is sent for every chip tap,
                        // including the expand chip.
                        textViews[i].setOnClickListener(view -> {
                            if (view.getTag() != null) {
                                String name = ((TextView) view).getText().toString();
                                String speciality_id = view.getTag().toString();
                                getSpecialityActive(speciality_id, name);

                            } else {
                                if (((TextView) view).getText().toString().contains(" more"))
                                    populateTA(postDetail, true);
                            }
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Speciality clicked - Conference card - Conferences")
                                    .setLabel(VallaNex.getUserName() + " - " + postDetail.getTitle())
                                    .build());

                        });
                    }
                    // All chips are built before any is laid out, so populateText can measure and
                    // wrap them in one pass.
                    populateText(layoutTA, textViews, layoutTA.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(layoutTA.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * The uuid is substituted into the ":uuid" placeholder of the active-page URL. The result
     * arrives in ActiveSpecialityListner, which decides between the speciality screen and the
     * filtered post list.
     */
    private void getSpecialityActive(String therapeuticUUID, String therapeuticName) {
        try {
            String urlTherapeutic = "https://www.service-host.example/api/v2/speciality-pages/:uuid/active"
                    .replace(":uuid", therapeuticUUID);
            // If the networking object is unavailable, or anything throws, the tap does nothing.
            Networking networkobj = VallaNex.getNetworkObj();
            if (networkobj != null)
                networkobj.getData(urlTherapeutic, null, new ActiveSpecialityListner(therapeuticUUID, therapeuticName));
        } catch (Exception e) {
        }
    }

    // Lays the views out in horizontal rows, starting a new row when the container width is reached.
    private void populateText(LinearLayout ll_TAContainer, View[] views, Context context) {

        // Old chips are removed without requesting a layout; the addView calls below request one.
        ll_TAContainer.removeAllViewsInLayout();
        ll_TAContainer.invalidate();

        // If the container has not been laid out yet its width is 0, and every chip then starts a
        // new row.
        int containerWidth = ll_TAContainer.getWidth();
        int rowWidth = 0;

        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParam);
        row.setGravity(Gravity.START);
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (View tagView : views) {

            LinearLayout tagCell = new LinearLayout(context);
            tagCell.setOrientation(LinearLayout.HORIZONTAL);
            tagCell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            tagCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // measure(0, 0) uses an UNSPECIFIED spec, so the measured width is the chip's natural
            // width, which the cell then fixes as its layout width.
            tagView.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (tagView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 10, 0);
            tagCell.addView(tagView, params);
            tagCell.measure(0, 0);
            // rowWidth includes the cell being placed, so it is compared to the container after
            // adding it.
            rowWidth += tagCell.getMeasuredWidth();

            // For example, with a 300 px container and three 120 px cells, the totals go 120, 240,
            // 360. The third overflows, so the first two are committed as a row and the third
            // starts a new row with rowWidth reset to 120. When the first cell alone overflows,
            // the still-empty starting row is committed before it.
            if (rowWidth >= containerWidth) {
                ll_TAContainer.addView(row);

                row = new LinearLayout(context);
                rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(rowParam);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.START);

                LinearLayout.LayoutParams tagCellParams = new LinearLayout.LayoutParams
                        (tagCell.getMeasuredWidth(), tagCell.getMeasuredHeight());
                ((LinearLayout.LayoutParams) row.getLayoutParams()).setMargins(0, 10, 0, 0);
                row.addView(tagCell, tagCellParams);
                rowWidth = tagCell.getMeasuredWidth();
            } else {
                row.addView(tagCell);
            }

        }
        // The last row is never committed inside the loop, so it is added here even if it holds a
        // single chip.
        ll_TAContainer.addView(row);
        ll_TAContainer.invalidate();
    }

    /**
     * Reports whether a speciality page is active for the tapped area. It relies on mContext set
     * in populateData.
     */
    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

        ActiveSpecialityListner(String taUUID, String taName) {
            this.taUUID = taUUID;
            this.taName = taName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a 200 response opens the speciality screen; other success codes do nothing.
            if (statusCode == 200) {
                Intent speciality = new Intent(mContext, SpecialityActivity.class);
                speciality.putExtra("uuid", taUUID);
                mContext.startActivity(speciality);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // A 404 means no active page, so the filtered post list is opened for that area's uuid
            // and name instead. Any other failure shows a communication-error toast.
            if (statusCode == 404) {
                Intent postfilterintent = new Intent(mContext, PostsFilterActivity.class);
                postfilterintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                postfilterintent.putExtra("url", "https://www.service-host.example/api/v2/posts");
                postfilterintent.putExtra("uuid", taUUID);
                postfilterintent.putExtra("name", taName);
                mContext.startActivity(postfilterintent);
            } else
                Toast.makeText(mContext, mContext.getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any success callback, whatever its status code, switches the tapped control to its active
     * look. This listener never reverts it; failures only show a try-later toast.
     */
    class VotePostResponseListener extends OnGetResponse {

        private final boolean isLike;

        VotePostResponseListener(boolean isLike) {
            this.isLike = isLike;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (isLike) {
                textviewLikesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
                textviewLikesButton.setText(view.getContext().getResources().getString(R.string.liked));
            } else {
                textViewInterested.setBackground(itemView.getResources().getDrawable(R.drawable.green_button_selector));
                textViewInterested.setTextColor(itemView.getResources().getColor(android.R.color.white));
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.please_try_later), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request posts a JSON body with voteType, hint and source to the post's voters URL, with
     * the post uuid substituted for ":uuid". voteType and hint differ between like and interested.
     */
    private void callApi(boolean isLike) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voteType", isLike ? "1" : "17");
            jsonObject.put("hint", isLike ? "favorite" : "interested");
            jsonObject.put("source", "Android");

            // postDetail must be set by populateData before this runs; the click handlers that
            // call it are only attached there.
            String url = "https://www.service-host.example/api/v2/posts/:uuid/voters".replace(":uuid", postDetail.getUuid());

            Networking network = VallaNex.getNetworkObj();
            // Without a networking object no request is sent and no feedback is shown.
            if (network != null)
                network.postDataJson(view.getContext(), url, new StringEntity(jsonObject.toString()),
                        "application/json", new VotePostResponseListener(isLike));

        } catch (Exception e) {
            // A JSON or entity-encoding error prints the trace, and no request is made.
            e.printStackTrace();
        }
    }
}
