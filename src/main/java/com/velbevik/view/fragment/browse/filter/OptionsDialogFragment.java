/*
 * A picker dialog built on AsyncPickerDialogFragment whose items are a Load entry and a Save
 * entry, each with its own fixed id. getSelectionType gives the base class a fixed type code.
 */
package com.velbevik.view.fragment.browse.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;

import java.util.Arrays;
import java.util.List;

public class OptionsDialogFragment extends AsyncPickerDialogFragment {
    public OptionsDialogFragment() {
    }

    /**
     * Calls dismissTag with the same tag that show uses below, and passes an empty argument
     * bundle.
     */
    public static void showOptionsDialog(FragmentManager fm) {
        dismissTag(fm, OptionsDialogFragment.class.toString());
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.show(fm, OptionsDialogFragment.class.toString());
    }

    @Override
    protected final List<ListItem> loadItems() {
        return Arrays.asList(new ListItem("Ê", this.getString(R.string.Load), 12111111),
                new ListItem("Á", this.getString(R.string.Save), 12111112));
    }

    @Override
    protected final int getSelectionType() {
        return 899;
    }
}
