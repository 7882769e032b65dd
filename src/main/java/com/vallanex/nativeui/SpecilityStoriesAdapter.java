/*
 * Lists up to seven speciality stories in a RecyclerView. The first row is a featured card with an
 * image and title, and every later row is a plain title line. Binding sets both layouts'
 * visibility for each position, records an impression labelled by storyType, and shows or hides
 * the sponsored tag. It also tags the row with its position so the caller's shared click listener
 * can find the story.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.post.TPostCard;

import java.util.List;

public class SpecilityStoriesAdapter extends RecyclerView.Adapter<SpecilityStoriesAdapter.SpecialityViewHolder> {

    private List<TPostCard> storiesList;
    /**
     * Holds only the last inflated row; each onCreateViewHolder call overwrites it.
     */
    View itemView;
    /**
     * Only "SpecialityStoryLatestPost" is matched; any other value records impressions as popular.
     * A null value would throw at equals.
     */
    private String storyType;
    private View.OnClickListener itemClickListner;

    /**
     * mContext is accepted but not stored; images load through VallaNex.getPicasso().
     */
    SpecilityStoriesAdapter(Context mContext, List<TPostCard> storiesList, View.OnClickListener itemClickListner, String storyType) {
        this.storiesList = storiesList;
        this.itemClickListner = itemClickListner;
        this.storyType = storyType;
    }


    @Override
    public SpecialityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speciality_stories_item_view, parent, false);

        return new SpecialityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecialityViewHolder holder, int position) {

        // Each branch sets both layouts because holders are recycled. A holder first bound at
        // position 0 and later reused at position 4 must hide the featured layout and show the
        // line.
        if (position == 0) {
            holder.storyFirstLayout.setVisibility(View.VISIBLE);
            holder.storyLineView.setVisibility(View.GONE);

            // Only the first multimedia entry is used. If the multimedia list is null or empty, or
            // its URL is null or empty, share_placeholder is shown.
            if (storiesList.get(position).getMultimedia() != null && storiesList.get(position).getMultimedia().size() > 0) {
                if (storiesList.get(position).getMultimedia().get(0).getUrl() != null && !storiesList.get(position).getMultimedia().get(0).getUrl().isEmpty()) {

                    String urlImg = storiesList.get(position).getMultimedia().get(0).getUrl();

                    // For a URL containing "youtube", the video id is extracted and the
                    // maxresdefault.jpg frame for it is loaded from img.youtube.com.
                    if (urlImg.contains("youtube")) {
                        String youtubeUrl = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(urlImg) + "/maxresdefault.jpg";
                        VallaNex.getPicasso().load(youtubeUrl).placeholder(R.drawable.featured_attachment_place_holder).into(holder.storyImgView);
                    } else if (urlImg.endsWith(".mp4")) {
                        // Loads a JPEG at the video's path, e.g. "s/intro.mp4" becomes
                        // "s/intro.jpg".
                        urlImg = urlImg.replace(".mp4", ".jpg");
                        VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(holder.storyImgView);
                    } else {
                        VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(holder.storyImgView);
                    }
                } else {
                    VallaNex.getPicasso().load(R.drawable.share_placeholder).into(holder.storyImgView);
                }
            } else {
                VallaNex.getPicasso().load(R.drawable.share_placeholder).into(holder.storyImgView);
            }

            holder.storyTitleTV.setText(storiesList.get(position).getTitle());
        } else {
            holder.storyFirstLayout.setVisibility(View.GONE);
            holder.storyLineView.setVisibility(View.VISIBLE);
            holder.storiesItemTV.setText(storiesList.get(position).getTitle());
        }

        // Every row, featured or not, records an impression tied to the story's uuid.
        if(storyType.equals("SpecialityStoryLatestPost")){
            Impression.sendImpression((PercentVisibleLayout) holder.itemView.findViewById(R.id.impression_layout), storiesList.get(position).getUuid(), "SpecialityStoryLatestPost");
        }else{
            Impression.sendImpression((PercentVisibleLayout) holder.itemView.findViewById(R.id.impression_layout), storiesList.get(position).getUuid(), "SpecialityStoryPopularPost");
        }


        // Both branches set the visibility, so a recycled holder never keeps a sponsor tag from an
        // earlier story.
        if (storiesList.get(position).getSponsored() != null) {
            String sponsoredTag = storiesList.get(position).getSponsored().getTag();

            holder.sponsoredTV.setVisibility(View.VISIBLE);
            holder.sponsoredTV.setAllCaps(true);
            holder.sponsoredTV.setText(sponsoredTag);
        } else {
            holder.sponsoredTV.setVisibility(View.GONE);
        }

        // Because rows map one-to-one onto the first seven entries, the adapter position also
        // serves as the list index for the listener.
        holder.storyItemLayout.setTag(position);
        holder.storyItemLayout.setOnClickListener(itemClickListner);
    }

    @Override
    public int getItemCount() {
        // Caps the rows at seven: 10 stories give 7 rows, 3 give 3, and an empty list gives none.
        return storiesList.size() <= 7 ? storiesList.size() : 7;
    }

    /**
     * Looks up the row's child views once per inflated row so that later binds can reuse them.
     */
    class SpecialityViewHolder extends RecyclerView.ViewHolder {

        TextView storiesItemTV;
        TextView storyTitleTV;
        TextView sponsoredTV;
        LinearLayout storyItemLayout;
        LinearLayout storyFirstLayout;
        ImageView storyImgView;
        View storyLineView;

        SpecialityViewHolder(View itemView) {
            super(itemView);
            storiesItemTV = (TextView) itemView.findViewById(R.id.storiesItemTV);
            storyItemLayout = (LinearLayout) itemView.findViewById(R.id.storyItemLayout);
            storyFirstLayout = (LinearLayout) itemView.findViewById(R.id.storyFirstLayout);
            storyImgView = (ImageView) itemView.findViewById(R.id.storyImgView);
            storyTitleTV = (TextView) itemView.findViewById(R.id.storyTitleTV);
            storyLineView = itemView.findViewById(R.id.storyLineView);
            sponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);

        }
    }
}
