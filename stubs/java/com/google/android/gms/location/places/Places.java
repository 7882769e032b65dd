// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
// It knows the places of places.json beside it (read from the class path): autocomplete predicts the places whose
// name or address contains the typed text, and a lookup by id answers those places, or a failure when none has the id.
// GEO_DATA_API and PLACE_DETECTION_API are real Api values, so GoogleApiClient.Builder.addApi, build()
// and connect() work; their client needs no Google Play services and reports itself connected.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", new NoOpClientBuilder(), new Api.ClientKey<NoOpClient>());

    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<>("Places.PLACE_DETECTION_API", new NoOpClientBuilder(), new Api.ClientKey<NoOpClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // The client goes unused and bounds and filter are ignored, whereas the Places service
            // biases by the bounds and restricts types by the filter; text that is empty after
            // trimming predicts nothing.
            String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (KnownPlace place : known()) {
                if (!typed.isEmpty() && (place.name.toLowerCase(Locale.ROOT).contains(typed)
                        || place.address.toLowerCase(Locale.ROOT).contains(typed))) {
                    predictions.add(place);
                }
            }
            return new ImmediateResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<>();
            for (String id : placeIds) {
                for (KnownPlace place : known()) {
                    if (place.placeId.equals(id)) {
                        found.add(place);
                    }
                }
            }
            Status status = found.isEmpty()
                    ? new Status(CommonStatusCodes.ERROR, "No place with the id " + Arrays.toString(placeIds))
                    : Status.RESULT_SUCCESS;
            return new ImmediateResult<>(new PlaceBuffer(status, found));
        }
    };

    private static List<KnownPlace> places;

    private Places() {
    }

    /** The places of places.json, read once. */
    private static synchronized List<KnownPlace> known() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("places.json")) {
                JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("places");
                for (int i = 0; i < list.length(); i++) {
                    places.add(new KnownPlace(list.getJSONObject(i)));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                throw new IllegalStateException("Places stand-in: cannot read places.json", e);
            }
        }
        return places;
    }

    /** One place of the list: a prediction (name, then the rest of the address) and the place itself. */
    private static final class KnownPlace implements Place, AutocompletePrediction {
        final String placeId;
        final String name;
        final String address;
        final LatLng latLng;

        KnownPlace(JSONObject o) throws JSONException {
            placeId = o.getString("placeId");
            name = o.getString("name");
            address = o.getString("address");
            latLng = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return name;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            // Style is ignored here too; the name "Mill Cafe" with the address "Mill Cafe, 4 High
            // St" gives "4 High St", and any other address is returned whole.
            return address.startsWith(name + ", ") ? address.substring(name.length() + 2) : address;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }

    /** A result that is ready at once; callbacks run on the main thread, as the original's do. */
    private static final class ImmediateResult<R extends Result> extends PendingResult<R> {
        private final R result;
        private volatile boolean canceled;

        ImmediateResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        /**
         * The wait limit is ignored, as the result is already there.
         */
        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!canceled) {
                    callback.onResult(result);
                }
            });
        }

        /**
         * The timeout is ignored, whereas Play services delivers a timeout status when no result
         * arrives in time.
         */
        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    private static final class NoOpClientBuilder
            extends Api.AbstractClientBuilder<NoOpClient, Api.ApiOptions.NoOptions> {
        @Override
        public NoOpClient buildClient(Context context, Looper looper, ClientSettings settings,
                                      Api.ApiOptions.NoOptions options,
                                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                      GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new NoOpClient(looper, connectionCallbacks);
        }
    }

    /**
     * Connects at once and does nothing else. As a Play services client does, it reports the binding, then (when
     * GoogleApiClient asks for the remote service) the connection, both on the client's looper.
     */
    private static final class NoOpClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connecting;
        private volatile boolean connected;

        NoOpClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connecting = true;
            handler.post(() -> {
                if (connecting) {
                    connecting = false;
                    connected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(() -> {
                if (connected) {
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
