/*
 * Shows one home-screen section card: a title, a background image, a gradient card background, a
 * "View all" button and a nested vertical list of up to five posts. The constructor wires the
 * views, creates the list adapter and installs the button's click handler. populateData is then
 * called for each bind to style the card and hand posts to the adapter. When the button is tapped,
 * the handler reads the title that populateData set and uses it to choose which post list screen
 * to open. Before navigating, it checks account verification from SharedPrefManager.
 */
package com.vallanex.Home;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsListActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostDetail;

import java.util.List;

public class LatestPostView extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerView;
    /**
     * Created once in the constructor and reused for every bind of this holder, so posts passed to
     * populateData accumulate in it.
     */
    private LatestPostsAdapter mAdapter;
    private AppCompatButton buttonViewAll;
    private RelativeLayout layoutCardContainer;
    private ImageView imageBackground;
    private TextView textViewTitle;

    /**
     * isUserVerified is only forwarded to the adapter; the "View all" handler checks verification
     * again from SharedPrefManager at click time.
     */
    LatestPostView(View view, boolean isUserVerified) {
        super(view);
        layoutCardContainer = view.findViewById(R.id.layout_card_container);
        textViewTitle = view.findViewById(R.id.textView_title);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        buttonViewAll = view.findViewById(R.id.button_view_all);
        imageBackground = view.findViewById(R.id.image_background);

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Five cached item views matches the adapter, which never reports more than five rows.
        mRecyclerView.setItemViewCacheSize(5);
        mAdapter = new LatestPostsAdapter(view.getContext(), isUserVerified);
        mRecyclerView.setAdapter(mAdapter);

        // Visible by default; populateData hides it again when it is given no button title.
        buttonViewAll.setVisibility(View.VISIBLE);
        buttonViewAll.setOnClickListener(v -> {
            // For an unverified account, only the dialog appears: no list screen opens and no
            // analytics event is sent. The dialog's upload action opens the document upload
            // screen, and its cancel action does nothing.
            if (!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()) {
                Utility.showUserNotVerifiedYet(v.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                        v.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {


                    }
                });
            } else {
                Intent intent = new Intent(buttonViewAll.getContext(), PostsListActivity.class);
                // The branch depends on the title text currently shown, compared
                // case-insensitively with string resources. For example, a title equal to the
                // kol_interviews string opens the list filtered with editorial=false&kol=true.
                if (textViewTitle.getText().toString().equalsIgnoreCase(textViewTitle.getContext().getString(R.string.latest_posts))) {
                    intent.putExtra("url", "https://www.medicohub.example/api/v2/posts");
                    intent.putExtra("title", buttonViewAll.getContext().getString(R.string.latest_posts));
                    // Each branch sends the same Android-Navigation event, with the section name
                    // in the action. The label is the user name, or "Main Screen" when the name is
                    // empty.
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Button " + buttonViewAll.getContext().getString(R.string.latest_posts) + " Clicked")
                            .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                            .build());
                } else if (textViewTitle.getText().toString().equalsIgnoreCase(textViewTitle.getContext().getString(R.string.kol_interviews))) {
                    intent.putExtra("url", "https://www.medicohub.example/api/v2/posts" + "?editorial=false&kol=true");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.kol_interviews));
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Button " + textViewTitle.getContext().getString(R.string.kol_interviews) + " Clicked")
                            .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                            .build());
                } else if (textViewTitle.getText().toString().equalsIgnoreCase(textViewTitle.getContext().getString(R.string.from_editorial_desk))) {
                    intent.putExtra("url", "https://www.medicohub.example/api/v2/posts" + "?editorial=true&kol=false");
                    intent.putExtra("title", buttonViewAll.getContext().getString(R.string.from_editorial_desk));
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Button " + buttonViewAll.getContext().getString(R.string.from_editorial_desk) + " Clicked")
                            .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                            .build());
                } else if (textViewTitle.getText().toString().equalsIgnoreCase(textViewTitle.getContext().getString(R.string.case_studies))) {
                    // Case studies add a posttypes filter on top of the non-editorial, non-KOL
                    // query.
                    intent.putExtra("url", "https://www.medicohub.example/api/v2/posts" + "?editorial=false&kol=false&posttypes=8");
                    intent.putExtra("title", buttonViewAll.getContext().getString(R.string.case_studies));
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Button " + buttonViewAll.getContext().getString(R.string.case_studies) + " Clicked")
                            .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                            .build());
                } else {
                    // Any unmatched title, including the empty one from a null sectionTitle, opens
                    // the unfiltered endpoint but is labelled with the from_editorial_desk title.
                    intent.putExtra("url", "https://www.medicohub.example/api/v2/posts");
                    intent.putExtra("title", buttonViewAll.getContext().getString(R.string.from_editorial_desk));
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Button " + buttonViewAll.getContext().getString(R.string.from_editorial_desk) + " Clicked")
                            .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                            .build());
                }
                // Runs only for verified accounts, after exactly one branch has filled the url and
                // title extras.
                buttonViewAll.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Resource ids of 0 mean "no drawable"; a null buttonTitle hides the button. Call this after
     * construction; the title it sets is read later both by the adapter and by the click handler.
     */
    public void populateData(String sectionTitle, List<TPostDetail> postList, int backgroundDrawable, int backgroundCardDrawable, String buttonTitle) {
        // Background tint needs API 21+. A card drawable outside these four leaves whatever tint
        // an earlier bind applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (backgroundCardDrawable == R.drawable.card_gradient_blue) {
                buttonViewAll.setBackgroundTintList(ColorStateList.valueOf(buttonViewAll.getResources().getColor(R.color.primary_blue)));
            }else if (backgroundCardDrawable == R.drawable.card_gradient_green) {
                buttonViewAll.setBackgroundTintList(ColorStateList.valueOf(buttonViewAll.getResources().getColor(R.color.primary_green)));
            }else if (backgroundCardDrawable == R.drawable.card_gradient_yellow) {
                buttonViewAll.setBackgroundTintList(ColorStateList.valueOf(buttonViewAll.getResources().getColor(R.color.status_pending)));
            }else if (backgroundCardDrawable == R.drawable.card_gradient_red) {
                buttonViewAll.setBackgroundTintList(ColorStateList.valueOf(buttonViewAll.getResources().getColor(R.color.red)));
            }
        }

        // With id 0, only the background is made transparent; an image resource set by an earlier
        // bind of this holder stays on the view.
        if(backgroundDrawable == 0){
            imageBackground.setBackgroundColor(0);
        }else
            imageBackground.setImageResource(backgroundDrawable);
        if(backgroundCardDrawable == 0){
            layoutCardContainer.setBackgroundColor(0);
        }else {
            Drawable background = layoutCardContainer.getContext().getResources().getDrawable(backgroundCardDrawable);
            layoutCardContainer.setBackground(background);
        }
            // Null sectionTitle gives an empty title, so the click handler falls into its default branch.
            if (sectionTitle == null) {
            textViewTitle.setText("");
        } else {
            textViewTitle.setText(sectionTitle);
        }
       // Without a button title the button is GONE, so this section offers no way to open the full
       // list.
       if (buttonTitle != null)
        {
            buttonViewAll.setText(buttonTitle);
            buttonViewAll.setVisibility(View.VISIBLE);
        }

            else
            buttonViewAll.setVisibility(View.GONE);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 6 px top gap does not scale with screen density.
        param.setMargins(0, 6, 0, 0);
        mRecyclerView.setLayoutParams(param);

        // The title text must already be set, because the adapter stores it as the card type that
        // decides item layouts. addPosts appends rather than replaces, but the adapter still shows
        // at most five posts.
        mAdapter.addPosts(postList, textViewTitle.getText().toString());
        mAdapter.notifyDataSetChanged();
        mRecyclerView.refreshDrawableState();
        // Nested scrolling is turned off so the inner list does not scroll on its own inside the
        // home screen's scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The adapter reads the flag only when it creates item holders, so holders created before this
     * call keep their statistics footer.
     */
    void hideStatistics() {
        mAdapter.hideStatistics = true;
    }
}
