/*
 * Shows the "all results" tab of a search: one section of doctors and one of posts, both read from
 * the hosting SearchTabActivity when the view is created. A section with no items is hidden
 * entirely. Its "see all" link appears only when doctors exceed 3 or posts exceed 5. Clicking a
 * link logs an analytics event and tells the host through OnSeeAllListener which full list to
 * open. The host must implement that interface, or onAttach throws.
 */
package com.vallanex.search.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.ArrayList;

public class AllResultFragment extends Fragment {
    private Context mContext;
    private RecyclerView recyclerViewDoctors, recyclerViewPosts;
    private TextView textViewSeeAllDoctors, textViewSeeAllPosts;
    private OnSeeAllListener mListener;
    private String searchItem;

    private ArrayList<TPostDetail> postDetails;
    private ArrayList<TUser> users;

    /**
     * Context and search text go straight into fields rather than arguments; mContext is what the
     * layout managers in onViewCreated use.
     */
    public static AllResultFragment newInstance(Context context, String searchText) {
        AllResultFragment fragment = new AllResultFragment();
        fragment.mContext = context;
        fragment.searchItem = searchText;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout layoutDoctors = view.findViewById(R.id.layout_doctors);
        LinearLayout layoutPosts = view.findViewById(R.id.layout_posts);
        textViewSeeAllPosts = view.findViewById(R.id.textView_see_all_posts);
        textViewSeeAllDoctors = view.findViewById(R.id.textView_see_all_doctors);
        recyclerViewDoctors = view.findViewById(R.id.recyclerView_doctors);
        recyclerViewPosts = view.findViewById(R.id.recyclerView_posts);
        recyclerViewDoctors.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerViewPosts.setLayoutManager(new LinearLayoutManager(mContext));

        textViewSeeAllDoctors.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("See All Doctors Clicked")
                    .setLabel("All Result Tab")
                    .build());

            if (mListener != null) {
                mListener.onSeeAllClicked(false);
            }
        });


        textViewSeeAllPosts.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("See All Posts Clicked")
                    .setLabel("All Result Tab")
                    .build());
            if (mListener != null) {
                mListener.onSeeAllClicked(true);
            }
        });

        // The host is cast to SearchTabActivity, so any other host activity fails here; the lists
        // are read once, and later changes in the host are not reflected.
        if (getActivity() != null) {
            postDetails = ((SearchTabActivity) getActivity()).getPostDetailsList();
            users = ((SearchTabActivity) getActivity()).getUserProfilesList();
        }

        // A null or empty list hides both the section header and its RecyclerView.
        if (postDetails != null && postDetails.size() > 0) {
            initPosts();
        } else {
            layoutPosts.setVisibility(View.GONE);
            recyclerViewPosts.setVisibility(View.GONE);
        }

        if (users != null && users.size() > 0) {
            initDoctors();
        } else {
            layoutDoctors.setVisibility(View.GONE);
            recyclerViewDoctors.setVisibility(View.GONE);
        }

    }

    private void initDoctors() {
        // "See all" appears only when there are more doctors than shown here. For example, 4 users
        // shows the link, and 3 users hides it.
        int threshold = 3;
        if (users.size() > threshold) {
            textViewSeeAllDoctors.setVisibility(View.VISIBLE);
        } else {
            textViewSeeAllDoctors.setVisibility(View.GONE);
        }
        DoctorResultAdapter adapter = new DoctorResultAdapter(users, true);

        recyclerViewDoctors.setAdapter(adapter);
    }

    private void initPosts() {
        // Same rule for posts with a limit of 5: 6 posts shows the link, and 5 hides it.
        int threshold = 5;
        if (postDetails.size() > threshold) {
            textViewSeeAllPosts.setVisibility(View.VISIBLE);
        } else {
            textViewSeeAllPosts.setVisibility(View.GONE);
        }

        PostsResultAdapter adapter = new PostsResultAdapter(postDetails, true, getActivity());

        recyclerViewPosts.setAdapter(adapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnSeeAllListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnSeeAllListener) {
            mListener = (OnSeeAllListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSeeAllListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a click arriving afterwards passes the null check and reaches no
        // listener.
        mListener = null;
    }

    public interface OnSeeAllListener {
        /**
         * seeAllPosts is true from the posts link and false from the doctors link.
         */
        void onSeeAllClicked(boolean seeAllPosts);
    }
}
