/*
 * A static entry point that parses the transport JSON only to read its "transport_type". It then
 * opens AddCarDialog with 1, that type and the unchanged JSON string.
 */
package com.velbevik.view.fragment.form;

import android.support.v4.app.FragmentManager;

import com.velbevik.view.fragment.accommodation.AddCarDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the transport form in edit mode, filled from a transport's JSON (its "transport_type"
 * picks the form).
 */
public final class TransportFormDialog {
    private TransportFormDialog() {
    }

    public static void show(FragmentManager fm, String data) throws JSONException {
        // Malformed JSON throws JSONException to the caller before any dialog opens, and a missing
        // type gives the empty default of optString.
        AddCarDialog.showAddDialog(fm, 1, new JSONObject(data).optString("transport_type"), data);
    }
}
