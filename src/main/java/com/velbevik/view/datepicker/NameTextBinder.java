/*
 * Keeps a filter button in step with the city area selection held by BoundingBox. The label starts
 * from the stored selection, and the clear button resets it. A picked area comes back through the
 * host fragment's onActivityResult, which has to pass it on to this binder. One click listener
 * serves both the whole view and the clear button, telling them apart by identity.
 */
package com.velbevik.view.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.dialog.CityAreaFilterFragment;

/**
 * Binds the city area filter button: it shows the name of the selected area, opens the area
 * picker when the listener allows editing, and clears the area when the listener allows
 * dismissing.
 */
public final class NameTextBinder implements View.OnClickListener {

    public interface NameEditListener {
        void onNameEdited();

        boolean isDismissable();

        boolean isEditable();
    }

    /**
     * Ties the picker's result to this binder; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_AREA = 4521;

    private final BaseDao dao;
    private final NameEditListener listener;
    private final TextView nameView;
    private final View clearButton;
    private final boolean dismissable;

    public NameTextBinder(View view, BaseDao dao, boolean dismissable, NameEditListener listener) {
        this.dao = dao;
        this.listener = listener;
        this.dismissable = dismissable;
        this.nameView = (TextView) view.findViewById(R.id.filterNameTV);
        this.clearButton = view.findViewById(R.id.clearFilterBtn);
        view.setOnClickListener(this);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        BoundingBox current = null;
        // A failure reading the stored area is logged and the label starts empty, so the
        // constructor does not throw.
        try {
            current = BoundingBox.getCurrent(dao);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        setName(current == null ? null : current.getTile());
    }

    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name == null ? "" : name);
        }
        if (clearButton != null) {
            // The clear button shows only when the constructor's dismissable flag is set and the
            // name is non-empty; a null or empty name hides it.
            clearButton.setVisibility(dismissable && name != null && name.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // The stored selection is reset before the listener is told, so the listener reads the
            // cleared state; listener must not be null here.
            BoundingBox.resetSelection(dao);
            setName(null);
            listener.onNameEdited();
            return;
        }
        // The picker reports back to the listener fragment through onActivityResult.
        if (listener.isEditable() && listener instanceof Fragment) {
            Fragment host = (Fragment) listener;
            CityAreaFilterFragment picker = new CityAreaFilterFragment();
            picker.setTargetFragment(host, REQUEST_AREA);
            // The picker lives in the host's child fragment manager, tagged with its class name.
            picker.show(host.getChildFragmentManager(), CityAreaFilterFragment.class.getName());
        }
    }

    /** Shows the area picked in the picker and tells the given listener of it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, NameEditListener editListener) {
        // Ignores other request codes, cancelled pickers and results without data.
        if (requestCode != REQUEST_AREA || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A missing "title_key" extra gives null, which empties the label and hides the clear
        // button.
        setName(data.getStringExtra("title_key"));
        if (editListener != null) {
            editListener.onNameEdited();
        }
    }
}
