/*
 * Tests CursorRecyclerAdapter through NamesAdapter, which records each bind as "position:name",
 * over MatrixCursors whose ids start at 40. The first test checks that binding moves to the
 * requested row, that item ids come from "_id", and that getItem gives null past the end. The
 * second checks cursor ownership: swapCursor returns the old cursor still open, changeCursor
 * closes it, and closeCursor leaves no items.
 */
package com.velbevik.view.component.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cursor lists (trips, reviews, contacts, guide cells) bind their rows through this adapter. */
@RunWith(RobolectricTestRunner.class)
public class CursorRecyclerAdapterTest {

    /**
     * Holders wrap a bare TextView; bindCursorToHolder never touches the view, so any view will
     * do.
     */
    private static final class Holder extends RecyclerView.ViewHolder {
        Holder() {
            super(new TextView(RuntimeEnvironment.application));
        }
    }

    private static final class NamesAdapter extends CursorRecyclerAdapter<Holder> {
        /**
         * Binds in call order, compared below as the list's string form.
         */
        final List<String> bound = new ArrayList<>();

        NamesAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder();
        }

        @Override
        public void bindCursorToHolder(Holder holder, Cursor cursor, int position) {
            // The cursor is already at the row for position when this runs, so column 1 is that
            // row's name.
            bound.add(position + ":" + cursor.getString(1));
        }
    }

    /**
     * Ids rise by one from 40, so the row at position p has id 40 + p; with no names the cursor is
     * empty but still has both columns.
     */
    private static MatrixCursor rows(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        long id = 40;
        for (String name : names) {
            cursor.addRow(new Object[] {id++, name});
        }
        return cursor;
    }

    @Test
    public void bindsEachRowAtItsPositionWithItsId() {
        NamesAdapter adapter = new NamesAdapter(rows("Obelisco", "Caminito"));
        assertEquals(2, adapter.getItemCount());
        // Binding position 1 before 0 shows the adapter moves the cursor to each requested
        // position rather than stepping forward.
        adapter.onBindViewHolder(new Holder(), 1);
        adapter.onBindViewHolder(new Holder(), 0);
        assertEquals("[1:Caminito, 0:Obelisco]", adapter.bound.toString());
        // Position 1 is the second row, whose id is 40 + 1 = 41.
        assertEquals(41L, adapter.getItemId(1));
        // getItem returns the cursor itself, moved to the row, so column 1 is read straight from
        // it.
        assertEquals("Obelisco", ((Cursor) adapter.getItem(0)).getString(1));
        // Position 5 is past the two rows, and getItem gives null rather than throwing.
        assertNull(adapter.getItem(5));
    }

    @Test
    public void swapKeepsTheOldCursorOpenAndChangeClosesIt() {
        MatrixCursor first = rows("a");
        MatrixCursor second = rows("b", "c");
        NamesAdapter adapter = new NamesAdapter(first);

        // swapCursor hands the previous cursor back unclosed, leaving the caller to close it.
        assertSame(first, adapter.swapCursor(second));
        assertFalse(first.isClosed());
        assertEquals(2, adapter.getItemCount());

        // changeCursor closes the cursor it replaces; the new cursor has no rows, so the count is
        // 0.
        adapter.changeCursor(rows());
        assertTrue(second.isClosed());
        assertEquals(0, adapter.getItemCount());

        // After closeCursor the adapter reports 0 items.
        adapter.closeCursor();
        assertEquals(0, adapter.getItemCount());
    }
}
