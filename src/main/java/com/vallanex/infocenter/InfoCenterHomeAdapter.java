/*
 * Builds one scrolling list for an info-center page. The constructor turns a JSON array of posts
 * into TPostDetail objects with Gson, then populateContent lays out a flat list of (view type,
 * data) pairs. getItemViewType reads the type from each pair, onCreateViewHolder inflates the
 * matching card layout and holder, and onBindViewHolder hands the pair's data to that holder. The
 * content list is built once in the constructor, so the order of cards depends only on the
 * arguments given then.
 */
package com.vallanex.infocenter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.vallanex.nativeui.PostCardEdgeHolder;
import com.google.gson.Gson;

import dtos.infocenter.TInfocenterDetail;
import dtos.post.TPostDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InfoCenterHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These constants are also the keys stored in each pair of contentList, so getItemViewType,
     * onCreateViewHolder and onBindViewHolder must all switch on the same values.
     */
    private static final int VIEW_TYPE_COMPANY_BANNER = 0;
    private static final int VIEW_TYPE_COMPANY_MESSAGE = 1;
    private static final int VIEW_TYPE_COMPANY_CONTACT = 2;
    private static final int VIEW_TYPE_COMPANY_DOWNLOADS = 3;
    private static final int VIEW_TYPE_COMPANY_EVENTS = 4;
    private static final int VIEW_TYPE_POST = 5;


    private boolean isAccountVerified = false;
    private TInfocenterDetail company = null;
    private ArrayList<TPostDetail> postList;
    Activity mContext;

    /**
     * Each entry pairs a view-type constant with the object its card binds: the company for the
     * fixed cards, a TPostDetail for each post. Pair is raw here, so the casts in onBindViewHolder
     * decide the real types.
     */
    private ArrayList<Pair> contentList;

    public InfoCenterHomeAdapter(Activity context, boolean isAccountVerified, TInfocenterDetail company, JSONArray postsJson) {
        this.company = company;
        this.isAccountVerified = isAccountVerified;
        postList = new ArrayList<>();
        mContext = context;
        // A null or empty array leaves postList empty, so the list holds only the four fixed
        // cards. If a JSONException interrupts the loop, posts parsed before it stay in the list
        // and the rest are dropped.
        if (postsJson != null && postsJson.length() > 0) {
            try {
                for (int index = 0; index < postsJson.length(); index++) {
                    TPostDetail postDetail = new Gson().fromJson(postsJson.getJSONObject(index).toString(), TPostDetail.class);
                    postList.add(postDetail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        contentList = new ArrayList<>();
        populateContent();
    }

    /**
     * Appends in a fixed order: the message card, one entry per post, then contact, downloads and
     * events. With three posts that gives seven items, with posts at positions 1 to 3 and contact
     * at 4. Entries are only added, so a second call repeats every card.
     */
    public void populateContent() {
        contentList.add(new Pair<>(VIEW_TYPE_COMPANY_MESSAGE, company));
        if (postList != null) {
            for (TPostDetail postDetail : postList) {
                contentList.add(new Pair<>(VIEW_TYPE_POST, postDetail));
            }
        }
        contentList.add(new Pair<>(VIEW_TYPE_COMPANY_CONTACT, company));
        contentList.add(new Pair<>(VIEW_TYPE_COMPANY_DOWNLOADS, company));
        contentList.add(new Pair<>(VIEW_TYPE_COMPANY_EVENTS, company));
    }


    /**
     * Highest position animated so far by setAnimation; starting at -1 lets position 0 animate on
     * first use.
     */
    private int lastPosition = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v = null;
        switch (viewType) {
            case VIEW_TYPE_COMPANY_BANNER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_banner_old, parent, false);
                holder = new InfoCenterBannerCardHolder(v);
                break;
            case VIEW_TYPE_COMPANY_MESSAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_message, parent, false);
                holder = new InfoCenterMessageCardHolder(v);
                break;
            case VIEW_TYPE_COMPANY_CONTACT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_contact, parent, false);
                holder = new InfoCenterContactCardHolder(v);
                break;
            case VIEW_TYPE_COMPANY_DOWNLOADS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_downloads, parent, false);
                holder = new InfoCenterDownloadsCardHolder(v);
                break;
            case VIEW_TYPE_COMPANY_EVENTS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter_events_container, parent, false);
                holder = new InfoCenterEventContainerCardHolder(v);
                break;
            // Any view type outside the listed constants falls through to the post card.
            case VIEW_TYPE_POST:
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_edge, parent, false);
                // The callback walks postList only to check that a post with the same uuid,
                // ignoring case, is present; if so, the block flag is set on the post passed in.
                // Either way the whole adapter is redrawn.
                holder = new PostCardEdgeHolder(mContext, v, isAccountVerified, null, new PostCardEdgeHolder.BlockedUserViewInterface() {
                    @Override
                    public void refreshList(TPostDetail post, boolean isAdd) {
                        for (TPostDetail postNew : postList) {
                            if (post.getUuid().equalsIgnoreCase(postNew.getUuid())) {
                                post.setBlock(isAdd);
                                break;
                            }
                        }
                        InfoCenterHomeAdapter.this.notifyDataSetChanged();
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            Pair contentPair = contentList.get(position);
            // Switches on the pair's stored type rather than on the holder's class, so it relies
            // on getItemViewType having returned the same type for this position when the holder
            // was created.
            switch ((int) contentPair.first) {
                case InfoCenterHomeAdapter.VIEW_TYPE_COMPANY_BANNER:
                    ((InfoCenterBannerCardHolder) holder).populateData((Company) contentPair.second);
                    break;
                case InfoCenterHomeAdapter.VIEW_TYPE_COMPANY_MESSAGE:
                    ((InfoCenterMessageCardHolder) holder).populateData((Company) contentPair.second);
                    break;
                case InfoCenterHomeAdapter.VIEW_TYPE_COMPANY_CONTACT:
                    ((InfoCenterContactCardHolder) holder).populateData((Company) contentPair.second);
                    break;
                case InfoCenterHomeAdapter.VIEW_TYPE_COMPANY_DOWNLOADS:
                    ((InfoCenterDownloadsCardHolder) holder).populateData((Company) contentPair.second);
                    break;
                case InfoCenterHomeAdapter.VIEW_TYPE_COMPANY_EVENTS:
                    ((InfoCenterEventContainerCardHolder) holder).populateData((Company) contentPair.second);
                    break;
                case InfoCenterHomeAdapter.VIEW_TYPE_POST:
                default:
                    ((PostCardEdgeHolder) holder).populateData((TPostDetail) contentPair.second);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (int) contentList.get(position).first;
    }

    /**
     * Positions at or below lastPosition are skipped, so scrolling back up does not replay the
     * slide-in animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.slide_in_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Empties postList only; contentList, which getItemCount and binding read, keeps its post
     * entries.
     */
    public void clearData() {
        postList.clear();
        notifyDataSetChanged();
    }
}
