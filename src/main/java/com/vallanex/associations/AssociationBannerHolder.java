/*
 * Binds one association's banner, logo and name to a list card and lets the user share a link to
 * its page. populateData stores the details, type and Activity in fields and shows placeholder
 * images. It then asks Picasso to load the remote banner and logo, falling back to bundled
 * drawables when a URL is missing or a load fails. Each share button posts a token request naming
 * its channel and logs an analytics event. ShareLinkResponseListener reads the returned url and
 * passes it to shareContent, which picks a Utility share helper by channel. The button handlers
 * and shareContent read the stored fields, so populateData must run before a share button is
 * tapped.
 */
package com.vallanex.associations;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TAssociationDetails;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationBannerHolder extends RecyclerView.ViewHolder {
    Activity activity;
    private TAssociationDetails associationDetails;

    private LinearLayout layoutCard;
    private ImageView imageViewBanner, imageViewLogo;
    private TextView textViewTitle;
    /**
     * Compared case-insensitively with "organization" to choose the fallback logo; any other value
     * gets the institute logo.
     */
    private String associationsType;
    private Button buttonWhatsAppShare, buttonEmailShare;

    public AssociationBannerHolder(View itemView) {

        super(itemView);

        layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);

        imageViewBanner = (ImageView) itemView.findViewById(R.id.imageView_banner);
        imageViewLogo = (ImageView) itemView.findViewById(R.id.imageView_logo);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        buttonWhatsAppShare = (Button) itemView.findViewById(R.id.btn_whatsapp_share);
        buttonEmailShare = (Button) itemView.findViewById(R.id.btn_email_share);

        // The analytics event is sent right after getShareLink returns, whether or not a request
        // went out.
        buttonWhatsAppShare.setOnClickListener(view -> {

            getShareLink("whatsapp");

            // The event label joins the user name and the association name with " - ".
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").
                    setAction("Association whatsapp share").
                    setLabel(VallaNex.getUserName() + " - " + associationDetails.getName()).
                    build());
        });

        buttonEmailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShareLink("email");

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").
                        setAction("Association Email share").
                        setLabel(VallaNex.getUserName() + " - " + associationDetails.getName()).
                        build());
            }
        });

    }

    public void populateData(TAssociationDetails associationDetails,
                             String associationsType,
                             Activity activity) {
        this.associationDetails = associationDetails;
        this.associationsType = associationsType;
        this.activity = activity;

        // Set before any remote load, so a reused holder does not keep showing the previous card's
        // banner while the new one loads.
        imageViewBanner.setImageResource(R.drawable.banner_institute_organisation);

        if (associationDetails.getMobileBannerUrl() != null && !associationDetails.getMobileBannerUrl().isEmpty()) {

            // Without a Picasso instance the placeholder banner stays.
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(associationDetails.getMobileBannerUrl()).into(imageViewBanner, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageViewBanner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load shows the same fallback banner used when no URL is given.
                        imageViewBanner.setVisibility(View.VISIBLE);
                        imageViewBanner.setImageResource(R.drawable.association_banner);
                    }
                });
            }


        } else {
            imageViewBanner.setVisibility(View.VISIBLE);
            imageViewBanner.setImageResource(R.drawable.association_banner);
        }


        // Follows the same pattern as the banner, except that the fallback image depends on
        // associationsType.
        if (associationDetails.getMobileLogoUrl() != null && !associationDetails.getMobileLogoUrl().isEmpty()) {


            if (VallaNex.getPicasso() != null) {

                VallaNex.getPicasso().load(associationDetails.getMobileLogoUrl()).into(imageViewLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageViewLogo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        imageViewLogo.setVisibility(View.VISIBLE);

                        if (associationsType.equalsIgnoreCase("organization")) {
                            imageViewLogo.setImageResource(R.drawable.association_organisation);
                        } else {
                            imageViewLogo.setImageResource(R.drawable.associaton_institute);
                        }
                    }
                });
            }

        } else {
            imageViewLogo.setVisibility(View.VISIBLE);
            if (associationsType.equalsIgnoreCase("organization")) {
                imageViewLogo.setImageResource(R.drawable.association_organisation);
            } else {
                imageViewLogo.setImageResource(R.drawable.associaton_institute);
            }
        }

        textViewTitle.setText(associationDetails.getName());
    }

    /**
     * Builds a JSON body with tokenType "Page", the association uuid and the channel name, and
     * posts it as application/json. Nothing is sent when there is no network object, and
     * exceptions are printed rather than thrown.
     */
    private void getShareLink(String shareMedia) {
        try {
            JSONObject token = new JSONObject();
            token.put("tokenType", "Page");
            token.put("tokenTypeUuid", associationDetails.getUuid());
            token.put("channel", shareMedia);

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(layoutCard.getContext(), "https://www.medconnect.example/api/v2/tokens",
                        new StringEntity(token.toString()), "application/json", new ShareLinkResponseListener(shareMedia));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the channel of its request, so the link is shared through the same channel that was
     * tapped.
     */
    class ShareLinkResponseListener extends OnGetResponse {
        String shareMedia;

        ShareLinkResponseListener(String shareMedia) {
            this.shareMedia = shareMedia;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            // A null body ends here without any message.
            if (response != null) {
                try {
                    JSONObject tokenResponse = new JSONObject(new String(response));
                    // A response without a url field yields an empty string, which is still passed
                    // on to be shared.
                    String url = tokenResponse.optString("url", "");
                    shareContent(shareMedia, url);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            Toast.makeText(layoutCard.getContext(), layoutCard.getContext().getString(R.string.share_error), Toast.LENGTH_LONG).show();
        }
    }

    private void shareContent(String shareType, String url) {
        // The string resources' format placeholders take the association name for the title and
        // the share url for the description.
        String emailTitle = String.format(this.activity.getString(R.string.email_associtation_share_title), associationDetails.getName());
        String emailDescription = String.format(this.activity.getString(R.string.email_associations_share_description), url);

        // The buttons here pass only "whatsapp" and "email", and an unknown channel shares
        // nothing. The whatsapp channel gets the bare url, while sms and email get the formatted
        // description and title.
        switch (shareType) {
            case "sms":
                Utility.shareViaSMS(this.activity, emailDescription, emailTitle);
                break;
            case "whatsapp":
                Utility.shareViaWhatsapp(activity, url, null);
                break;
            case "email":
                Utility.shareViaEmail(activity, emailDescription, emailTitle);
                break;
            case "na":
                Utility.launchShareChooser(this.activity, url, emailTitle);
            default:
                break;

        }
    }
}
