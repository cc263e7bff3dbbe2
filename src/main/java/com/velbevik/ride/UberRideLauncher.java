package com.velbevik.ride;

import android.content.Context;
import android.location.Location;

import com.velbevik.tools.CommonUtils;
import com.uber.sdk.android.rides.RideParameters;
import com.uber.sdk.core.a.c;

/**
 * Opens a ride request from the current location to a named destination.
 */
public final class UberRideLauncher {

    /**
     * currentLocation must not be null; a null destination title or address becomes an empty
     * string. Any exception, including a null location, is swallowed, so the method fails silently
     * and returns nothing.
     */
    public static void requestRide(Location currentLocation, String address, String clientToken, String destinationTitle, Context context) {
        /*Start Uber*/
        try {
            c clientCredentials =
                    new c.a_2().a(clientToken).a();
            double pickupLatitude = currentLocation.getLatitude();
            double pickupLongitude = currentLocation.getLongitude();
            RideParameters rideparams = new RideParameters.a_2().a().a(Double.valueOf(pickupLatitude),
                    Double.valueOf(pickupLongitude),
                    CommonUtils.orEmpty(destinationTitle),
                    CommonUtils.orEmpty(address)).b();
            com.uber.sdk.android.rides.c.a_2 ridebuilder = new com.uber.sdk.android.rides.c.a_2(context);
            ridebuilder = ridebuilder.a(clientCredentials);
            ridebuilder.a(rideparams).a().a();
        }catch (Exception ignored){
        }
    }
}
