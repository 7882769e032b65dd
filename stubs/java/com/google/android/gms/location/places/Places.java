// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
// It cannot reach Google: autocomplete answers with an empty buffer whose status is success, and a place
// lookup answers with an empty buffer whose status is a failure (there is no place to return).
// GEO_DATA_API and PLACE_DETECTION_API are real Api values, so GoogleApiClient.Builder.addApi, build()
// and connect() work; their client needs no Google Play services and reports itself connected.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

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
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.FileDescriptor;
import java.io.PrintWriter;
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
            return new ImmediateResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new ImmediateResult<>(new PlaceBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                    "Places API stand-in: no place data available")));
        }
    };

    private Places() {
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
            return new NoOpClient(looper);
        }
    }

    /** Connects at once (reported on the client's looper, as GoogleApiClient requires) and does nothing else. */
    private static final class NoOpClient implements Api.Client {
        private final Handler handler;
        private volatile boolean connecting;
        private volatile boolean connected;

        NoOpClient(Looper looper) {
            handler = new Handler(looper);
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
