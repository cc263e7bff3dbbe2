// Stand-in for the Places result buffer of Places: a status and a list.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends ListDataBuffer<Place> {

    public PlaceBuffer(Status status, List<Place> items) {
        super(status, items);
    }
}
