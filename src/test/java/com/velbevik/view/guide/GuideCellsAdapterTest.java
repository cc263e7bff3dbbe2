/*
 * Builds a two-row MatrixCursor with the columns GuideCellsAdapter reads and gives it a listener
 * that records every callback as a string. Each row is bound into its own holder under a bare
 * FrameLayout, with no activity. The test then checks the titles and the geofence switch
 * visibility, clicks the views, and compares the recorded callbacks in click order.
 */
package com.velbevik.view.guide;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;

import ar.gob.buenosaires.baturismo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide screen's cells: each shows its subject and reports its action when tapped. */
@RunWith(RobolectricTestRunner.class)
public class GuideCellsAdapterTest {

    @Test
    public void cellsShowTheirTitleAndReportTheirAction() {
        // These column names are the ones the adapter looks up; renaming one here breaks the
        // lookup.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "SUBJECT_1", "subject_bkg_1",
                "SUBJECT_ID_MTRIP_1", "SUBJECT_ICON_COLOR1", "SUBJECT_SYMBOLE", "SUBJECT_TYPE",
                "ARTICLE_CATGORY_MTRIP", "SUBJECT_331"});
        // The row's type is "GEOFENCE", which should make the switch visible. Its id 900011 and
        // category 7 come back as onAction's id and targetId.
        cursor.addRow(new Object[] {0, "Museums", 0, 900011, -1, "J", "GEOFENCE", 7, ""});
        // The title is given as an Integer resource id rather than text, with type "weather" and
        // category -1.
        cursor.addRow(new Object[] {1, R.string.Route, 0, 900013, -1, "", "weather", -1, ""});
        final List<String> actions = new ArrayList<>();
        GuideCellsAdapter adapter = new GuideCellsAdapter(cursor, new GuideCellsAdapter.ActionListener() {
            @Override
            public void onAction(int id, String name, String actionType, int targetId) {
                // The format is "id name type target", for example "900011 Museums GEOFENCE 7".
                actions.add(id + " " + name + " " + actionType + " " + targetId);
            }

            @Override
            public void onGeofenceClick() {
                actions.add("geofence");
            }
        }, RuntimeEnvironment.application);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.application);

        // Each row gets its own holder, so both bound views can be checked afterwards.
        GuideCellsAdapter.CellHolder geofence = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(geofence, 0);
        GuideCellsAdapter.CellHolder weather = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(weather, 1);

        assertEquals(2, adapter.getItemCount());
        assertEquals("Museums", geofence.titleView.getText().toString());
        assertEquals(View.VISIBLE, geofence.geofenceSwitch.getVisibility());
        // A title given as a string resource is shown as that string.
        assertEquals(RuntimeEnvironment.application.getString(R.string.Route), weather.titleView.getText().toString());
        assertEquals(View.GONE, weather.geofenceSwitch.getVisibility());

        geofence.itemView.performClick();
        geofence.geofenceSwitch.performClick();
        weather.itemView.performClick();
        // The list follows the order of the clicks: the geofence cell, its switch, then the
        // weather cell. The last entry expects R.string.Route to resolve to "Route".
        assertEquals("[900011 Museums GEOFENCE 7, geofence, 900013 Route weather -1]", actions.toString());
    }
}
