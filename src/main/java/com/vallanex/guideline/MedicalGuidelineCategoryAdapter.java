/*
 * Lists guideline category titles and provides the letter index a fast-scroll RecyclerView uses to
 * jump to a section. setTitleList replaces the titles and rebuilds the map from each upper-cased
 * first letter to the first position where that letter occurs. addTitle and clearData change the
 * titles without touching that map.
 */
package com.vallanex.guideline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.customcontrols.fastscroll.FastScrollRecyclerViewInterface;
import com.vallanex.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MedicalGuidelineCategoryAdapter extends RecyclerView.Adapter<MedicalGuidelineCategoryHolder> implements FastScrollRecyclerViewInterface {

    /**
     * Maps an upper-case first letter to the first list position starting with it; null until
     * setTitleList receives a non-empty list.
     */
    private HashMap<String, Integer> mAlphabetIndex;
    private Context context = null;
    private ArrayList<String> titleList = null;

    public MedicalGuidelineCategoryAdapter(Context context) {
        super();
        this.context = context;
        titleList = new ArrayList<>();
    }

    @Override
    public MedicalGuidelineCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_medical_guideline_category, parent, false);
        return new MedicalGuidelineCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final MedicalGuidelineCategoryHolder holder, int position) {
        holder.populateData(titleList.get(position));
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onViewDetachedFromWindow(final MedicalGuidelineCategoryHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void addTitle(String title) {
        titleList.add(title);
        notifyDataSetChanged();
    }

    public void clearData() {
        titleList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter's notifications.
     */
    public ArrayList<String> getTitleList() {
        return titleList;
    }

    /**
     * Adopts the list as given, not copied. Example: titles apple, Avocado, banana give A→0 and
     * B→2, since Avocado's letter is already present; empty titles are skipped. The LinkedHashMap
     * keeps letters in first-seen order. A null or empty list keeps whatever index was built
     * before.
     */
    void setTitleList(ArrayList<String> titleList) {
        this.titleList = titleList;
        if (titleList != null && titleList.size() > 0) {
            mAlphabetIndex = new LinkedHashMap<>();

            for (int i = 0; i < titleList.size(); i++) {
                String title = titleList.get(i);
                if (!title.isEmpty()) {
                    String firstLetter = title.substring(0, 1).toUpperCase();

                    if (mAlphabetIndex.containsKey(firstLetter) == false) {
                        mAlphabetIndex.put(firstLetter, i);
                    }
                }
            }
        }
            notifyDataSetChanged();

    }

    /**
     * Returns null when no index has been built yet.
     */
    @Override
    public HashMap<String, Integer> getMapIndex() {
        return this.mAlphabetIndex;
    }
}
