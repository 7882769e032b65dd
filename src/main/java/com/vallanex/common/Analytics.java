/*
 * Posts analytics events to a fixed server address through the app's shared networking object. A
 * single lazily created instance keeps the first Context it is given. Each sendEvent call builds
 * form parameters from the stored registration id plus one caller-supplied key and value, then
 * posts them. The response listener ignores both success and failure. The string constants are
 * event names that callers can pass in.
 */
package com.vallanex.common;

import android.content.Context;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class Analytics {

    private Context appContext = null;
    private static Analytics instance;

    public static final String APP_START ="app_start";
    public static final String APP_STOP ="app_stop";
    public static final String LINK_CLICK ="link_click";
    public static final String PUSH_DELETE ="push_delete";

    private Analytics(Context context){
        this.appContext = context;
    }
    /**
     * Later calls return the first instance and ignore their own context argument.
     */
    public static Analytics getInstance(Context context){
        if(instance==null){
            instance = new Analytics(context);
        }

        return instance;
    }

    public void sendEvent(String event_key, String event_value){

        RequestParams requestParams = new RequestParams();
        // The registration id is read from preferences on each call, so it reflects whatever value
        // is stored at send time.
        requestParams.put("gcm_id",SharedPrefManager.getInstance(appContext).getValue("gcm_reg_id"));
        requestParams.put(event_key,event_value);

        Networking networkObj = VallaNex.getNetworkObj();
        // When the networking object is not available yet, the event is dropped rather than
        // queued.
        if(networkObj!=null){
            networkObj.postDataRequestParams("https://www.api-server.example/androidapp/analytics", requestParams, new SendEventResponseListener());
        }

    }

    class SendEventResponseListener extends OnGetResponse{

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }
    }
}
