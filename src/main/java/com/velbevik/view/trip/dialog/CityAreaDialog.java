/*
 * Picker dialog whose items come from SubjectItem.getOnMyWayItems, loaded by the base
 * AsyncPickerDialogFragment, with a NameTextBinder filter above the list. onCreateDialog inflates
 * the list layout, wires the binder and item clicks, and styles the buttons once the dialog shows.
 * Each name edit restarts loader 0 so the items are read again. Activity results go to the binder
 * together with the nearest listener: the parent fragment first, then the activity, then this
 * dialog.
 */
package com.velbevik.view.trip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectItem;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;
import com.velbevik.view.data.ListItem;

import java.util.List;

public class CityAreaDialog extends AsyncPickerDialogFragment
        implements NameTextBinder.NameEditListener {
    /**
     * Created in onCreateDialog; until then, onActivityResult returns right after the base call.
     */
    private NameTextBinder cityFilter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cityFilter == null) {
            return;
        }
        NameTextBinder.NameEditListener listener;
        // Listener precedence: the parent fragment if it implements the interface, otherwise the
        // hosting activity, otherwise this dialog.
        if (getParentFragment() instanceof NameTextBinder.NameEditListener) {
            listener = (NameTextBinder.NameEditListener) getParentFragment();
        } else if (getActivity() instanceof NameTextBinder.NameEditListener) {
            listener = (NameTextBinder.NameEditListener) getActivity();
        } else {
            listener = this;
        }
        cityFilter.onActivityResult(requestCode, resultCode, data, listener);
    }

    @Override
    public void onNameEdited() {
        // Restarts loader 0 with this fragment as callbacks, so loadItems runs again after each
        // edit.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected int getSelectionType() {
        return 1041;
    }

    @Override
    protected List<ListItem> loadItems() {
        // Any exception returns null rather than an empty list.
        try {
            return SubjectItem.getOnMyWayItems(TripDao.getInstance(getContext()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.MtripAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) ab.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the AlertDialog supplies the parent through setView.
        View view = inflater.inflate(R.layout.list_view_v3_city_area, null);
        getFragmentManager();
        View filterBtnLL = view.findViewById(R.id.filterBtnLL);
        TripDao tripDao = TripDao.getInstance(getContext());
        cityFilter = new NameTextBinder(filterBtnLL, tripDao, false, this);
        // listView is inherited from the base class, and item clicks are routed to this fragment.
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        final AlertDialog dialog = ab.setView(view).create();
        // Buttons are styled in the show listener because an AlertDialog's buttons only exist once
        // it is shown.
        dialog.setOnShowListener(new CityAreaShowListener(this, dialog));
        return dialog;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.list_view_v3_city_area;
    }

    public static void show(FragmentManager fragmentManager) {
        // dismissTag runs with the class-name tag before a fresh instance is shown under that same
        // tag.
        dismissTag(fragmentManager, CityAreaDialog.class.toString());
        CityAreaDialog dialog = new CityAreaDialog();
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, CityAreaDialog.class.toString());
    }

    /**
     * Both flags are final and false, so PlacesDialog inherits them unchanged.
     */
    @Override
    public final boolean isDismissable() {
        return false;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }
}
