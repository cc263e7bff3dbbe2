/*
 * Picker dialog with three fixed entries for loading, saving and sharing an itinerary. Each entry
 * has a glyph label and a numeric id. The base AsyncPickerDialogFragment presents them and
 * receives selection type 90.
 */
package com.velbevik.view.trip.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;
import com.velbevik.view.data.ListItem;

import java.util.Arrays;
import java.util.List;

public class LoadSaveShareDialog extends AsyncPickerDialogFragment {

    @Override
    protected final List<ListItem> loadItems() {
        // Arrays.asList gives a fixed-size list, and the ids 12111111, 12111112 and 12111113 are
        // distinct for the three entries.
        return Arrays.asList(
                new ListItem("\u00ca", getString(R.string.Load_an_itinerary), 12111111),
                new ListItem("\u00c1", getString(R.string.Save_your_itinerary), 12111112),
                new ListItem("\u00c2", getString(R.string.Share_your_itinerary), 12111113));
    }

    @Override
    protected final int getSelectionType() {
        return 90;
    }

    /**
     * dismissTag runs with the class-name tag, then a new instance with an empty argument bundle
     * is shown under that tag.
     */
    public static void show(FragmentManager fragmentManager) {
        dismissTag(fragmentManager, LoadSaveShareDialog.class.toString());
        LoadSaveShareDialog dialog = new LoadSaveShareDialog();
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, LoadSaveShareDialog.class.toString());
    }

}
