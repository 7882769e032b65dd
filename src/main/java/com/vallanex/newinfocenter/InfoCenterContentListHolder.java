/*
 * Binds a content-list widget row. Its title, text and button are each shown only when the value
 * is present and the dto's matching show flag is set. Tapping the row or the button does the same
 * thing: a "static" type opens its static link in CommonWebActivity, while any other type asks the
 * server for a link through callClientDynamicLinkApi, using infocenterUUID, postUUID and the dto
 * id. Both taps also record a navigation event. The server reply either opens a web screen, when
 * it starts with "http", or is shown as a dialog message.
 */
package com.vallanex.newinfocenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.widgets.TDynamicContentList;

import org.apache.commons.lang3.StringUtils;

public class InfoCenterContentListHolder extends RecyclerView.ViewHolder {
    private final View view;
    /**
     * Empty by default and read when a click fires, not at bind time, so values set after
     * populateData still apply.
     */
    public String infocenterUUID = "";
    public String postUUID = "";


    public InfoCenterContentListHolder(View view) {
        super(view);
        this.view = view;
    }

    public void populateData(TDynamicContentList dto, String customWidgetId) {
        TextView textViewTitle = (TextView) this.view.findViewById(R.id.textView_widget_title);
        TextView textViewText = (TextView) this.view.findViewById(R.id.textView_widget_text);
        AppCompatButton buttonMain = (AppCompatButton) this.view.findViewById(R.id.button_widget);
        // Every bind sets each view either visible or gone, so a reused row shows no leftover
        // parts.
        if (dto != null && dto.getTitle() != null && dto.getShowTitle()) {
            textViewTitle.setText(dto.getTitle());
            textViewTitle.setVisibility(View.VISIBLE);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        if (dto != null && dto.getTextContent() != null && dto.getShowText()) {
            textViewText.setText(dto.getTextContent());
            textViewText.setVisibility(View.VISIBLE);
        } else {
            textViewText.setVisibility(View.GONE);
        }
        if(dto != null && dto.getButtonLabel() != null && dto.getShowButton()){
            buttonMain.setText(dto.getButtonLabel());
            buttonMain.setVisibility(View.VISIBLE);
        }
        else{
            buttonMain.setVisibility(View.GONE);
        }


        this.view.setOnClickListener(v ->
        {
            // With a null dto the click does nothing, and no event is tracked either.
            if (dto == null) return;
            if (dto.getType().equalsIgnoreCase("static")){

                Intent intent = new Intent(this.view.getContext(), CommonWebActivity.class);
                intent.putExtra("url",dto.getStaticLink());
                intent.putExtra("title",dto.getTitle());
                this.view.getContext().startActivity(intent);

            }
            else {
             // The dto id must be a decimal integer string, because parseInt throws for anything
             // else; for example, "12" becomes widget id 12.
             callClientDynamicLinkApi(infocenterUUID,postUUID, Integer.parseInt(dto.getId()));
          }

            /*To track when user clicks on the tab contents*/
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Infocenter: " + infocenterUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(dto.getId()) ? dto.getId() : customWidgetId))
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        // Does the same as the row click above, and records the event after its own click.
        buttonMain.setOnClickListener(v ->
         {
             if (dto == null) return;
             if (dto.getType().equalsIgnoreCase("static")){

                 Intent intent = new Intent(this.view.getContext(), CommonWebActivity.class);
                 intent.putExtra("url",dto.getStaticLink());
                 intent.putExtra("title",dto.getTitle());
                 this.view.getContext().startActivity(intent);

             }
             else {
                 callClientDynamicLinkApi(infocenterUUID, postUUID, Integer.parseInt(dto.getId()));
             }

            /*To track when user clicks on the CTA button*/
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Infocenter: " + infocenterUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(dto.getId()) ? dto.getId() : customWidgetId))
                    .setLabel(VallaNex.getUserName())
                    .build());

        });

    }

    private void callClientDynamicLinkApi(String infoUUID,String postUUID,int widgetId) {

        // The three placeholders are replaced in order with the values exactly as given; for
        // example, widgetId 12 becomes "widgetId=12".
        String clientDynamicLink = "https://www.medportal.example/api/v2/clients-dynamic-link?icUrlUuid=#infoUUID#&postUuid=#postUUID#&widgetId=#widgetId#";
        clientDynamicLink = clientDynamicLink.replace("#infoUUID#", infoUUID)
                .replace("#postUUID#", postUUID)
                .replace("#widgetId#", String.valueOf(widgetId));
        try {
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj !=null){
                // The request is sent with null params; without a network object nothing is sent.
                networkObj.getData(clientDynamicLink,null, new ClientDynamicLinkResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ClientDynamicLinkResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Only status 200 acts on the reply, and the body is decoded with the platform's
            // default charset.
            if (statusCode == 200) {
                 String url = new String(response);

                // A body that starts with "http" (https included) is opened as a URL, any other
                // non-empty text is shown in a dialog, and an empty body is ignored.
                if(url.startsWith("http")){
                    Intent intent = new Intent(view.getContext(),CommonWebActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("title",view.getResources().getString(R.string.vallanex));
                    view.getContext().startActivity(intent);
                }
                else if (!url.isEmpty()) {
                    /* Show the response text as a message dialog. */
                    AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert) :
                            new AlertDialog.Builder(view.getContext());

                    builder.setTitle("Message")
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                            .show();

                }


            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // A failure logs the status code and asks the user to try again.
            Log.e("Status Code", String.valueOf(statusCode));
            Toast.makeText(view.getContext(), "Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
