/*
 * Backs a RecyclerView with an in-memory list of SettingsMenu entries that starts empty.
 * addDocument appends and clearData empties, and each calls for a full refresh. Every row is a
 * SettingItemHolder that receives the hosting Activity so its click can start a screen.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.SettingsMenu;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SettingsMenu> settingList;
    Activity activity;
    SettingAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        settingList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false);
        return new SettingItemHolder(v, activity, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsMenu settingsMenu = settingList.get(position);
        // The cast holds because onCreateViewHolder only creates SettingItemHolder instances.
        SettingItemHolder itemHolder = (SettingItemHolder)holder;
        itemHolder.populateData(settingsMenu);

    }

    @Override
    public int getItemCount() {
        return settingList.size();
    }

    void addDocument(SettingsMenu settingsMenu) {
        if(settingList!=null) {
            settingList.add(settingsMenu);
            // Redraws the whole list for each single append.
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        settingList.clear();
        notifyDataSetChanged();
    }
}
