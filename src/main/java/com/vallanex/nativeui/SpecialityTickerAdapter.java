/*
 * Feeds a RecyclerView a ticker of speciality names that never runs out. getItemCount reports
 * Integer.MAX_VALUE, and onBindViewHolder wraps each position around the list with modulo, so the
 * entries repeat in a loop. Each bound row records an impression and stores its real list index as
 * the view tag for the shared click listener.
 */
package com.vallanex.nativeui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.mobileapp.R;

import dtos.speciality.TSpe_Ticker;

import java.util.List;

public class SpecialityTickerAdapter extends RecyclerView.Adapter<SpecialityTickerAdapter.ViewHolder> {

    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View itemView;
    private List<TSpe_Ticker> tickerList;
    private View.OnClickListener tickerItemClick;

    SpecialityTickerAdapter(List<TSpe_Ticker> tickerList, View.OnClickListener tickerItemClick) {
        this.tickerList = tickerList;
        this.tickerItemClick = tickerItemClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);

        }
    }


    @Override
    public SpecialityTickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_tv, parent, false);

        return new SpecialityTickerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecialityTickerAdapter.ViewHolder holder, int position) {

        // With an empty list the row is left unbound, which also avoids a modulo by zero.
        if (tickerList.size() > 0) {
            // Maps the endless position back onto the list; with 3 tickers, position 7 gives index
            // 1.
            int index = position % tickerList.size();
            Impression.sendImpression((PercentVisibleLayout) holder.itemView.findViewById(R.id.impression_layout), tickerList.get(index).getUuid(), "SpecialityTickerPost");
            holder.tv.setText(tickerList.get(index).getName());
            // The tag holds the list index, not the adapter position, so the listener can pass it
            // straight to tickerList.get.
            holder.tv.setTag(index);
            holder.tv.setOnClickListener(tickerItemClick);
        }

    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }
}
