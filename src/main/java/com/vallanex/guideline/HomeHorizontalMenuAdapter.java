/*
 * Supplies a fixed horizontal menu of six post categories, each a localized label paired with a
 * large icon, bound into HomeMenuViewHolder rows. The labels matter beyond display, because the
 * holder decides where a tap goes by comparing the shown text with these same strings.
 */
package com.vallanex.guideline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import java.util.ArrayList;

public class HomeHorizontalMenuAdapter extends RecyclerView.Adapter<HomeMenuViewHolder> {

    public static int TYPE_ITEM = 0;
    private Context context = null;
    /**
     * Parallel to imageArray: entry i of each list forms row i, so both must keep the same order
     * and length or rows get the wrong icon or an IndexOutOfBoundsException.
     */
    private ArrayList<String> itemArray = new ArrayList<>();
    private ArrayList<Integer> imageArray = new ArrayList<>();

    public HomeHorizontalMenuAdapter(Context context) {
        super();
        this.context = context;
        // Labels are resolved from resources at construction, so they follow the locale active
        // when the adapter is created.
        itemArray.add(context.getString(R.string.all_questions));
        itemArray.add(context.getString(R.string.all_article));
        itemArray.add(context.getString(R.string.all_news));
        itemArray.add(context.getString(R.string.kol_interviews));
        itemArray.add(context.getString(R.string.all_cmes));
        itemArray.add(context.getString(R.string.all_conferences));

        imageArray.add(R.drawable.all_questions_big_icon);
        imageArray.add(R.drawable.all_article_big_icon);
        imageArray.add(R.drawable.all_news_big_icon);
        imageArray.add(R.drawable.kol_interview_big_icon);
        imageArray.add(R.drawable.all_cmes_big_icon);
        imageArray.add(R.drawable.all_conferences_big_icon);
    }

    @Override
    public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_menu_pager_item, parent, false);
        return new HomeMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeMenuViewHolder holder, int position) {
        String item = itemArray.get(position);
        int imageResource = imageArray.get(position);
        holder.populateData(item, imageResource);
    }

    @Override
    public int getItemCount() {
        return (itemArray != null ? itemArray.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }
}
