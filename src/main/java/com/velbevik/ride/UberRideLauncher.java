/*
 * Asks the Uber Rides SDK to build a ride-request deeplink from a client id, the device location
 * and destination labels, then executes it. Any exception during building or launching is caught
 * and ignored, so the caller gets no signal of failure.
 */
package com.velbevik.ride;

import android.content.Context;
import android.location.Location;

import com.velbevik.tools.CommonUtils;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.android.rides.RideRequestDeeplink;
import com.uber.sdk.core.client.SessionConfiguration;

public final class UberRideLauncher {

    public static void requestRide(Location currentLocation, String address, String clientToken, String destinationTitle, Context context) {
        /*Start Uber*/
        try {
            // The clientToken argument is used as the SDK client id.
            SessionConfiguration clientCredentials =
                    new SessionConfiguration.Builder().setClientId(clientToken).build();
            double pickupLatitude = currentLocation.getLatitude();
            double pickupLongitude = currentLocation.getLongitude();
            // The pickup is set to the rider's location; the drop-off takes the latitude and
            // longitude read above. The title and address go through orEmpty, so null labels are
            // not passed on.
            RideParameters rideparams = new RideParameters.Builder().setPickupToMyLocation().setDropoffLocation(Double.valueOf(pickupLatitude),
                    Double.valueOf(pickupLongitude),
                    CommonUtils.orEmpty(destinationTitle),
                    CommonUtils.orEmpty(address)).build();
            RideRequestDeeplink.Builder ridebuilder = new RideRequestDeeplink.Builder(context);
            ridebuilder = ridebuilder.setSessionConfiguration(clientCredentials);
            // Building the deeplink with the session configuration and ride parameters, then
            // calling execute, starts the ride request from the given context.
            ridebuilder.setRideParameters(rideparams).build().execute();
        }catch (Exception ignored){
        }
    }
}
