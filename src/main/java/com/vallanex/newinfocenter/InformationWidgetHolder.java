/*
 * Binds one information widget to a card: populateData shows or hides the title, text, image and
 * two buttons, and when the widget has a form it inflates one input per form field. Tapping the
 * image goes through startDownLoad, which checks the storage permission before downloading, and
 * the first button opens the widget link in CommonWebActivity. A form submit calls
 * submitInformationform, which posts the non-empty inputs as JSON, and RequestListener shows a
 * toast with successMessage or a generic error. fieldList, editTexts, successMessage and
 * infocenterUUID are shared between populateData and the click handlers, and infocenterUUID is
 * read only when a click happens.
 */
package com.vallanex.newinfocenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.vallanex.common.FileDownLoadasync;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.PersonalDetailHolder;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.infocenter.TInformationWidget;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class InformationWidgetHolder {
    private final View view;
    /**
     * Form field names in display order. An input's view id is its index here, so submit uses that
     * id to find the JSON key.
     */
    private String[] fieldList;
    /**
     * Read at click time, both into the request URL and into every analytics action, so it must be
     * set before the user interacts with the card.
     */
    String infocenterUUID="";
    public String postUUID = "";
    /**
     * Comes from the form when there is one, otherwise "Success". RequestListener reads it when
     * the response arrives.
     */
    private String successMessage="";
    /**
     * One input per form field, in the same order as fieldList. Submit walks this list rather than
     * the layout.
     */
    private ArrayList<EditText> editTexts=new ArrayList<>();
    private Activity activity;


    /**
     * The activity is used to inflate form rows, to check and request permissions, to run
     * downloads and to show toasts.
     */
    InformationWidgetHolder(View itemView, Activity activity) {
        view = itemView;
        this.activity = activity;
    }

    /**
     * Hides each title, text, image and button whose value is null or empty. key stands in for the
     * widget id in analytics events when informationWidget.getId() is blank.
     */
    public void populateData(TInformationWidget informationWidget, String key) {
        TextView textViewWidgetTitle=(TextView) view.findViewById(R.id.textView_widget_title);
        ImageView imageViewWidget = (ImageView) view.findViewById(R.id.imageView);
        TextView textViewWidgetText=(TextView) view.findViewById(R.id.textView_widget_text);
        AppCompatButton downloadBtn = (AppCompatButton) view.findViewById(R.id.downloadBtn);
        AppCompatButton formBtn =(AppCompatButton) view.findViewById(R.id.formBtn);
        LinearLayout formLayout =(LinearLayout) view.findViewById(R.id.formLayout);
        LinearLayout formItemLayout =(LinearLayout) view.findViewById(R.id.formItemLayout);
        AppCompatButton submitBtn =(AppCompatButton) view.findViewById(R.id.submitBtn);
        AppCompatButton closeFormBtn =(AppCompatButton) view.findViewById(R.id.closeButton);

        if (informationWidget!=null && informationWidget.getTitle()!=null && !informationWidget.getTitle().equals(""))
            textViewWidgetTitle.setText(informationWidget.getTitle());
        else textViewWidgetTitle.setVisibility(View.GONE);

        if (informationWidget!=null && informationWidget.getTextContent()!=null && !informationWidget.getTextContent().equals(""))
            textViewWidgetText.setText(informationWidget.getTextContent());
        else textViewWidgetText.setVisibility(View.GONE);

        // When the URL is present but no Picasso instance exists, nothing is loaded and the view
        // stays visible.
        if (informationWidget != null && informationWidget.getImageUrl() != null && !informationWidget.getImageUrl().equals("")) {
            if (VallaNex.getPicasso() != null)
                VallaNex.getPicasso().load(informationWidget.getImageUrl()).into(imageViewWidget);
        }else imageViewWidget.setVisibility(View.GONE);

        // The file name is the last path segment of the image URL, so ".../files/report.pdf"
        // downloads as "report.pdf".
        imageViewWidget.setOnClickListener(view1 -> {
            String downloadLink = informationWidget.getImageUrl();
            String[] pathSegments = downloadLink.split("/");
            String fileName = pathSegments[pathSegments.length - 1];
            startDownLoad(downloadLink, fileName);
        });

        // The first button needs both a label and a link, because its click opens that link.
        if (informationWidget!=null && informationWidget.getButtonLabel()!=null&&!informationWidget.getButtonLabel().equals("")
                && informationWidget.getButtonLink()!=null && !informationWidget.getButtonLink().equals(""))
            downloadBtn.setText(informationWidget.getButtonLabel());
        else downloadBtn.setVisibility(View.GONE);

        if (informationWidget!=null && informationWidget.getButton2Label()!=null&&!informationWidget.getButton2Label().equals(""))
            formBtn.setText(informationWidget.getButton2Label());
        else formBtn.setVisibility(View.GONE);


        // The web screen gets the button link and the widget title. The analytics action uses the
        // widget id, or key when the id is blank.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                intent.putExtra("url",informationWidget.getButtonLink());
                intent.putExtra("title",informationWidget.getTitle());
                view.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Infocenter: "+infocenterUUID+", Custom WidgetId: "+(StringUtils.isNotBlank(informationWidget.getId()) ?informationWidget.getId():key)+", button1 Clicked")
                        .setLabel(com.vallanex.mobileapp.VallaNex.getUserName())
                        .build());
            }
        });


        // Inputs are added to formItemLayout and shown only once the second button opens
        // formLayout.
        if (informationWidget != null && informationWidget.getForm() != null) {
            fieldList = informationWidget.getForm().getFields();
            if (fieldList.length > 0) {
                for (int i = 0; i < fieldList.length; i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View itemView= LayoutInflater.from(activity).inflate(R.layout.card_infocenter_form_item, null);
                    EditText editText = itemView.findViewById(R.id.editText_name);
                    // The field name with its first letter capitalised and a trailing space, so
                    // "email" becomes the hint "Email ".
                    final String hintText = fieldList[i].substring(0, 1).toUpperCase() + fieldList[i].substring(1) + " ";
                    // Only a field named exactly "phone" gets the phone keypad. All other fields
                    // use plain text input.
                    if(fieldList[i].equals("phone")){
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    }else {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    editText.setHint(hintText);
                    // The id is the index into fieldList, used as the JSON key on submit
                    editText.setId(i);
                    editTexts.add(editText);
                    formItemLayout.addView(itemView, layoutParams);
                }
            }
            submitBtn.setText(informationWidget.getForm().getSubmitButtonText());
            successMessage=informationWidget.getForm().getSuccessMessage();
            // The form button and the form swap places, and closeFormBtn swaps them back.
            formBtn.setOnClickListener(view12 -> {
                formBtn.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Infocenter: "+infocenterUUID+", Custom WidgetId: "+(StringUtils.isNotBlank(informationWidget.getId()) ?informationWidget.getId():key)+", button2 Clicked")
                        .setLabel(com.vallanex.mobileapp.VallaNex.getUserName())
                        .build());
            });

            // With no fields, a submit click sends nothing and logs no event.
            submitBtn.setOnClickListener(view1 -> {
                if (fieldList.length > 0) {
                    submitInformationform();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Infocenter: "+infocenterUUID+", Custom WidgetId: "+(StringUtils.isNotBlank(informationWidget.getId()) ?informationWidget.getId():key)+", form Submitted")
                            .setLabel(com.vallanex.mobileapp.VallaNex.getUserName())
                            .build());
                }
            });
        }else{
            // Without a form there are no inputs to submit, so only a default success text is
            // stored.
            successMessage="Success";
        }

        closeFormBtn.setOnClickListener(view13 -> {
            formBtn.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Infocenter: "+infocenterUUID+", Custom WidgetId: "+(StringUtils.isNotBlank(informationWidget.getId()) ?informationWidget.getId():key)+", form Closed")
                    .setLabel(com.vallanex.mobileapp.VallaNex.getUserName())
                    .build());
        });
    }

    /**
     * From API 23 (M) writing to external storage needs a runtime permission. If it is not yet
     * granted, this call only requests it, under PersonalDetailHolder's request code, and starts
     * no download. Any exception is printed and dropped.
     */
    void startDownLoad(String downLoadLink, String fileName){
        try {
            if (Build.VERSION.SDK_INT ==  Build.VERSION_CODES.M || Build.VERSION.SDK_INT >  Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new FileDownLoadasync(activity, downLoadLink).execute(fileName);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PersonalDetailHolder.WRITE_PERMISSION_CODE);
                }
            }else new FileDownLoadasync(activity, downLoadLink).execute(fileName);
        }catch (Exception exception){ exception.printStackTrace();}
    }

    /**
     * Replaces ":uuid" in the URL with infocenterUUID and keys each non-empty input by its field
     * name. For example, fields {"name","phone"} with only phone filled as "555" send
     * {"phone":"555"}. When there is no network object nothing is sent and no toast appears. JSON
     * and encoding exceptions are printed and dropped.
     */
    private void submitInformationform(){
        try {
            String requestUrl = "https://www.infohub.example/api/v2/infocenters/:uuid/information"
                    .replace(":uuid", infocenterUUID);
            JSONObject paramsObject = new JSONObject();
            for (EditText editText:editTexts) {
                if (editText.getText().toString().length()>0)
                    paramsObject.put(fieldList[editText.getId()], editText.getText().toString());
            }
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataJson(view.getContext(), requestUrl, new StringEntity(paramsObject.toString(), "UTF-8"), "application/json", new InformationWidgetHolder.RequestListener());
        }catch (Exception exception){exception.printStackTrace();}
    }


    /**
     * Inner class, so the toasts use the holder's activity and its current successMessage. A
     * reload signal is ignored.
     */
    class RequestListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReload(boolean isReload) {
        }
    }

}
