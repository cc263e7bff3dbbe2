/*
 * Full-screen picker dialog that lists the parts of a point of interest a user can report as
 * wrong. The base AsyncPickerDialogFragment drives it: loadItems supplies the fixed entries,
 * createListAdapter renders them with a navigation-style row layout, and getSelectionType returns
 * the selection code that the base class receives. onActivityCreated adds a row selector and logs
 * the screen view.
 */
package com.velbevik.view.fragment.itinerary;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.adapter.ItemAdapter;
import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;

import java.util.Arrays;
import java.util.List;

public class PoiErrorReportDialog extends AsyncPickerDialogFragment {

    /**
     * An earlier instance under the same tag is dismissed first. The new dialog is shown with
     * empty arguments and the full-screen dialog theme.
     */
    public static void showReportDialog(FragmentManager fragmentManager) {
        dismissTag(fragmentManager, PoiErrorReportDialog.class.toString());
        final PoiErrorReportDialog frag = new PoiErrorReportDialog();
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle args = new Bundle();
        frag.setArguments(args);
        frag.show(fragmentManager, PoiErrorReportDialog.class.toString());
    }

    @Override
    protected final int getSelectionType() {
        // Selection type code handed to the base picker; what it means is decided there.
        return 84;
    }

    @Override
    protected final ArrayAdapter createListAdapter(List data) {
        // The ItemAdapter is subclassed here only to replace the row layout.
        return new ItemAdapter(data, false, getContext()) {
            @Override
            public final int getLayoutId() {
                return R.layout.list_view_v3_item_navigation;
            }
        };
    }

    @Override
    protected final List<ListItem> loadItems() {
        // Each ListItem pairs a glyph string, the localized label and that label's string resource
        // id, so the id travels with the translated text. The array order is the order the
        // ArrayAdapter shows.
        return Arrays.asList(new ListItem("\"", getString(R.string.Description), R.string.Description),
                new ListItem("M", getString(R.string.Location_on_Map), R.string.Location_on_Map),
                new ListItem("\u00d2", getString(R.string.Address___Contact), R.string.Address___Contact),
                new ListItem("&", getString(R.string.Opening_Hours), R.string.Opening_Hours),
                new ListItem("j", getString(R.string.Prices), R.string.Prices),
                new ListItem("4", getString(R.string.Transport), R.string.Transport),
                new ListItem("\u00cb", getString(R.string.Closed), R.string.Closed),
                new ListItem("I", getString(R.string.Others), R.string.Others));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selector and the analytics call are skipped if the hosting activity is already gone.
        // listView is checked on its own because it may still be null.
        if (!isActivityGone()) {
            if (this.listView != null) {
                this.listView.setSelector(R.drawable._list_view_item_bkg_selector);
            }
            AnalyticsLogger.logActivityView("ReportPoiError");
        }
    }
}
