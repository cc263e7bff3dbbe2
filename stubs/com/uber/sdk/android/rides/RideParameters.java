// Stand-in for the Uber SDK's ride parameters: pickup at the rider's location, a drop-off point.
package com.uber.sdk.android.rides;

public class RideParameters {

    final boolean pickupToMyLocation;
    final Double dropoffLatitude;
    final Double dropoffLongitude;
    final String dropoffNickname;
    final String dropoffAddress;

    private RideParameters(Builder b) {
        pickupToMyLocation = b.pickupToMyLocation;
        dropoffLatitude = b.dropoffLatitude;
        dropoffLongitude = b.dropoffLongitude;
        dropoffNickname = b.dropoffNickname;
        dropoffAddress = b.dropoffAddress;
    }

    public static class Builder {

        private boolean pickupToMyLocation;
        private Double dropoffLatitude;
        private Double dropoffLongitude;
        private String dropoffNickname;
        private String dropoffAddress;

        public Builder setPickupToMyLocation() {
            pickupToMyLocation = true;
            return this;
        }

        public Builder setDropoffLocation(Double latitude, Double longitude, String nickname, String address) {
            dropoffLatitude = latitude;
            dropoffLongitude = longitude;
            dropoffNickname = nickname;
            dropoffAddress = address;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(this);
        }
    }
}
