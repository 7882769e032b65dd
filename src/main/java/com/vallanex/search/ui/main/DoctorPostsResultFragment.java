/*
 * Shows one tab of search results, either posts (position 1) or users (other positions), inside
 * the hosting SearchTabActivity. When the view is created, the first batch comes from the
 * activity's lists. Each later page is requested when scrolling reaches the end of the list, with
 * the offset set to the number of items already held. The inner listener parses each response,
 * appends it through the matching adapter and advances the offset by the count received. The
 * loading flag is set before a request and cleared by the listener, so scrolling does not start a
 * second request while one is pending.
 */
package com.vallanex.search.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorPostsResultFragment extends Fragment {

    /**
     * Selects the mode: 1 means posts. setUserVisibleHint checks 2 for users, while the other
     * methods treat every value other than 1 as users.
     */
    private int position;

    /**
     * Keyword shown in bold inside the no-result message; page requests read the term from the
     * activity instead.
     */
    private String searchItem;

    private List<TPostDetail> postDetailsList;
    private List<TUser> usersList;
    private PostsResultAdapter postsResultAdapter;
    private DoctorResultAdapter doctorResultAdapter;
    private RecyclerView recyclerView;

    private LinearLayout layoutNoResult;
    private TextView textViewNoResults;

    /**
     * Each offset is the count of items already held and is sent as the "offset" request
     * parameter; e.g. 10 posts taken from the activity plus one page of 10 make postOffset 20.
     */
    private int usersOffset = 0;
    private int postOffset = 0;

    /**
     * True while a page request is pending; the scroll listener checks it before asking for
     * another page.
     */
    private boolean loading = false;

    /**
     * The new instance gets position and searchItem as plain fields, not through an arguments
     * Bundle.
     */
    public static DoctorPostsResultFragment newInstance(int position, String item) {
        DoctorPostsResultFragment fragment = new DoctorPostsResultFragment();
        fragment.position = position;
        fragment.searchItem = item;
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only acts once the view exists, so noDataFound can reach the views found in
        // onCreateView; an empty or missing list for the tab's mode shows the no-result panel.
        if (isVisibleToUser && getView() != null) {
            if (position == 1) {
                if (postDetailsList == null || postDetailsList.size() == 0) {
                    noDataFound("post");
                }
            } else if (position == 2) {
                if (usersList == null || usersList.size() == 0) {
                    noDataFound("user");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both modes share one layout; only the adapter attached to the list differs.
        View view = inflater.inflate(R.layout.fragment_user_doctor_result_list, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // On first creation both adapters are still null, so nothing is attached here;
        // onViewCreated builds and attaches the adapter afterwards.
        if (position == 1) {
            if (postsResultAdapter != null) {
                recyclerView.setAdapter(postsResultAdapter);
            }
        } else {
            if (doctorResultAdapter != null) {
                recyclerView.setAdapter(doctorResultAdapter);
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The flag check keeps the stream of scroll events from sending duplicate requests
                // for the same offset.
                if (!loading) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Fires when the last item is on screen, e.g. first visible 4 plus 6 visible
                    // children reaches a total of 10, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        //Do pagination.. i.e. fetch new data
                        if (position == 1) {
                            callPostApi();
                        } else {
                            callUsersApi();
                        }

                    }
                }
            }
        });


        layoutNoResult = (LinearLayout) view.findViewById(R.id.layout_no_result);
        // Hidden at first; noDataFound shows it and dataFound hides it again.
        layoutNoResult.setVisibility(View.GONE);
        textViewNoResults = (TextView) view.findViewById(R.id.textView_no_results);
        View buttonClearFilter = view.findViewById(R.id.button_clear_filters);
        buttonClearFilter.setOnClickListener(v -> {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Clear Filter Clicked")
                            .setLabel("Doctor Posts Result Tab")
                            .build());
                // Both lists are reset to empty, then the activity's own clear-filters button is
                // clicked so the activity carries out the reset of the search.
                postDetailsList = new ArrayList<>();
                usersList = new ArrayList<>();
                ((SearchTabActivity) getActivity()).buttonClearFilters.performClick();
            }
        );

        return view;
    }

    /**
     * Filled by noDataFound; stays at its last value for a type other than "user" or "post".
     */
    String noResultMsg = "";

    private void noDataFound(String type) {
        if (type.equals("user")) {
            // The ##keyword## placeholder in the resource string is replaced by the search item
            // wrapped in bold tags, which Html.fromHtml then renders.
            noResultMsg = getResources().getString(R.string.no_results_search_user).replace("##keyword##", "<b>" + searchItem + "</b>");
        } else if (type.equals("post")) {
            noResultMsg = getResources().getString(R.string.no_results_search_post).replace("##keyword##", "<b>" + searchItem + "</b>");
        }

        textViewNoResults.setText(Html.fromHtml(noResultMsg));
        layoutNoResult.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Called after a non-empty page is appended, undoing what noDataFound did to the two views.
     */
    private void dataFound() {
        layoutNoResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a non-empty list already held (or no activity attached), the adapter is rebuilt
        // over that list; otherwise the list is taken from SearchTabActivity and the offset starts
        // at its size, e.g. 10 preloaded posts give postOffset 10.
        if (position == 1) {
            if (postDetailsList != null && postDetailsList.size() != 0 || getActivity() == null) {
                postsResultAdapter = new PostsResultAdapter(postDetailsList, false, getActivity());
                if (recyclerView != null) {
                    recyclerView.setAdapter(postsResultAdapter);
                }
            } else {
                postDetailsList = ((SearchTabActivity) getActivity()).getPostDetailsList();
                postOffset = postDetailsList.size();
                postsResultAdapter = new PostsResultAdapter(postDetailsList, false, getActivity());
                if (recyclerView != null) {
                    recyclerView.setAdapter(postsResultAdapter);
                }
            }
        } else {
            if (usersList != null && usersList.size() != 0 || getActivity() == null) {
                doctorResultAdapter = new DoctorResultAdapter(usersList, false);
                if (recyclerView != null) {
                    recyclerView.setAdapter(doctorResultAdapter);
                }
            } else {
                usersList = ((SearchTabActivity) getActivity()).getUserProfilesList();
                usersOffset = usersList.size();
                doctorResultAdapter = new DoctorResultAdapter(usersList, false);
                if (recyclerView != null) {
                    recyclerView.setAdapter(doctorResultAdapter);
                }
            }
        }
    }

    /**
     * Asks for the next page of posts by adding term, type "posts", limit 10 and the current
     * postOffset to the activity's filter params. Any exception, such as from a missing or
     * different activity, is caught and printed.
     */
    private void callPostApi() {
        try {
            loading = true;
            String search = ((SearchTabActivity) getActivity()).getSearchItem();
            RequestParams params = ((SearchTabActivity) getActivity()).getFilterParams();
            params.put("term", search);
            params.put("type", "posts");
            params.put("limit", 10);
            params.put("offset", postOffset);

            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.getData("https://www.search-service.example/api/v2/search", params, new SearchResultResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as callPostApi but with type "usersList" and usersOffset; both use the same
     * listener, which tells results apart by the keys in the response body.
     */
    private void callUsersApi() {
        try {
            loading = true;
            String search = ((SearchTabActivity) getActivity()).getSearchItem();
            RequestParams params = ((SearchTabActivity) getActivity()).getFilterParams();
            params.put("term", search);
            params.put("type", "usersList");
            params.put("limit", 10);
            params.put("offset", usersOffset);


            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.getData("https://www.search-service.example/api/v2/search", params, new SearchResultResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the body to be a JSON array and reads only its first object; that object's "posts"
     * and "usersList" arrays are each appended to the matching adapter when non-empty.
     */
    private class SearchResultResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {

                // Cleared before parsing, so an empty page or a bad body still lets a later scroll
                // try again.
                loading = false;


                String response = new String(responseBody);
                // An empty body leaves both lists and offsets unchanged.
                if (!response.isEmpty()) {

                    JSONArray jsonArray = new JSONArray(response);


                    JSONObject jsonObject = jsonArray.optJSONObject(0);

                    if (jsonObject != null && jsonObject.length() > 0) {
                        JSONArray postArray = jsonObject.optJSONArray("posts");
                        if (postArray != null && postArray.length() > 0) {
                            List<TPostDetail> tempPostsList = new Gson().fromJson(postArray.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());
                            // Advanced by the items actually received, so a short last page of 3
                            // moves the offset from 20 to 23.
                            postOffset = postOffset + tempPostsList.size();
                            postsResultAdapter.addList((ArrayList<TPostDetail>) tempPostsList);
                            dataFound();
                        }
                        JSONArray userArray = jsonObject.optJSONArray("usersList");

                        if (userArray != null && userArray.length() > 0) {
                            // This local list hides the field; the items reach the adapter's own
                            // list, which onViewCreated set from the field.
                            List<TUser> usersList = new Gson().fromJson(userArray.toString(), new TypeToken<ArrayList<TUser>>() {
                            }.getType());
                            usersOffset = usersOffset + usersList.size();
                            doctorResultAdapter.addAll((ArrayList<TUser>) usersList);
                            dataFound();
                        }
                    } else {
                        loading = false;
                    }


                }
            } catch (JSONException e) {
                // Parse errors are printed and the flag cleared so scrolling can request the page
                // again.
                e.printStackTrace();
                loading = false;
            }
        }

        /**
         * On failure, loading is reset so that scrolling can request the page again.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            loading = false;
        }
    }
}
