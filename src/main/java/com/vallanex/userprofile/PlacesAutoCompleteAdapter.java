/*
 * Backs an autocomplete field whose place suggestions are pushed in from outside instead of being
 * produced by the filter. Typing runs the filter; when the Google API client is connected, it
 * clears the list and, inside AddLocationActivity, asks that activity to fetch predictions for the
 * typed text. add appends one place at a time and refreshes the views. The filter itself always
 * returns null results.
 */
package com.vallanex.userprofile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.vallanex.mobileapp.R;
import com.google.android.gms.common.api.GoogleApiClient;

import dtos.AutoCompletePlace;

import java.util.ArrayList;

/**
 *
 * A Custom Adapter for displaying location autoCompletePlace
 *
 */
public class PlacesAutoCompleteAdapter extends BaseAdapter implements Filterable{
	Context mContext;
	ArrayList<AutoCompletePlace> resultList;
	GoogleApiClient mGoogleApiClient;
	int mResource;
	AutoCompleteTextView autoCompleteTextView;
	Activity activity;
	public PlacesAutoCompleteAdapter(final Activity context) {
		super();
		this.activity=context;
		resultList = new ArrayList<>();
		mContext=context;
	}

	public void setGoogleApiClient(GoogleApiClient googleApiClient) {
		mGoogleApiClient = googleApiClient;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public AutoCompletePlace getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Standard convertView reuse: a row is inflated and its two text views cached in the tag
		// only when no recycled row is passed in.
		if(row==null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(R.layout.layout_location_suggestions, parent, false);
			holder.textView = (TextView) row.findViewById(R.id.autocompletePrimaryText);
			holder.textViewSecondary = (TextView) row.findViewById(R.id.autocompleteSecondaryText);
			row.setTag(holder);
		}
		else {
			holder = (ViewHolder)row.getTag();
		}
		holder.textView.setText(getItem(position).getPacePrimary());
		// The secondary line is set only when non-empty, so a recycled row can keep the previous
		// item's secondary text.
		if(!getItem(position).getPaceSecondary().isEmpty())
			holder.textViewSecondary.setText(getItem(position).getPaceSecondary());

		return row;

	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				    // With no client, or a disconnected one, nothing is cleared or requested and
				    // the old suggestions stay.
				    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
						// Filtering runs on a worker thread, so the list is cleared on the UI thread,
						// where the views read it.
						activity.runOnUiThread(() -> clear());
						if(activity!=null){
							if(activity instanceof AddLocationActivity) {
								((AddLocationActivity) activity).displayPredictiveResults(constraint.toString());
							}
						}
					}
				// Returns null because suggestions arrive through add, not through FilterResults;
				// publishResults only asks the views to redraw.
				return null;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}

	public void add(AutoCompletePlace autoCompletePlace) {
		resultList.add(autoCompletePlace);
		notifyDataSetChanged();
	}

	public void clear(){
		resultList.clear();
	}

	class ViewHolder {
		TextView textView, textViewSecondary;
	}
}
