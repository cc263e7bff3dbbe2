// Stand-in for the Places result buffer of AutocompletePredictions: a status and a list.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer extends ListDataBuffer<AutocompletePrediction> {

    public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        super(status, items);
    }
}
