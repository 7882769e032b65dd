/*
 * Builds a wrapping layout of tappable tag labels inside a list item, one label per TBase item,
 * and opens a screen for the tapped one. populateData puts the work off until a one-shot pre-draw
 * listener runs, so the container has a real width by then. The listener builds a name-to-uuid map
 * and a comma-joined name string. populateSelectedTA splits that string back into TextViews that
 * carry the uuid as their tag, and populateText packs them into rows. Once the account is
 * verified, a tap asks the server whether the item has an active speciality page: a 200 opens
 * SpecialityActivity, a 404 opens PostsFilterActivity for that item, and any other failure shows a
 * toast.
 */
package com.vallanex.Home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsFilterActivity;
import com.vallanex.nativeui.SpecialityActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import dtos.TBase;

import java.util.HashMap;
import java.util.List;

public class TAPostContainerView extends RecyclerView.ViewHolder {

    /**
     * Set on each populateData call and read by ActiveSpecialityListner, which uses it to start
     * activities and show the error toast.
     */
    Context mContext;
    private TextView textViewTitle;

    private LinearLayout layoutCard, linearTaContainer, mlayoutCard;

    public TAPostContainerView(View itemView) {

        super(itemView);

        mlayoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);

        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        linearTaContainer = (LinearLayout) itemView.findViewById(R.id.linear_ta_container);
    }

    /**
     * Nothing is drawn at call time; the work happens on the container's next pre-draw pass, and a
     * null or empty list leaves the container empty.
     */
    public void populateData(List<TBase> mTAlist, Context mContext) {

        this.mContext = mContext;
        // populateText wraps rows using the container's width, which is zero before layout, so
        // building waits until just before the first draw, when layout has run.
        linearTaContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        linearTaContainer.removeAllViews();
                        // Removing itself makes the listener run once per populateData call, and
                        // returning true lets that draw go ahead.
                        linearTaContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        linearTaContainer.removeAllViews();
                        HashMap<String, String> taMap = new HashMap<String, String>();

                        if (mTAlist != null && mTAlist.size() > 0) {
                            String taNames = "";
                            for (TBase taItem : mTAlist) {
                                // Keys are names, so two items with the same name map to the uuid
                                // of the later one.
                                taMap.put(taItem.getName(), taItem.getUuid());
                                // Names are joined with commas, so items "A" and "B" give "A,B",
                                // and populateSelectedTA splits on the same comma.
                                taNames = taNames + (taNames.isEmpty() ? taItem.getName() : "," + taItem.getName());
                            }

                            if (!taNames.isEmpty()) {
                                populateSelectedTA(taNames, taMap);
                            }
                        }

                        return true;
                    }
                });
    }

    /**
     * Creates one styled TextView per comma-separated name, tags each with the uuid looked up by
     * that name in taMap, wires its click handler and hands the array to populateText. Any
     * exception shows a long toast and is printed rather than thrown.
     */
    private void populateSelectedTA(String taNames, HashMap<String, String> taMap) {
        try {
            if (taNames == null || taNames.isEmpty()) {
                return;
            }
            String[] taToDisplay = taNames.split(",");
            if (taToDisplay.length > 0) {
                TextView[] textViews = new TextView[taToDisplay.length];

                for (int i = 0; i < textViews.length; i++) {
                    textViews[i] = new TextView(linearTaContainer.getContext());

                    if (taMap != null && taMap.size() > 0) {
                        // The tag is the uuid, or null when the name has no entry; with a null
                        // tag, a tap from a verified account does nothing.
                        textViews[i].setTag(taMap.get(taToDisplay[i]));
                    }

                    // setTextSize(float) uses scaled pixels, while the padding below is in raw
                    // pixels.
                    textViews[i].setTextSize(10);
                    textViews[i].setText(taToDisplay[i]);
                    textViews[i].setTextColor(linearTaContainer.getResources().getColor(R.color.ta_text));
                    textViews[i].setTypeface(null, Typeface.BOLD);
                    textViews[i].setBackgroundResource(R.drawable.ta_background);
                    textViews[i].setPadding(10, 05, 10, 05);

                    textViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // An unverified account gets a dialog instead of navigation; its
                            // upload choice opens the document upload screen and its cancel choice
                            // does nothing.
                            if (!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {

                                Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                                    @Override
                                    public void onUploadDocumentClick() {
                                        Intent intentObj = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                                        view.getContext().startActivity(intentObj);
                                    }

                                    @Override
                                    public void onCancelButtonClick() {

                                    }
                                });
                                return;
                            }

                            if (view.getTag() != null) {
                                String taName = ((TextView) view).getText().toString();
                                String uuid = view.getTag().toString();

                                // The label text and the uuid tag go with the request so the
                                // response handler can pass them on.
                                getSpecialityActive(uuid, taName);


                            }

                        }
                    });

                }

                populateText(linearTaContainer, textViews, linearTaContainer.getContext());
            }
        } catch (Exception ex) {
            Toast.makeText(linearTaContainer.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Puts the uuid into the :uuid path placeholder and issues a GET, whose outcome
     * ActiveSpecialityListner handles. Without a network object no request is sent, and exceptions
     * are swallowed.
     */
    private void getSpecialityActive(String uuid, String taName) {

        try {

            String url = "https://www.medconnect.example/api/v2/speciality-pages/:uuid/active";
            url = url.replace(":uuid", uuid);

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {

                networkObj.getData(url, null, new ActiveSpecialityListner(uuid, taName));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Holds the uuid and name of one tapped item so the response callbacks know which item to
     * open.
     */
    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

        ActiveSpecialityListner(String taUUID, String taName) {
            super();
            this.taUUID = taUUID;
            this.taName = taName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            // Only a 200 opens the speciality page; other success codes are ignored.
            if (statusCode == HttpStatus.SC_OK) {
                Intent activitySpeciality = new Intent(mContext, SpecialityActivity.class);
                activitySpeciality.putExtra("uuid", taUUID);
                mContext.startActivity(activitySpeciality);

            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {

            // A 404 opens the posts list instead, filtered by the item's uuid and name.
            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                Intent activityPostsIntent = new Intent(mContext, PostsFilterActivity.class);
                activityPostsIntent.putExtra("url", "https://www.medconnect.example/api/v2/posts");
                activityPostsIntent.putExtra("uuid", taUUID);
                activityPostsIntent.putExtra("name", taName);
                mContext.startActivity(activityPostsIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Lays out the tag views in rows, starting a new row when the width is exceeded
    private void populateText(final LinearLayout tagContainer, final View[] childTVs, final Context context) {

        tagContainer.removeAllViewsInLayout();

        tagContainer.invalidate();

        // Called from the pre-draw pass, so this holds the laid-out width in pixels.
        int maxWidth = tagContainer.getWidth();

        int sum = 0;

        LinearLayout currentRow = new LinearLayout(context);
        currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        currentRow.setGravity(Gravity.LEFT);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);

        // Each tag is wrapped in its own cell and measured, and the cell's width is added to the
        // running sum for the current row.
        for (int i = 0; i < childTVs.length; i++) {

            LinearLayout llTag = new LinearLayout(context);
            llTag.setOrientation(LinearLayout.HORIZONTAL);
            llTag.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            llTag.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural,
            // unconstrained size.
            childTVs[i].measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    childTVs[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10-pixel right margin spaces the tags apart and is counted in the cell's
            // measured width.
            params.setMargins(0, 0, 10, 0);
            llTag.addView(childTVs[i], params);

            llTag.measure(0, 0);

            sum += llTag.getMeasuredWidth();

            // Example with a width of 300 and cells 120 wide: sums of 120 and 240 stay in the
            // first row. The third cell makes 360, so the first row is added and the third cell
            // starts a new row with the sum reset to 120. A sum exactly equal to the width also
            // closes the row.
            if (sum >= maxWidth) {
                tagContainer.addView(currentRow);
                currentRow = new LinearLayout(context);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams tagCellParams = new LinearLayout.LayoutParams(llTag.getMeasuredWidth(), llTag.getMeasuredHeight());
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currentRow.getLayoutParams();
                // The 10-pixel top margin separates each new row from the one above; the first row
                // has none.
                lp.setMargins(0, 10, 0, 0);
                currentRow.addView(llTag, tagCellParams);
                sum = llTag.getMeasuredWidth();
            } else {
                currentRow.addView(llTag);
            }

        }
        // The last row is added after the loop whether or not it is full.
        tagContainer.addView(currentRow);
        tagContainer.invalidate();

    }

}
