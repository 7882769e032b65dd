/*
 * Supplies spinner rows for a list of strings, drawing both the closed spinner and its dropdown
 * entries from the same item_spinner_row_roche layout. Rows are recycled through a holder kept in
 * the view's tag, so each reused view is only rebound to the string at its position.
 */
package com.vallanex.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallanex.mobileapp.R;

import java.util.List;

public class SpinnerCustomAdpater extends ArrayAdapter<String> {


    /**
     * The resource and text view id are handed to ArrayAdapter, but rows are drawn from rowView's
     * own layout instead.
     */
    public SpinnerCustomAdpater( Activity context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(convertView, position);


    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowView(convertView, position);


    }

    private View rowView(View convertView , int position){

        String item = getItem(position);
        viewHolder holder;
        View rowView = convertView;

        // A fresh view is inflated only when no recycled one is offered. Its holder is stored as
        // the tag so that later calls skip findViewById.
        if (rowView == null) {

            holder = new viewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_spinner_row_roche, null, false);

            holder.textViewItem = rowView.findViewById(R.id.textView_item);

            rowView.setTag(holder);
        }else{
            holder = (viewHolder) rowView.getTag();
        }

        holder.textViewItem.setText(item);


        return rowView;
    }


    private class viewHolder{
        TextView textViewItem;
    }
}
