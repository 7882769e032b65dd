/*
 * Binds one special-content item of an infocenter into a recycled row and handles what the user
 * does with it. populateData finds the row's views, fills the title, the HTML body, the
 * call-to-action button and the image from the SpecialContent, and wires every listener. The
 * call-to-action either downloads a document link, asking for storage permission first on API 23
 * and up, or requests the link through the shared Networking object, with
 * PostMessageResponseListener restoring the button afterwards. When the item has add-ons, a
 * booklet form lets the user choose soft or hard copy, and the send button posts a JSON contact
 * request whose reply PostMessageListener reports. setmInfocenterDetail has to be called before
 * the send button is pressed, because submitAddonData reads the infocenter's url id from it.
 */
package com.vallanex.newinfocenter;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.FileDownLoadasync;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.infocenter.TInfocenterDetail;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds the views of one row and is itself the click listener for the three clear buttons and the
 * send button of the booklet form.
 */
public class InfocenterSpecialContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View view;
    /**
     * Package-private so PostMessageResponseListener can re-enable it and restore its text.
     */
    AppCompatButton buttonCustomCta;
    private RadioGroup rgBookletOptions;
    private AutoCompleteTextView addonContactNumber, addonPostalAddress, addonEmailAddress;
    /**
     * Text the call-to-action button had at the end of binding; the response listener puts it back
     * after sendCTAClicked has replaced it with the "please wait" label.
     */
    private String perviousButtonTitle = "";
    /**
     * Rebuilt on every populateData call; submitAddonData shows it, and PostMessageListener or the
     * error paths hide it.
     */
    public ProgressDialog progressDialog;
    /**
     * Supplies the urlUuid that submitAddonData puts into the contact endpoint.
     */
    private TInfocenterDetail mInfocenterDetail;

    public InfocenterSpecialContentHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public void setmInfocenterDetail(TInfocenterDetail mInfocenterDetail) {
        this.mInfocenterDetail = mInfocenterDetail;
    }

    /**
     * Rows are recycled, so each part is set both ways (shown and filled, or hidden) to clear what
     * an earlier item left behind. widgetIdPrefix and position only build the fallback analytics
     * id, for example prefix "w" and position 3 give "w-3" when the item's own id is blank.
     */
    public void populateData(SpecialContent specialContent, String infocenterUrlUuid, String widgetIdPrefix, int position) {

        final TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        final WebView webViewContent = (WebView) view.findViewById(R.id.webView_content);
        buttonCustomCta = (AppCompatButton) view.findViewById(R.id.button_custom_cta);
        final ImageView imageViewCustom = (ImageView) view.findViewById(R.id.imageview_custom_image);
        final LinearLayout customWidgetAddonForBooklet = (LinearLayout) view.findViewById(R.id.customWidgetAddonForBooklet);

        rgBookletOptions = (RadioGroup) view.findViewById(R.id.rgBookletOptions);
        addonContactNumber = (AutoCompleteTextView) view.findViewById(R.id.addonContactNumber);
        // The three delete buttons and btnSend all route to onClick below, which tells them apart
        // by id.
        view.findViewById(R.id.phoneNumberDelete).setOnClickListener(this);

        addonPostalAddress = (AutoCompleteTextView) view.findViewById(R.id.addonPostalAddress);
        view.findViewById(R.id.postalAddressDelete).setOnClickListener(this);

        addonEmailAddress = (AutoCompleteTextView) view.findViewById(R.id.addonEmailAddress);
        view.findViewById(R.id.emailDelete).setOnClickListener(this);

        view.findViewById(R.id.btnSend).setOnClickListener(this);

        progressDialog = new ProgressDialog(view.getContext(), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(view.getContext().getString(R.string.please_wait));

        // A click does nothing when specialContent is null or its link is null or empty.
        buttonCustomCta.setOnClickListener(v -> {
            if (specialContent != null && specialContent.getCtaLink() != null && !specialContent.getCtaLink().isEmpty()) {
                if (Utility.isDocumentLink(specialContent.getCtaLink())) {
                    // From API 23 storage access is a runtime permission, so the download starts
                    // only once it is granted; a denial is ignored, with no download and no
                    // message. Older versions grant it at install and download at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionListener permission = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                new FileDownLoadasync(buttonCustomCta.getContext(), specialContent.getCtaLink()).execute("Document");
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        };


                        // The listener above is called with the result of this check.
                        TedPermission.with(buttonCustomCta.getContext())
                                .setPermissionListener(permission)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .check();
                    } else {
                        new FileDownLoadasync(buttonCustomCta.getContext(), specialContent.getCtaLink()).execute("Document");
                    }
                    // Sent as soon as the download or permission check has been started, whatever
                    // its outcome.
                    String currentWidgetId = StringUtils.isNotBlank(specialContent.getId()) ? specialContent.getId() : widgetIdPrefix + "-" + position;
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Infocenter: " + infocenterUrlUuid + ", Custom WidgetId: " + currentWidgetId + ", Infocenter Custom Widget Pdf Link Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                } else {
                    String currentWidgetId = StringUtils.isNotBlank(specialContent.getId()) ? specialContent.getId() : widgetIdPrefix + "-" + position;
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Infocenter: " + infocenterUrlUuid + ", Custom WidgetId: " + currentWidgetId + ", Infocenter Custom Widget Button Clicked To Send Email")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    // A link that is not a document is requested directly rather than downloaded.
                    sendCTAClicked(specialContent.getCtaLink());
                }
            }

        });

        if (specialContent != null && specialContent.getTitle() != null && !specialContent.getTitle().isEmpty()) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(specialContent.getTitle());
        } else {
            // The title is hidden when there is none and shown again when a later item has one.
            textViewTitle.setVisibility(View.GONE);
        }

        // JavaScript is enabled so scripts inside the supplied HTML content can run.
        webViewContent.getSettings().setJavaScriptEnabled(true);

        final WebSettings webSettings = webViewContent.getSettings();
        webSettings.setDefaultFontSize(14);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (specialContent != null && specialContent.getContent() != null && !specialContent.getContent().isEmpty()) {
            // The content is wrapped in a div with a line height of 1.4 and loaded as UTF-8 HTML
            // with null base and history URLs.
            String htmlData = "<div style=\"line-height: 1.4\">" + specialContent.getContent() + "</div>";
            webViewContent.setVisibility(View.VISIBLE);
            webViewContent.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } else {
            webViewContent.setVisibility(View.GONE);
        }

        if (specialContent != null && specialContent.getCtaContent() != null && !specialContent.getCtaContent().isEmpty()) {
            buttonCustomCta.setVisibility(View.VISIBLE);
            buttonCustomCta.setText(specialContent.getCtaContent());
        } else {
            buttonCustomCta.setVisibility(View.GONE);
        }
        // Read after the text has been set; when the item has no CTA content the button is hidden
        // and keeps its earlier text, which is what gets stored.
        perviousButtonTitle = buttonCustomCta.getText().toString();
        if (specialContent != null && specialContent.getImageUrl() != null && !specialContent.getImageUrl().isEmpty()) {
            imageViewCustom.setVisibility(View.VISIBLE);
            // The image is only requested when a Picasso instance exists; both load callbacks are
            // empty, so a failed load just leaves the placeholder.
            if (VallaNex.getPicasso() != null)
                VallaNex.getPicasso().load(specialContent.getImageUrl()).placeholder(R.drawable.article_placeholder).into(imageViewCustom, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        } else {
            imageViewCustom.setVisibility(View.GONE);
        }
        // getAddOns is a primitive boolean here; with a null specialContent the add-on container
        // keeps whatever visibility it had.
        if (specialContent != null) {
            if (!specialContent.getAddOns()) {
                customWidgetAddonForBooklet.setVisibility(View.GONE);
            } else {
                customWidgetAddonForBooklet.setVisibility(View.VISIBLE);
                // Each choice shows the send button and one input container while hiding the
                // other, then scrolls so the revealed inputs come into view; any other checked id
                // changes no visibility but still scrolls.
                rgBookletOptions.setOnCheckedChangeListener((radioGroup, i) -> {
                    if (i == R.id.rbSoftCopy) {
                        view.findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.llSoftCopyInputsContainer).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.llHardCopyInputsContainer).setVisibility(View.GONE);
                    } else if (i == R.id.rbHardCopy) {
                        view.findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.llHardCopyInputsContainer).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.llSoftCopyInputsContainer).setVisibility(View.GONE);
                    }
                    scroll((ViewGroup) view);

                });
            }
        }
    }

    // Walks up the view hierarchy to the enclosing NestedScrollView and scrolls it down
    private void scroll(ViewGroup parentView) {
        // Recurses up through ViewGroup parents until one sits in a NestedScrollView; if a parent
        // that is not a ViewGroup is reached first, nothing is scrolled.
        if (parentView.getParent() instanceof NestedScrollView) {

            final NestedScrollView scroll = (NestedScrollView) parentView.getParent();
            // After a 600 ms delay, giving the newly shown inputs time to lay out, scrolls 700
            // pixels down.
            new Handler().postDelayed(() -> scroll.smoothScrollBy(0, 700), 600);
        } else if (parentView.getParent() instanceof ViewGroup) {
            scroll((ViewGroup) parentView.getParent());
        }

    }

    /**
     * Reply handler for sendCTAClicked: both outcomes re-enable the button, restore its stored
     * title and hide the progress bar, and only the toast differs.
     */
    class PostMessageResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            buttonCustomCta.setEnabled(true);
            buttonCustomCta.setText(perviousButtonTitle);
            view.findViewById(R.id.progressbar_sending).setVisibility(View.GONE);
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.request_send_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            buttonCustomCta.setEnabled(true);
            buttonCustomCta.setText(perviousButtonTitle);
            view.findViewById(R.id.progressbar_sending).setVisibility(View.GONE);
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress bar and disables the button so it cannot be pressed again while the
     * request is in flight; the link is fetched as a GET with no parameters.
     */
    private void sendCTAClicked(String requestUrl) {
        try {
            view.findViewById(R.id.progressbar_sending).setVisibility(View.VISIBLE);
            buttonCustomCta.setText(R.string.please_wait);
            buttonCustomCta.setEnabled(false);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.getData(requestUrl, null, new PostMessageResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                submitAddonData();
                break;
            case R.id.phoneNumberDelete:
                addonContactNumber.setText("");
                break;
            case R.id.postalAddressDelete:
                addonPostalAddress.setText("");
                break;
            case R.id.emailDelete:
                addonEmailAddress.setText("");
                break;
        }

    }

    private void submitAddonData() {
        try {
            progressDialog.show();
            JSONObject json = new JSONObject();
            json.put("name", VallaNex.getLocalUser().getAuthorName());
            json.put("phone", addonContactNumber.getText().toString());
            String message = rgBookletOptions.getCheckedRadioButtonId() == R.id.rbHardCopy ? "I want Hard Copy at - " + addonPostalAddress.getText().toString() : "I want Soft Copy";
            json.put("message", message);
            if (addonEmailAddress.getText().toString().isEmpty()) {
                json.put("email", VallaNex.getLocalUser().getEmail());
            } else {
                json.put("email", addonEmailAddress.getText().toString());
            }

            StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
            // Fills the ":urlUuid" placeholder with the current infocenter's id; with no
            // infocenter detail set, the exception is caught below and the dialog is hidden.
            String requestUrl = "https://www.medinfohub.example/api/v2/infocenters/:urlUuid/contact".replace(":urlUuid", mInfocenterDetail.getUrlUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            // On this path the dialog stays up until PostMessageListener hides it.
            if (networkObj != null)
                networkObj.postDataJson(view.getContext(), requestUrl, stringEntity, "application/json", new PostMessageListener());
            else
                progressDialog.hide();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.hide();
        }
    }

    /**
     * Reply handler for the add-on form: both outcomes hide the dialog and differ only in the
     * toast message.
     */
    class PostMessageListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressDialog.hide();
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.infocenter_post_message_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.hide();
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.infocenter_post_message_error), Toast.LENGTH_LONG).show();
        }
    }


}
