/*
 * Renders one info-center card in a list: the title, an HTML description, the banner and logo
 * images, and a row of therapeutic-area chips that wrap onto new lines to fit the card width.
 * Click listeners are set once in the constructor and read the infocenter and mContextLocal
 * fields, which populateData replaces on each bind, so a holder must be bound before it can be
 * tapped. The chips are built only after layout, from a pre-draw listener, because wrapping needs
 * the container's measured width. Tapping a chip checks that the account is verified, then asks
 * the server whether that area has an active speciality page and opens either that page or a
 * filtered post list.
 */
package com.vallanex.newinfocenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.infocenter.TinfocenterCard;

import java.util.HashMap;

public class InfocenterCardHolder extends RecyclerView.ViewHolder {

    public CardView cardview;
    private final View view;
    private LinearLayout layoutCard;
    private ImageView imageViewBanner;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private final ImageView imageViewInfocenterLogo;
    /**
     * Set by populateData. The card click listener dereferences it, so it must be non-null before
     * any click.
     */
    private TinfocenterCard infocenter = null;
    private LinearLayout layoutTA;
    private ProgressBar progressBar;
    /**
     * The context stored at bind time. The speciality response callbacks use it to start
     * activities after the network reply.
     */
    private Context mContextLocal;


    public InfocenterCardHolder(View itemView) {
        super(itemView);
        view = itemView;

        cardview = itemView.findViewById(R.id.cardView_user);
        layoutCard = itemView.findViewById(R.id.layout_card);
        imageViewBanner = itemView.findViewById(R.id.imageView_banner);
        textViewTitle = itemView.findViewById(R.id.textView_title);
        textViewDescription = itemView.findViewById(R.id.textView_description);
        imageViewInfocenterLogo = itemView.findViewById(R.id.imageView_infocenter_logo);
        TextView readMore = itemView.findViewById(R.id.textView_read_more);
        // "Read more" forwards to the card's click, so both open the same detail screen.
        readMore.setOnClickListener(v -> layoutCard.performClick());
        layoutTA = itemView.findViewById(R.id.layout_ta_list);
        progressBar = itemView.findViewById(R.id.progress_bar_infocenter);

        view.setOnClickListener(v -> Log.d("MedPortal", "card clicked"));

        // Opens InfocenterDetailActivity with the card's URL uuid and name, then sends a
        // navigation event labelled with the user name and the card name.
        layoutCard.setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), InfocenterDetailActivity.class);
            i.putExtra("uuid", infocenter.getUrlUuid());
            i.putExtra("title", infocenter.getName());
            v.getContext().startActivity(i);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Infocenter card Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + infocenter.getName())
                    .build());

        });

    }

    public void populateData(TinfocenterCard infocenter, Context context) {
        this.infocenter = infocenter;
        this.mContextLocal = context;

        // A null or empty name hides the title rather than showing blank text.
        if (infocenter.getName() != null && !infocenter.getName().isEmpty()) {
            textViewTitle.setText(infocenter.getName());
        } else {
            textViewTitle.setVisibility(View.GONE);
        }

        if (infocenter.getDescription() != null && !infocenter.getDescription().isEmpty()) {

            textViewDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml("<p>" + infocenter.getDescription() + "</p>")));
        } else {
            textViewDescription.setVisibility(View.GONE);
        }

        if (infocenter.getTherapeutics() != null && !infocenter.getTherapeutics().isEmpty()) {
            layoutTA.setVisibility(View.VISIBLE);
            // The listener runs once, on the next draw after layout, when layoutTA has a real
            // width. It clears the old chips, builds the collapsed chip list and removes itself.
            // It returns true so that the frame still draws.
            layoutTA.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            layoutTA.removeAllViews();
                            populateTA(infocenter, false);
                            layoutTA.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        } else {
            layoutTA.setVisibility(View.GONE);
        }

        // getMobileBannerUrl and getLogoUrl must not return null, since isEmpty is called on them
        // directly. The loads go through the queue instance tagged infocenter_tag, so a caller can
        // pause or cancel all card image requests by that tag. The banner shows a placeholder
        // until its image arrives.
        if (!infocenter.getMobileBannerUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicassoQueue().load(infocenter.getMobileBannerUrl()).tag("infocenter_tag").placeholder(R.drawable.featured_attachment_place_holder).into(imageViewBanner);
            }
        }

        if (!infocenter.getLogoUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicassoQueue().load(infocenter.getLogoUrl()).tag("infocenter_tag").into(imageViewInfocenterLogo);
            }
        } else {
            imageViewInfocenterLogo.setVisibility(View.GONE);
        }

    }


    /**
     * Turns the therapeutic areas into one comma-joined label string plus a name-to-uuid map, then
     * passes both to populateSelectedTA. Collapsed mode keeps the first two names and appends a "+
     * N more" entry. For areas A, B, C and D it builds "A,B,+ 2 more" and maps only A and B,
     * because the loop breaks before the third put. With showAllTA true, every name is joined and
     * mapped.
     */
    private void populateTA(TinfocenterCard infocenterCard, boolean showAllTA) {
        StringBuilder builderTA = new StringBuilder();
        HashMap<String, String> hashMapTA = new HashMap<>();

        if (infocenterCard.getTherapeutics() != null) {

            int taSize = 0;

            for (TBase t : infocenterCard.getTherapeutics()) {
                if (!showAllTA) {
                    taSize++;
                    if (taSize <= 2) {
                        builderTA.append((builderTA.length() == 0 ? t.getName() : "," + t.getName()));
                    } else {
                        builderTA.append(",+ " + (infocenterCard.getTherapeutics().size() - 2) + " more");
                        break;
                    }
                } else {
                    taSize++;
                    builderTA.append((builderTA.length() == 0 ? t.getName() : "," + t.getName()));

                }
                hashMapTA.put(t.getName(), t.getUuid());
            }
        }
        if (builderTA.length() > 0) {
            populateSelectedTA(builderTA.toString(), hashMapTA, infocenterCard);
        }
    }

    /**
     * Splits the label string back into entries and makes one styled chip for each. A chip's tag
     * is the uuid looked up by its text, so real area chips carry a uuid while the "+ N more" chip
     * gets a null tag; the click handler relies on that difference. Any exception is caught and
     * shown as a toast.
     */
    private void populateSelectedTA(String therapeuticsNames, HashMap<String, String> taUuidByName, TinfocenterCard infocenterCard) {
        try {
            if (therapeuticsNames != null && !therapeuticsNames.isEmpty()) {
                String[] taList = therapeuticsNames.split(",");

                if (taList != null & taList.length > 0) {
                    TextView[] txtViewTa = new TextView[taList.length];
                    int i;
                    for (i = 0; i < txtViewTa.length; i++) {
                        txtViewTa[i] = new TextView(view.getContext());

                        if (taUuidByName != null && taUuidByName.size() > 0) {
                            txtViewTa[i].setTag(taUuidByName.get(taList[i]));
                        }
                        txtViewTa[i].setTextSize((float) 10.0);
                        txtViewTa[i].setText(taList[i]);
                        txtViewTa[i].setTextColor(layoutTA.getResources().getColor(R.color.ta_text));
                        txtViewTa[i].setTypeface(null, Typeface.BOLD);
                        txtViewTa[i].setBackgroundResource(R.drawable.ta_background);
                        // setTextSize(float) uses scaled pixels, while the padding values are raw
                        // pixels.
                        txtViewTa[i].setPadding(10, 5, 10, 5);


                        // Add ta click listener
                        txtViewTa[i].setOnClickListener(view -> {

                            // Unverified accounts get the verification dialog, whose upload button
                            // opens UserVerficationDocumentUpload. The handler then returns early,
                            // so no navigation or analytics event follows.
                            if (!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {

                                Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                                    @Override
                                    public void onUploadDocumentClick() {
                                        Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                                        view.getContext().startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelButtonClick() {
                                    }
                                });

                                return;
                            }

                            // A tagged chip is a real area, and its uuid and name go to
                            // getSpecialityActive. An untagged chip whose text contains " more"
                            // runs populateTA in full mode, which adds chips for every area to
                            // layoutTA through populateText.
                            if (view.getTag() != null) {
                                String taName = ((TextView) view).getText().toString();
                                String taUUID = view.getTag().toString();
                                getSpecialityActive(taUUID, taName);
                            } else {
                                if (((TextView) view).getText().toString().contains(" more")) {
                                    populateTA(infocenterCard, true);

                                }
                            }

                            // The event is sent for every tap by a verified user, tagged or not.
                            // It is labelled with the user name, or with "Post Card" when the name
                            // is empty.
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Post Card TA Clicked")
                                    .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card"))
                                    .build());

                        });
                    }
                    populateText(layoutTA, txtViewTa, view.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Lays the chips out left to right in horizontal rows and starts a new row once the running
     * width reaches the container width. Each chip is measured unconstrained, since measure(0, 0)
     * passes an UNSPECIFIED spec, and is wrapped with a 10-pixel right margin. With llWidth 300
     * and chip widths 120, 120 and 100, the sum goes 120, 240 and then 340. So the first row holds
     * two chips, the third chip opens a second row 10 pixels lower, and the sum restarts at that
     * wrapper's width of 110.
     */
    private void populateText(LinearLayout ll, View[] views, Context ctx) {
        // getWidth is zero before layout, which is why the first call comes from the pre-draw
        // listener.
        int llWidth = ll.getWidth();
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setLayoutParams(rowParams);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        int width = 0;

        for (View v : views) {
            LinearLayout chipWrapper = new LinearLayout(ctx);
            chipWrapper.setOrientation(LinearLayout.HORIZONTAL);
            chipWrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            chipWrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            v.measure(0, 0);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(v.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, 0, 10, 0);
            chipWrapper.addView(v, lparams);
            chipWrapper.measure(0, 0);
            width = width + v.getMeasuredWidth();
            // Change line when a row is filled
            if (width >= llWidth) {
                ll.addView(linearLayout);
                // Prepare another row
                linearLayout = new LinearLayout(ctx);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.LEFT);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(chipWrapper.getMeasuredWidth(), chipWrapper.getMeasuredHeight());
                ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).setMargins(0, 10, 0, 0);

                // Then add `view` and record the new length
                linearLayout.addView(chipWrapper, llp);
                width = chipWrapper.getMeasuredWidth();

            } else {
                linearLayout.addView(chipWrapper);
            }
        }
        ll.addView(linearLayout);
        ll.invalidate();
    }

    /**
     * Asks the server whether the speciality page for taUUID is active, and
     * ActiveSpecialityListner decides where to navigate. No request is made when Networking is
     * null, and exceptions are dropped silently.
     */
    private void getSpecialityActive(String taUUID, String taName) {
        try {
            String url = "https://www.medportal.example/api/v2/speciality-pages/:uuid/active".replace(":uuid", taUUID);
            Networking net = VallaNex.getNetworkObj();

            if (net != null)
                net.getData(url, null, new ActiveSpecialityListner(taUUID, taName));

        } catch (Exception e) {

        }
    }

    private void callSpecialityPage(String taUuid) {
        Intent intent = new Intent(mContextLocal, SpecialityActivity.class);
        intent.putExtra("uuid", taUuid);
        mContextLocal.startActivity(intent);
    }

    /**
     * Keeps the tapped area's uuid and name for the response. A 200 reply opens
     * SpecialityActivity, a 404 opens PostsFilterActivity filtered by that area, and any other
     * failure shows the communication-error toast. A success with any other status code does
     * nothing.
     */
    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

        ActiveSpecialityListner(String taUUID, String taName) {
            this.taUUID = taUUID;
            this.taName = taName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (statusCode == 200) {
                callSpecialityPage(this.taUUID);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            if (statusCode == 404) {
                Intent myIntent = new Intent(mContextLocal, PostsFilterActivity.class);
                myIntent.putExtra("url", "https://www.medportal.example/api/v2/posts");
                myIntent.putExtra("uuid", this.taUUID);
                myIntent.putExtra("name", this.taName);
                mContextLocal.startActivity(myIntent);
            } else {
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        }

    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
