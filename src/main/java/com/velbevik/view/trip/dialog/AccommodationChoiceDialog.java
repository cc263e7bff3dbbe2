/*
 * Supplies the three fixed choices of an accommodation picker, each with a symbol, a localized
 * label and an item id. It also supplies the selection type that the picker base class asks for.
 */
package com.velbevik.view.trip.dialog;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Where the trip genius takes the accommodation from: the guide, a private place or the
 * favorites; selection type 1040.
 */
public class AccommodationChoiceDialog extends AsyncPickerDialogFragment {

    @Override
    protected final List<ListItem> loadItems() {
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from these
        // choices.
        return Arrays.asList(
                new ListItem("J", getString(R.string.Accommodation), 12111111),
                new ListItem("=", getString(R.string.Private_Place), 12111112),
                new ListItem("9", getString(R.string.Favorites), 12111113));
    }

    @Override
    protected final int getSelectionType() {
        return 1040;
    }
}
