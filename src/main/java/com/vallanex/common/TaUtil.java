/*
 * Turns a list of therapy-area entries into clickable tag labels and wraps them into rows that fit
 * the width of a given LinearLayout. populateTA builds one bold TextView per entry, tagged with
 * its uuid, then waits for the container's first layout pass so its width is known before
 * populateText arranges the rows. Tapping a tag asks the server whether that area has an active
 * speciality page, opening SpecialityActivity on 200 or a filtered post list on 404. A tag without
 * a uuid opens the infocenter card's details instead. The response listener starts activities
 * through the static context saved by the latest populateTA call.
 */
package com.vallanex.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsFilterActivity;
import com.vallanex.nativeui.SpecialityActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.infocenter.TinfocenterCard;

import java.util.List;

public class TaUtil {
	/**
	 * Shared by every ActiveSpecialityListner and overwritten on each populateTA call, so
	 * responses use the most recent caller's context.
	 */
	static Context mContext;

	public static void populateTA(List<TBase> taList, LinearLayout layoutTaList, TinfocenterCard infocenterCard, Context context) {

		mContext = context;

		// Returning from function if therapy area(TA) list is empty
		if(taList == null || taList.isEmpty())
			return;

		// The array length matches the list, so label i pairs with entry i of taList.
		final TextView[] tvArray = new TextView[taList.size()];

		for (int i = 0; i < tvArray.length; i++) {
			tvArray[i] = new TextView(layoutTaList.getContext());
			tvArray[i].setTag(taList.get(i).getUuid());
			tvArray[i].setTextSize(10);
			tvArray[i].setText(taList.get(i).getName());
			tvArray[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
			tvArray[i].setTypeface(null, Typeface.BOLD);
			tvArray[i].setBackgroundResource(R.drawable.ta_background);
			tvArray[i].setPadding(10, 5, 10, 5);
			tvArray[i].setOnClickListener(view -> {
				if(view.getTag()!=null) {
					String name = ((TextView) view).getText().toString();
					getSpecialityActive(view.getTag().toString(), name);
				}
				else{
					// Without a TA uuid, open the infocenter card details
					Intent intent = new Intent(view.getContext(), InfocenterDetailActivity.class);
					intent.putExtra("uuid", infocenterCard.getUrlUuid());
					intent.putExtra("title", infocenterCard.getName());
					view.getContext().startActivity(intent);
				}

				// Capturing the infocenter posts TA click analytics
				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Infocenter card TA clicked")
						.setLabel(VallaNex.getUserName())
						.build());
			});
		}

		ViewTreeObserver pvto = layoutTaList.getViewTreeObserver();
		// The container's width is zero until layout has run, so arranging waits for the first
		// global layout. The listener removes itself, so rows are built only once.
		pvto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layoutTaList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				populateText(layoutTaList, tvArray, layoutTaList.getContext());
			}
		});

	}


	private static void getSpecialityActive(String uuid, String taName){
		try {
			String url = "https://www.medforum.example/api/v2/speciality-pages/:uuid/active";
			// Fills the :uuid placeholder in the request path with the tapped area's uuid.
			url = url.replace(":uuid", uuid);

			Networking networkObj = VallaNex.getNetworkObj();
			if (networkObj != null) {
				networkObj.getData(url, null, new ActiveSpecialityListner(uuid, taName));
			}
		}
		catch (Exception ex){}
	}

	static class ActiveSpecialityListner extends OnGetResponse {
		String taUUID;
		String taName;

		ActiveSpecialityListner(String uuid, String taName){
			taUUID = uuid;
			this.taName = taName;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only an exact 200 opens the speciality page; other success codes do nothing.
			if(statusCode == 200){
				// Redirect to the speciality TA page
				Intent intent = new Intent(mContext, SpecialityActivity.class);
				intent.putExtra("uuid", taUUID);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			// A 404 leads to the area's posts list, filtered by uuid and name. Any other failure
			// shows a toast instead.
			if(statusCode == 404){
				// Redirects to list page of the posts
				Intent intent = new Intent(mContext, PostsFilterActivity.class);
				intent.putExtra("url", "https://www.medforum.example/api/v2/posts");
				intent.putExtra("uuid", taUUID);
				intent.putExtra("name", taName);
				mContext.startActivity(intent);
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.communication_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	public static void populateText(LinearLayout layoutTaList, View[] tagViews, Context context) {
		// Old rows are cleared so that a repeated call rebuilds the rows rather than stacking new
		// ones.
		layoutTaList.removeAllViews();
		int width = layoutTaList.getWidth();
		int usedWidth = 0;

		LinearLayout currentRow = new LinearLayout(context);
		currentRow.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		currentRow.setGravity(Gravity.START);
		currentRow.setOrientation(LinearLayout.HORIZONTAL);

		for (View v : tagViews) {

			LinearLayout child = new LinearLayout(context);
			child.setOrientation(LinearLayout.HORIZONTAL);
			child.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			child.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			// Measured without constraints to get each tag's natural width.
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
					v.getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tagParams.setMargins(0, 0, 10, 0);

			// A tag already placed by an earlier call is detached first, because a view can have
			// only one parent.
			ViewGroup tempParent = (ViewGroup) v.getParent();
			if (tempParent != null) {
				tempParent.removeView(v);
			}

			child.addView(v, tagParams);

			child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Keeps a running total of tag widths in the current row. With a width of 300 and tags
			// of 120, 120 and 100, the third tag brings the total to 340, so the row holding the
			// first two is closed and the third starts a new row.
			usedWidth += v.getMeasuredWidth();

			// Start a new row once the current one is full
			if (usedWidth >= width) {

				ViewGroup rowParent = (ViewGroup) currentRow.getParent();
				if (rowParent != null) {
					rowParent.removeView(currentRow);
				}
				layoutTaList.addView(currentRow);
				// The tag that overflowed opens the new row, and the total restarts from its
				// wrapper's measured width.
				currentRow = new LinearLayout(context);
				currentRow.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				currentRow.setOrientation(LinearLayout.HORIZONTAL);
				currentRow.setGravity(Gravity.START);

				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
						child.getMeasuredWidth(),
						child.getMeasuredHeight());
				((LinearLayout.LayoutParams) currentRow.getLayoutParams()).setMargins(0, 10, 0, 0);

				currentRow.addView(child, childParams);
				usedWidth = child.getMeasuredWidth();

			} else {

				currentRow.addView(child);

			}
		}


		// The last row, full or not, is added after the loop. With a single short tag, this is the
		// only row.
		layoutTaList.addView(currentRow);

		layoutTaList.invalidate();

	}





}
