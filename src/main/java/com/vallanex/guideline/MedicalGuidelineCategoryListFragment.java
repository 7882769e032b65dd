/*
 * Shows the medical guideline categories as a scrolling list of titles, taking the data from a
 * JSON string cached in shared preferences or from a web request. onCreateView picks the source: a
 * cache saved 0 to 7 whole days ago is parsed directly, otherwise getGuidelinesFromServer fetches
 * it and MedicalGuidelinesResponseListener stores the first array element and a timestamp before
 * parsing. Both paths end in populateData, whose background task fills the static guideLinesMap
 * and builds the adapter, then attaches it on the UI thread. The static map is shared with any
 * caller of getGuideLinesMap, and the search box opens the search screen only once the map holds
 * entries.
 */
package com.vallanex.guideline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.customcontrols.fastscroll.FastScrollRecyclerViewItemDecoration;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.GuideLinesDTO;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

public class MedicalGuidelineCategoryListFragment extends Fragment
{

    private View parentLayout;
    private RecyclerView mRecyclerView;
    private MedicalGuidelineCategoryAdapter mAdapter;
    private ProgressBar progressBarWebview = null;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Whole days since the cached guideline JSON was saved; stays -1 when no usable timestamp is
     * stored, which sends the load to the server.
     */
    int daysDuration = -1;

    /**
     * True while a server request is in flight; set by getGuidelinesFromServer, cleared by both
     * response callbacks, and it pauses the scroll-position bookkeeping.
     */
    private boolean loading = false;
    private TextView textViewProgress;

    public MedicalGuidelineCategoryListFragment() {
    }

    public static final MedicalGuidelineCategoryListFragment newInstance(String categoryTitle)
    {
        return new MedicalGuidelineCategoryListFragment();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so fields such as mAdapter and
        // daysDuration outlive a re-created view.
        setRetainInstance(true);
    }





    /**
     * Category title mapped to its guidelines; as a TreeMap its keys come back sorted, which sets
     * the order of titles in the list. Static, so every instance and the static accessors see the
     * same map.
     */
    private static TreeMap<String, ArrayList<GuideLinesDTO>> guideLinesMap = null;

    private EditText editTextSearch;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentLayout = inflater.inflate(R.layout.fragment_medical_guideline_category, container, false);

        progressBarWebview = (ProgressBar) parentLayout.findViewById(R.id.progressBar_webview);
        textViewProgress = (TextView) parentLayout.findViewById(R.id.textView_progress);
        mRecyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on its rows, so adapter changes need not
        // trigger a relayout of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int pastVisiblesItems, visibleItemCount, totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position counts are refreshed only while no request is running.
                if (!loading) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                }
                // Sent on every scroll callback, whether or not a load is in progress.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Medical Guidelines Fastscroller Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
        progressBar = (ProgressBar) parentLayout.findViewById(R.id.progressBar);

        // Needs parentLayout, so it must run after the inflate above.
        setUpSwipeRefresh();

        // Restores the map from a saved bundle entry named guideLinesMap when one exists, skipping
        // both the cache and the network.
        if (savedInstanceState != null && savedInstanceState.getSerializable("guideLinesMap") != null) {
            guideLinesMap = (TreeMap<String, ArrayList<GuideLinesDTO>>) savedInstanceState.getSerializable("guideLinesMap");
            mAdapter.setTitleList(new ArrayList<String>(guideLinesMap.keySet()));
        } else {
            try {
                // Elapsed milliseconds divided by 86,400,000 and truncated: a timestamp saved 3.5
                // days ago gives 3. A missing or non-numeric value makes parseLong throw, leaving
                // daysDuration at -1.
                daysDuration = (int)(( Calendar.getInstance().getTimeInMillis() - Long.parseLong(SharedPrefManager.getInstance(getContext()).getValue("guideline_date")))/(1000 * 60 * 60 * 24));
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            String jsonString = SharedPrefManager.getInstance(getContext()).getValue("guideline_json");
            // The cache is used only when it is non-empty and 0 to 7 days old inclusive; a value
            // of 8 or -1 goes to the server.
            if(jsonString != null && !jsonString.isEmpty() && daysDuration <= 7 && daysDuration > -1)
            {
                //load from shared pref
                populateData(jsonString);
            }
            else
            {
                // getting from server
                getGuidelinesFromServer();
            }

        }

        editTextSearch = (EditText)parentLayout.findViewById(R.id.editText_search);
        editTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search becomes reachable only after a successful parse has filled the map.
                if(guideLinesMap != null && !guideLinesMap.isEmpty()) {
                    Intent intent = new Intent(view.getContext(), MedicalGuidelineSearchActivity.class);
                    view.getContext().startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Medical Guidelines Serch Box Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
            }
        });

        return parentLayout;
    }

    private void getGuidelinesFromServer()
    {
        try
        {
            // Set before the request so the scroll listener sees the loading state at once.
            loading = true;
            textViewProgress.setText(getString(R.string.loading)+" - 0%");
            textViewProgress.setVisibility(View.VISIBLE);
            String url = "https://www.guideline-portal.example/api/v2/guidelines";
            Networking networking = VallaNex.getNetworkObj();
            if(networking != null) {
                networking.getData( url, null, new MedicalGuidelinesResponseListener());
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void populateData(String jsonString)
    {
        // Parsing runs off the UI thread through AsyncTask; each call starts a new task.
        new GuidelinesAsync().execute(jsonString);
    }

    /**
     * doInBackground parses and builds the adapter, and onPostExecute then attaches it, touching
     * views only on the UI thread.
     */
    class GuidelinesAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = params[0];
            try {
                Gson gson = new Gson();
                // Expects a JSON object whose keys are category titles and whose values are arrays
                // of guideline objects. On malformed input JsonSyntaxException is caught, and the
                // map and adapter keep their earlier values.
                guideLinesMap = gson.fromJson(result, new TypeToken<TreeMap<String, List<GuideLinesDTO>>>(){}.getType());
                mAdapter = new MedicalGuidelineCategoryAdapter(getActivity());
                // Titles are copied from the key set, so rows follow the map's sorted key order.
                mAdapter.setTitleList(new ArrayList<String>(guideLinesMap.keySet()));
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
            // Returns its input unchanged; onPostExecute reads the mAdapter field instead.
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The adapter was built in the background, but attaching it has to happen here on
                // the UI thread.
                mRecyclerView.setAdapter(mAdapter);

                FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getActivity());
                mRecyclerView.addItemDecoration(decoration);

                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_notification_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the visible list at once, before the new data arrives.
                if(mAdapter!= null)
                    mAdapter.clearData();
                getGuidelinesFromServer();
                // The spinner stays on and further pulls are blocked until onSuccess or onFailure
                // re-enables the view.
                swipeView.setRefreshing(true);
                swipeView.setEnabled(false);
            }
        });

    }


    /**
     * Listener class to get results from the
     * current webservice call
     */
    class MedicalGuidelinesResponseListener extends OnGetResponse
    {
        /**
         * Runs when the request succeeds; expects a JSON array and uses only its first element as
         * the guideline JSON.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            loading = false;
            textViewProgress.setVisibility(View.GONE);
            try {
                // Decoded with the platform's default charset.
                String resStr = new String(responseBody);
                if(!resStr.isEmpty()) {
                    JSONArray responseJsonArray = new JSONArray(resStr);
                    // An empty array leaves the cache and the list untouched; parse errors are
                    // caught below.
                    if(responseJsonArray.length() > 0) {
                        SharedPrefManager.getInstance(getContext()).StorePreference("guideline_json", responseJsonArray.get(0).toString());
                        // The timestamp written here is what the next onCreateView turns into
                        // daysDuration.
                        SharedPrefManager.getInstance(getContext()).StorePreference("guideline_date", ""+Calendar.getInstance().getTimeInMillis());
                        populateData(responseJsonArray.get(0).toString());
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Reached after success and after any caught error, so the pull-to-refresh control is
            // always re-enabled.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBytes)
        {
            // On failure the cache and the list are left as they were; only the loading UI is
            // reset.
            textViewProgress.setVisibility(View.GONE);
            loading = false;
            Log.d("getCommentsFromServer: ", statusCode+"");
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize)
        {
            try {
                // Measured against a fixed divisor rather than totalSize: 760,000 bytes written
                // gives 50. The catch also covers getString throwing when the fragment is no
                // longer attached.
                long percent = (bytesWritten * 100) / 1520000;

                textViewProgress.setText(getString(R.string.loading)+" - "+percent+"%");
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
    }



    /**
     * Returns the shared static map, which stays null until a parse or setGuideLinesMap assigns
     * it.
     */
    public static TreeMap<String, ArrayList<GuideLinesDTO>> getGuideLinesMap() {
        return guideLinesMap;
    }

    /**
     * Replaces the map shared by all instances; the category list on screen is not rebuilt by this
     * call.
     */
    public static void setGuideLinesMap(TreeMap<String, ArrayList<GuideLinesDTO>> guideLinesMap) {
        MedicalGuidelineCategoryListFragment.guideLinesMap = guideLinesMap;
    }
}
