/*
 * Backs a section's nested list of post cards and shows at most the first five posts it holds. The
 * owner passes posts and a card type through addPosts. The card type is read when holders are
 * created, and together with the view type it selects between a large first-post layout and a
 * compact layout. Binding fills a LatestPostHolder and registers its screen listener. Detaching
 * releases its video players and unregisters that listener.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;

import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

public class LatestPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TPostDetail> postList;
    private Activity activity;
    /**
     * Read only in onCreateViewHolder; set it before holders are created for the footer to be
     * hidden.
     */
    Boolean hideStatistics = false;
    /**
     * Section title passed by addPosts; compared with the feature_post and latest_posts strings to
     * pick the large layout for every row.
     */
    private String postCardType = "";
    private boolean isUserVerified;
    public static final int TYPE_ITEM = 1;
    static final int TYPE_HEADER = 0;

    /**
     * The context must be an Activity, because it is cast here and later used for getString and
     * the MainTabActivity check; any other Context throws ClassCastException.
     */
    LatestPostsAdapter(Context context,boolean isUserVerified) {
        this.isUserVerified = isUserVerified;
        this.activity = (Activity) context;
        this.postList = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
            case TYPE_ITEM:
                // The large first-post layout is used for the header row, and for every row when
                // the card type matches feature_post or latest_posts. All other rows use the
                // compact card_post_latest layout.
                if (viewType == TYPE_HEADER|| postCardType.equalsIgnoreCase(activity.getString(R.string.feature_post))||postCardType.equalsIgnoreCase(activity.getString(R.string.latest_posts))) {
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_latest_first_post, parent, false);
                    LatestPostHolder latestPostHolder = new LatestPostHolder(headerView,viewType,postCardType,isUserVerified);
                    if(hideStatistics)
                        latestPostHolder.layoutPostFooter.setVisibility(View.GONE);
                    return latestPostHolder;
                }else {
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_latest, parent, false);
                    LatestPostHolder latestPostHolder = new LatestPostHolder(headerView,viewType,postCardType,isUserVerified);
                    if(hideStatistics)
                        latestPostHolder.layoutPostFooter.setVisibility(View.GONE);
                    return latestPostHolder;
                }


        }
        // Reached only for view types other than TYPE_HEADER and TYPE_ITEM; such rows get the
        // large layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_latest_first_post, parent, false);
        LatestPostHolder latestPostHolder = new LatestPostHolder(view,viewType,postCardType,isUserVerified);
        if(hideStatistics)
            latestPostHolder.layoutPostFooter.setVisibility(View.GONE);
        return latestPostHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is below getItemCount, which never exceeds the list size, so get cannot go out
        // of range.
        TPostDetail post = postList.get(position);
        LatestPostHolder latestPostHolder = (LatestPostHolder) holder;
        latestPostHolder.populateData(post);
        ((LatestPostHolder) holder).registerScreenChangeListner();
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at five: 3 posts give 3 rows, and 8 posts give 5.
        return postList.size() < 5 ? postList.size() : 5 ;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Stops media and listeners when a row leaves the window: an ExoPlayer is released, while
        // a YouTube view is only paused.
        if (holder instanceof LatestPostHolder) {
            LatestPostHolder view = ((LatestPostHolder) holder);

            if (view.getExoVideoHolder() != null) {
                view.getExoVideoHolder().releasePlayer();
            }
            if (view.getYouTubeView() != null) {
                view.getYouTubeView().pauseYoutubeView();
            }
            view.cardview.clearAnimation();
            view.removeScreenChangeListner();
        }
    }

    public void addPosts(List<TPostDetail> posts, String cardType) {
        this.postCardType = cardType;
        if (posts != null && posts.size() > 0) {
            for (int i = 0; i < posts.size(); i++) {
                TPostDetail post = posts.get(i);
                this.postList.add(post);
                // Insert notifications stop once the list passes five, matching getItemCount. For
                // example, adding 7 posts to an empty list notifies positions 0 to 4 only.
                if (postList.size() <= 5)
                    notifyItemInserted(postList.size() - 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header row exists only at position 0 and only when the host activity is
        // MainTabActivity; everywhere else, every row is TYPE_ITEM.
        if(activity instanceof MainTabActivity && position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    public void clearData() {
        postList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller change what the adapter binds, without
     * any notification.
     */
    public ArrayList<TPostDetail> getPostList() {
        return postList;
    }

    /**
     * Appends without notifying; the caller must call a notify method itself.
     */
    public void appendPosts(List<TPostDetail> postList) {
        this.postList.addAll(postList);
    }
}
