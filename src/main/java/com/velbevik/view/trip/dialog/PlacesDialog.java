/*
 * Subclass of CityAreaDialog that lists every loaded subject, followed by a private-place entry
 * and a favorites entry. The favorites entry carries a flag set when a subject or a stored place
 * is a favorite. Name edits are ignored, so the list is never reloaded from the filter. The
 * selection type comes from the type argument that show sets.
 */
package com.velbevik.view.trip.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.data.ListItem;

import java.util.ArrayList;
import java.util.List;

public class PlacesDialog extends CityAreaDialog implements NameTextBinder.NameEditListener {


    @Override
    public final void onNameEdited() {

    }

    @Override
    protected final List<ListItem> loadItems() {
        List<ListItem> loadedList = new ArrayList<>();
        boolean hasFavorite = false;
        List<SubjectItem> allSubject;
        allSubject = SubjectItem.loadSubjects(TripDao.getInstance(getContext()));
        for (SubjectItem subject : allSubject) {
            loadedList.add(new ListItem(true, subject, true));
            // Combined across passes, so any subject with favorites sets the flag.
            hasFavorite |= subject.hasFavorite;
        }

        loadedList.add(new ListItem("=", getString(R.string.Private_Place), 12111112));
        if (!hasFavorite) {
            // No subject reports favorites, so query the favorite places directly.
            hasFavorite = Poi.hasFavoritePoi(TripDao.getInstance(getContext()));
        }
        String label = "9";
        // The favorites entry is always added; hasFavorite only sets its flag.
        loadedList.add(new ListItem(label, getString(R.string.Favorites), 12111113, hasFavorite));
        return loadedList;
    }

    @Override
    protected final int getSelectionType() {
        Bundle args = getArguments();
        if (args != null) {
            int id = args.getInt("type");
            // Bundle.getInt returns 0 for a missing key, not -1, so only an explicit -1 falls back
            // to the parent's 1041.
            if (id != -1) {
                return id;
            }
        }
        return super.getSelectionType();
    }

    public static void show(FragmentManager fm) {
        dismissTag(fm, PlacesDialog.class.toString());
        PlacesDialog dialog = new PlacesDialog();
        Bundle b = new Bundle();
        // show always sets type 1043240, so a dialog opened through show reports that selection
        // type.
        b.putInt("type", 1043240);
        dialog.setArguments(b);
        dialog.show(fm, PlacesDialog.class.toString());
    }
}
