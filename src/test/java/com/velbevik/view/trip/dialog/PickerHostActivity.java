/*
 * Activity that hosts picker dialogs in tests and records each onItemSelected call, in call order,
 * as type and item joined by a space.
 */
package com.velbevik.view.trip.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velbevik.view.fragment.dialog.PickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

/** Test host: records the picks that the trip pickers report to their activity. */
public class PickerHostActivity extends FragmentActivity implements PickerDialogFragment.ItemSelectionListener {

    final List<String> picks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat theme is set before super.onCreate so that views created afterwards can
        // resolve its attributes.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(int type, int item) {
        picks.add(type + " " + item);
    }
}
