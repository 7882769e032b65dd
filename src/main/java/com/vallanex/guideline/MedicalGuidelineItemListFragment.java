/*
 * Shows a flat list of guideline entries in a RecyclerView. The list arrives through newInstance,
 * which stores it before any view exists, or through the host activity's itemList intent extra,
 * which onCreateView reads and which replaces the stored list when present. setGuideLinesDTOList
 * stores the list and, once the adapter exists, also pushes it to the adapter, so the list can be
 * set before or after the view is created. Pull-to-refresh only re-applies the stored list.
 */
package com.vallanex.guideline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.mobileapp.R;
import com.vallanex.models.GuideLinesDTO;

import java.util.List;

public class MedicalGuidelineItemListFragment extends Fragment
{

    private View parentLayout;
    private RecyclerView mRecyclerView;
    private MedicalGuidelineItemAdapter mAdapter;
    private ProgressBar progressBarWebview = null;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeView;
    private LinearLayoutManager mLayoutManager;

    private boolean loading = false;
    /**
     * The list to display; while it is null the adapter stays empty.
     */
    private List<GuideLinesDTO> guideLinesDTOList= null;

    public MedicalGuidelineItemListFragment() {
    }

    public static MedicalGuidelineItemListFragment newInstance(List<GuideLinesDTO> guideLines)
    {
        MedicalGuidelineItemListFragment f = new MedicalGuidelineItemListFragment();
        // Runs before onCreateView, so only the field is set here and the adapter receives the
        // list later.
        f.setGuideLinesDTOList(guideLines);
        return f;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentLayout = inflater.inflate(R.layout.fragment_medical_guideline_items, container, false);

        progressBarWebview = (ProgressBar) parentLayout.findViewById(R.id.progressBar_webview);
        mRecyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Created before the intent extra is read so that setGuideLinesDTOList can push to it.
        mAdapter = new MedicalGuidelineItemAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);


        progressBar = (ProgressBar) parentLayout.findViewById(R.id.progressBar);
        // Hidden at once; this fragment never loads data itself.
        progressBar.setVisibility(View.GONE);

        if (getActivity().getIntent().getSerializableExtra("itemList") != null) {
            // This local hides the field; setGuideLinesDTOList below writes the field, which the
            // check after this block then reads.
            List<GuideLinesDTO> guideLinesDTOList = (List<GuideLinesDTO>) getActivity().getIntent().getSerializableExtra("itemList");
            if(guideLinesDTOList != null)
                setGuideLinesDTOList(guideLinesDTOList);
        }
        // Covers a list given through newInstance when the intent carries none.
        if(guideLinesDTOList != null)
        {
            mAdapter.setGuideLinesDTOList(guideLinesDTOList);
        }

        // Must come after the inflate, since it looks up the refresh view in parentLayout.
        setUpSwipeRefresh();

        return parentLayout;
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_notification_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-applies the current list to the adapter and ends the spinner.
                if(guideLinesDTOList != null)
                    mAdapter.setGuideLinesDTOList(guideLinesDTOList);
                swipeView.setRefreshing(false);
            }
        });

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

    public List<GuideLinesDTO> getGuideLinesDTOList() {
        return guideLinesDTOList;
    }

    public void setGuideLinesDTOList(List<GuideLinesDTO> guideLinesDTOList) {
        this.guideLinesDTOList = guideLinesDTOList;
        // the adapter exists only once the view has been created; onCreateView applies the list then
        if(mAdapter != null)
            mAdapter.setGuideLinesDTOList(guideLinesDTOList);
    }
}
