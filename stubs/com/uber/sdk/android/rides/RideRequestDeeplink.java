// Stand-in for the Uber SDK's ride request deeplink: opens the rides app with the ride's
// parameters; without that app, starting it throws ActivityNotFoundException.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uber.sdk.core.client.SessionConfiguration;

public class RideRequestDeeplink {

    private final Context context;
    private final Uri uri;

    private RideRequestDeeplink(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * This always starts the deeplink, even when the rides app is missing. The Uber SDK's deeplink
     * instead falls back to the app store or mobile web in that case.
     */
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class Builder {

        private final Context context;
        private SessionConfiguration configuration;
        private RideParameters parameters;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSessionConfiguration(SessionConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder setRideParameters(RideParameters parameters) {
            this.parameters = parameters;
            return this;
        }

        public RideRequestDeeplink build() {
            Uri.Builder b = new Uri.Builder().scheme("uber").authority("")
                    .appendQueryParameter("action", "setPickup");
            if (configuration != null && configuration.getClientId() != null) {
                b.appendQueryParameter("client_id", configuration.getClientId());
            }
            if (parameters != null) {
                if (parameters.pickupToMyLocation) {
                    b.appendQueryParameter("pickup", "my_location");
                }
                if (parameters.dropoffLatitude != null && parameters.dropoffLongitude != null) {
                    b.appendQueryParameter("dropoff[latitude]", String.valueOf(parameters.dropoffLatitude));
                    b.appendQueryParameter("dropoff[longitude]", String.valueOf(parameters.dropoffLongitude));
                }
                if (parameters.dropoffNickname != null) {
                    b.appendQueryParameter("dropoff[nickname]", parameters.dropoffNickname);
                }
                if (parameters.dropoffAddress != null) {
                    b.appendQueryParameter("dropoff[formatted_address]", parameters.dropoffAddress);
                }
            }
            return new RideRequestDeeplink(context, b.build());
        }
    }
}
