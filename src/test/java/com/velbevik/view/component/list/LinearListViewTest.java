/*
 * Checks that LinearListView makes one child view per adapter row when an adapter is set. It must
 * add a child when the adapter reports a change, and remove every child when the adapter is set to
 * null.
 */
package com.velbevik.view.component.list;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The POI detail's linked lists show every row of their adapter, again after a data change. */
@RunWith(RobolectricTestRunner.class)
public class LinearListViewTest {

    @Test
    public void laysOutEveryRowAndFollowsDataChanges() {
        LinearListView list = new LinearListView(RuntimeEnvironment.application);
        // The rows are copied into an ArrayList because ArrayAdapter.add needs a list that can
        // grow, and Arrays.asList returns a fixed-size one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.application,
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("Recoleta", "Palermo")));
        list.setAdapter(adapter);
        assertEquals(2, list.getChildCount());
        assertEquals("Palermo", ((TextView) list.getChildAt(1)).getText().toString());

        // ArrayAdapter.add notifies its observers by default, which is what makes the list rebuild
        // with three children.
        adapter.add("San Telmo");
        assertEquals(3, list.getChildCount());

        // A null adapter is accepted and leaves the list with no children.
        list.setAdapter(null);
        assertEquals(0, list.getChildCount());
    }
}
