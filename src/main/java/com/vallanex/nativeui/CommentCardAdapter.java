/*
 * Adapts a mixed list of comments and replies for a RecyclerView, with an optional footer row that
 * is shifted into the positions. getItemCount, getItemViewType and onBindViewHolder all map
 * adapter positions to list indexes through hasFooter and getFooterPosition. Every change to the
 * data calls notifyDataSetChanged. lastPosition records the furthest row bound, and
 * setCounterAndObject turns that into a read percentage for the shared pending queue.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Comment rows of one post, each bound through CommentCardHolder (a TComment with its replies, or
 * a bare TReply when the list shows one comment's replies). After setFooter_position a "no
 * further comment" row is shown at that position, or at the end if the list is shorter.
 */
public class CommentCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    private final ArrayList<TReply> commentList = new ArrayList<>();
    private final Activity activity;
    private final TPostDetail post;
    private final CommentCardHolder.CommentCardInteractor commentCardInteractor;
    /**
     * -1 means there is no footer; any value of 0 or more places one.
     */
    private int footer_position = -1;
    /**
     * Furthest list index bound so far; gives the share of the comments read.
     */
    private int lastPosition = -1;

    public CommentCardAdapter(Activity activity, TPostDetail post, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        this.activity = activity;
        this.post = post;
        this.commentCardInteractor = commentCardInteractor;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 comments and footer_position 2, position 2 is the footer. With footer_position
        // 10, getFooterPosition clamps it to 5, the last row.
        return hasFooter() && position == getFooterPosition() ? TYPE_FOOTER : TYPE_COMMENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_comment_footer, parent, false);
            ((TextView) view.findViewById(R.id.textViewNoMoreComments)).setText(R.string.no_further_comment);
            // ViewHolder is abstract, so the static footer row uses an empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.card_comment, parent, false);
        return new CommentCardHolder(view, commentCardInteractor);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer row has nothing to bind.
        if (!(holder instanceof CommentCardHolder)) {
            return;
        }
        // Rows after the footer are shifted one down.
        int index = hasFooter() && position > getFooterPosition() ? position - 1 : position;
        lastPosition = Math.max(lastPosition, index);
        TReply item = commentList.get(index);
        // Full comments also carry their replies, so they use populateData; bare replies use
        // populateReplyData.
        if (item instanceof TComment) {
            ((CommentCardHolder) holder).populateData((TComment) item, post);
        } else {
            ((CommentCardHolder) holder).populateReplyData(item, post);
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size() + (hasFooter() ? 1 : 0);
    }

    private boolean hasFooter() {
        return footer_position >= 0;
    }

    private int getFooterPosition() {
        return Math.min(footer_position, commentList.size());
    }

    /**
     * Appends a page of comments from the server.
     */
    public void addComments(ArrayList<TComment> comments) {
        if (comments != null) {
            commentList.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * A comment just posted goes to the top, as on the post detail screen.
     */
    public void addComments(TComment comment) {
        if (comment != null) {
            // The new comment becomes index 0, and the rows below move one place down.
            commentList.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the given replies instead of the comments.
     */
    public void setCommentReplyList(ArrayList<TReply> replies) {
        // The replies replace the current rows entirely. A null list leaves the adapter empty,
        // while the footer setting stays unchanged.
        commentList.clear();
        if (replies != null) {
            commentList.addAll(replies);
        }
        notifyDataSetChanged();
    }

    public void setFooter_position(int footer_position) {
        this.footer_position = footer_position;
        notifyDataSetChanged();
    }

    public void clearData() {
        commentList.clear();
        // Resets the footer and the read progress too, so a reused adapter starts with no footer
        // and 0%.
        footer_position = -1;
        lastPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Called every five seconds with the tick count. Queues the comment-section reading progress
     * in VallaNex.pendingReadDurations, in the same form as PostDetailActivity's saveObject.
     */
    public void setCounterAndObject(int counter) {
        // Builds a new JSON record on each tick and appends it to the shared queue; nothing is
        // removed from that queue here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        JSONObject json = new JSONObject();
        try {
            json.put("postUuid", post.getUuid());
            json.put("userUuid", VallaNex.getLocalUser().getUuid());
            json.put("date", simpleDateFormat.format(new Date()));
            // Uses integer division. For example, with index 3 the furthest bound of 8 comments,
            // (3 + 1) * 100 / 8 gives 50. An empty list reports 0.
            json.put("sectionReadPercentage", commentList.isEmpty() ? 0 : (lastPosition + 1) * 100 / commentList.size());
            json.put("sectionType", ApplicationConstants.sectionType.COMMENT.getType());
            // Each tick stands for five seconds, so tick 3 reports 15 seconds.
            json.put("timeInSeconds", counter * 5);
            Log.d("CommentCardAdapter", "saveObject: " + json.toString());
            VallaNex.pendingReadDurations.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
