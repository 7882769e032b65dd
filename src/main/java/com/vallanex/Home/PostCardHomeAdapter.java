/*
 * Shows a list of TPostDetail items in a RecyclerView, using one card layout for every row. The
 * layout is picked at construction from cardType: post card, title card or news card, with the
 * post card used for any other value. The account-verified flag is read once from shared
 * preferences and passed to each post-card holder. Posts are appended through addPosts, which
 * announces each insert, or through appendPosts, which announces nothing. clearData empties the
 * list and redraws everything. When a post card leaves the window, its video player is released
 * and its card animation is cleared.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;

import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

public class PostCardHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TPostDetail> postList = null;
    private Context context = null;

	private int lastPosition = -1;
    private boolean isUserAuthorized = true;

    public static final int CARD_TYPE_POST = 1;
    public static final int CARD_TYPE_FEATURE_GUIDLINE = 2;
    public static final int CARD_TYPE_NEWS = 3;
    public int currentCardType = CARD_TYPE_POST;
    Activity activity;

    public PostCardHomeAdapter(Context context, int cardType) {
        this.currentCardType = cardType;
        this.context = context;
        // The cast throws ClassCastException unless the adapter is built with an Activity context.
        activity = (Activity) context;
        this.postList = new ArrayList<TPostDetail>();
        Log.e("", cardType+"");
        // Read only here, so a verification change takes effect only in a newly built adapter.
        isUserAuthorized = SharedPrefManager.getInstance(context).getBooleanValue("is_account_verified");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; every row in one adapter gets the holder for currentCardType.
        if(this.currentCardType == this.CARD_TYPE_POST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_home, parent, false);
            return new PostCardHomeHolder(v, isUserAuthorized);
        } else if(this.currentCardType == this.CARD_TYPE_FEATURE_GUIDLINE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_title, parent, false);
            return new PostCardTitleHolder(v);
        }else if(this.currentCardType == this.CARD_TYPE_NEWS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_news, parent, false);
            return new NewsPostHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_home, parent, false);
            return new PostCardHomeHolder(v, isUserAuthorized);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position must lie within postList.
        final TPostDetail postDetail = this.postList.get(position);
        if(this.currentCardType == this.CARD_TYPE_POST) {
            final PostCardHomeHolder cardPostViewHolder = (PostCardHomeHolder) holder;
            cardPostViewHolder.populateData(postDetail);
        } else if(this.currentCardType == this.CARD_TYPE_FEATURE_GUIDLINE) {
            final PostCardTitleHolder cardTitleHolder = (PostCardTitleHolder) holder;
            cardTitleHolder.populateData(postDetail);
            // Only the last row hides its divider, so no divider follows the final item.
            if(this.postList.size()-1 == position) {
                cardTitleHolder.hideDivider();
            }
        } else if(this.currentCardType == this.CARD_TYPE_NEWS) {
            final NewsPostHolder newsPostHolder = (NewsPostHolder) holder;
            newsPostHolder.populateData(postDetail);
            if(this.postList.size()-1 == position) {
                newsPostHolder.hideDivider();
            }
        } else {
            final PostCardHomeHolder cardPostViewHolder = (PostCardHomeHolder) holder;
            cardPostViewHolder.populateData(postDetail);
        }
    }

    @Override
    public int getItemCount() {
        return this.postList.size();
    }

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
	    super.onViewDetachedFromWindow(holder);
		// Title and news holders have no player, so only post cards are handled here.
		if(holder instanceof PostCardHomeHolder) {

            PostCardHomeHolder cardPostViewHolder = (PostCardHomeHolder)holder;
			// Null when the card never bound an .mp4 attachment.
			if(cardPostViewHolder.getExoVideoHolder() != null)
				cardPostViewHolder.getExoVideoHolder().releasePlayer();
			cardPostViewHolder.cardview.clearAnimation();
		}
	}

	public void addPosts(List<TPostDetail> posts) {
        // A null or empty list is ignored.
        if(posts != null && posts.size() > 0)
        for(int i = 0; i < posts.size(); i++) {
            final TPostDetail post = posts.get(i);
            this.postList.add(post);
            // Each append is announced at its new index; with 3 items held and 2 added, indexes 3
            // and then 4 are notified.
            notifyItemInserted(this.postList.size() - 1);
        }
    }

    public void clearData() {
        this.postList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TPostDetail> getPostList() {
        // Returns the live list, so changes made through it reach the adapter without any change
        // notification.
        return postList;
    }

    public void appendPosts(List<TPostDetail> postList) {
        // Sends no change notification, so the caller has to notify the adapter before the new
        // rows are drawn.
        this.postList.addAll(postList);
    }
}
