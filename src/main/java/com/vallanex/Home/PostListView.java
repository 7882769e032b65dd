/*
 * Builds one home-screen section: a header, a nested vertical list of post cards, and a View All
 * button. The card type is fixed at construction. It picks the header text and colour, decides
 * whether View All shows, and is passed to the inner PostCardHomeAdapter. populateData then
 * applies the section's header image and background and hands the posts to that adapter.
 * setasCaseStudy can be called afterwards to relabel the section as case studies and show View
 * All. The View All button opens the full post list only for verified accounts.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsListActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;

import dtos.post.TPostDetail;

import java.util.List;

public class PostListView extends RecyclerView.ViewHolder{
    private RelativeLayout layoutCardContainer;
    private LinearLayout mlayoutCard;
    private TextView textViewTitle;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    Activity activity;

    private PostCardHomeAdapter mAdapter;

    private Button buttonViewAll;

    private LinearLayout layoutCard;

    private List<TPostDetail> postList = null;

    private ImageView imageviewCardBackground,imageBackground;


    PostListView(@NonNull View itemView,int cardType) {
        super(itemView);

        layoutCardContainer=itemView.findViewById(R.id.layout_card_container);
        mlayoutCard=itemView.findViewById(R.id.layout_card);
        textViewTitle = itemView.findViewById(R.id.textView_title);
        mRecyclerView = itemView.findViewById(R.id.recycler_view);
        buttonViewAll = itemView.findViewById(R.id.button_view_all);

        imageviewCardBackground = itemView.findViewById(R.id.imageview_card_background);

        imageBackground=itemView.findViewById(R.id.image_background);

        // The inner list uses fixed sizing and keeps up to 5 off-screen item views cached for
        // reuse.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(itemView.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemViewCacheSize(5);

        // The featured-guidelines card type shows a white featured-guidelines header and hides View
        // All; the news type shows a white news header and leaves View All as laid out. Other types
        // keep the layout's title.
        if (cardType == PostCardHomeAdapter.CARD_TYPE_FEATURE_GUIDLINE) {
            textViewTitle.setText(itemView.getContext().getResources().getString(R.string.featured_guidelines));
            textViewTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.white));

            textViewTitle.setVisibility(View.VISIBLE);
            buttonViewAll.setVisibility(View.GONE);
        }
        if (cardType == PostCardHomeAdapter.CARD_TYPE_NEWS) {
            textViewTitle.setText(itemView.getContext().getResources().getString(R.string.vallanex_news));
            textViewTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
            textViewTitle.setVisibility(View.VISIBLE);
        }

        // The adapter gets the same card type, so the inner cards can match the outer section.
        mAdapter = new PostCardHomeAdapter(itemView.getContext(),cardType);
        mRecyclerView.setAdapter(mAdapter);
        // Nested scrolling is off, so drags on the inner list scroll the outer home list.
        mRecyclerView.setNestedScrollingEnabled(false);

        buttonViewAll.setOnClickListener(view -> {

            // Unverified accounts get the same verification dialog as a tapped post card. Only
            // verified accounts reach the full post list.
            if (!SharedPrefManager.getInstance(itemView.getContext()).isAccountVerified()) {

                Utility.showUserNotVerifiedYet(itemView.getContext(),new UserNotVerifiedDialog.UserNotificationDialogListener(){

                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(itemView.getContext(), UserVerficationDocumentUpload.class);
                        itemView.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });

            } else {


                    Intent intent = new Intent(buttonViewAll.getContext(), PostsListActivity.class);
                    // The list screen gets its source address under "url" and the case-studies
                    // title, whatever the card type.
                    intent.putExtra("url", "https://www.medical-portal.example/api/v2/posts");
                    intent.putExtra("title", buttonViewAll.getContext().getString(R.string.case_studies));

                    buttonViewAll.getContext().startActivity(intent);
                }

        });
    }

    public void populateData(List<TPostDetail> postList,int image,int background) {

        // A value of 0 means no image resource: only a transparent background colour is set. Any
        // other value is used as a drawable id for the header image.
        if(image==0){
            imageBackground.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        imageBackground.setImageResource(image);

        // The container background follows the same rule: 0 gives a transparent colour, and any
        // other value is loaded as a drawable resource and set as the background.
        if(background==0){
            layoutCardContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            Drawable d =layoutCardContainer.getContext().getResources().getDrawable(background);
            layoutCardContainer.setBackgroundDrawable(d);

        }

        this.postList = postList;
        // The new list goes to the shared adapter, and a full refresh follows so the inner cards
        // redraw from it.
        mAdapter.addPosts(this.postList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Overrides the constructor's type-based header: the title becomes case studies and View All
     * is shown again, even for the featured-guidelines type.
     */
    public void setasCaseStudy() {

        textViewTitle.setText(textViewTitle.getContext().getString(R.string.case_studies));

        textViewTitle.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is in pixels, so the -16 top margin pulls the inner list 16 pixels up toward
        // the header. This replaces any layout parameters the list had.
        params.setMargins(0, -16, 0, 0);
        mRecyclerView.setLayoutParams(params);
        buttonViewAll.setVisibility(View.VISIBLE);

    }
}
