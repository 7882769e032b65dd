/*
 * Reports an impression for a post once per layout. sendImpression installs a visibility listener,
 * and the first callback marks the layout's tag and calls sendData. sendData fills the uuid and
 * type into the endpoint path and posts empty params through the shared Networking object.
 * ImpressionListener only logs the reply.
 */
package com.vallanex.common;

import android.util.Log;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class Impression {

    public static void sendImpression(PercentVisibleLayout rootView, String uuid, String impressionsType) {
        // A null uuid installs no listener and leaves any existing listener in place.
        if (uuid != null) {

            rootView.setOnVisibilityPercentChangedListener((view, percentChanged, visiblePercent, maxPercent) -> {
                // The tag acts as a sent flag. Once it is set to 1, later visibility changes send
                // nothing, so a reused layout must have its tag cleared before it can report
                // again.
                if (rootView.getTag() == null) {
                    rootView.setTag(1);
                    sendData(uuid, impressionsType);
                }
            });
        }
    }

    public static void sendData(String uuid, String impressionsType) {

        try {
            RequestParams rp = new RequestParams();

            String URL = "https://www.portal.example/api/v2/posts/:uuid/impressions-type/:type"
                    .replace(":uuid", uuid)
                    .replace(":type", impressionsType);

            Log.d("ImpressionCheck", "Impression " + impressionsType + ": " + uuid);

            Networking nw = VallaNex.getNetworkObj();
            if (nw != null) {
                nw.postDataRequestParams(URL, rp, new ImpressionListener(impressionsType));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static class ImpressionListener extends OnGetResponse {
        String type;

        ImpressionListener(String type) {
            this.type = type;
        }

        @Override
        public void onSuccess(int status, Header[] headers, byte[] res) {
            Log.d("ImpressionCheck", "Impression Success ");

        }

        @Override
        public void onFailure(int status, byte[] res) {
            Log.d("ImpressionCheck", "Impression failure");
        }
    }
}
