/*
 * Shows a database cursor's rows in a RecyclerView. The item count, binding, stable ids and
 * getItem all read the single cursor field, and each first checks that it is non-null and open, so
 * a missing or closed cursor reads as an empty list. Subclasses fill holders in
 * bindCursorToHolder. swapCursor and changeCursor both replace the cursor and refresh the view;
 * they differ only in whether the old cursor is closed.
 */
package com.velbevik.view.component.list;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * Recycler adapter over the rows of a cursor: row n is bound by bindCursorToHolder with the cursor
 * moved to n; the row id is the "_id" column when the cursor has one.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/** A holder that fills itself from the cursor row it is bound to. */
	public interface OnCursorChangeListener {
		void bind(Cursor cursor);
	}

	private Cursor cursor;
	/**
	 * Index of the "_id" column, or -1 when there is no cursor or the cursor has no such column;
	 * -1 makes getItemId fall back to the position.
	 */
	private int idColumn = -1;

	public CursorRecyclerAdapter(final Cursor cursor) {
		this.cursor = cursor;
		this.idColumn = cursor == null ? -1 : cursor.getColumnIndex("_id");
	}

	public abstract void bindCursorToHolder(VH holder, Cursor cursor, int position);

	@Override
	public void onBindViewHolder(final VH holder, final int position) {
		// moveToPosition fails for a position outside the rows, and the holder is then left as it
		// was.
		if (isValid() && cursor.moveToPosition(position)) {
			bindCursorToHolder(holder, cursor, position);
		}
	}

	private boolean isValid() {
		return cursor != null && !cursor.isClosed();
	}

	@Override
	public int getItemCount() {
		return isValid() ? cursor.getCount() : 0;
	}

	@Override
	public long getItemId(final int position) {
		if (idColumn != -1 && isValid() && cursor.moveToPosition(position)) {
			return cursor.getLong(idColumn);
		}
		return position;
	}

	public final Cursor getCursor() {
		return cursor;
	}

	/** The cursor moved to the position, or null past its rows. */
	public final Object getItem(final int position) {
		return isValid() && cursor.moveToPosition(position) ? cursor : null;
	}

	/** Shows the new cursor and returns the old one, which is not closed. */
	public Cursor swapCursor(final Cursor newCursor) {
		// Passing the same cursor changes nothing and returns null, so changeCursor closes
		// nothing.
		if (newCursor == cursor) {
			return null;
		}
		final Cursor old = cursor;
		cursor = newCursor;
		// Recomputed because the new cursor may put "_id" at another index or lack it entirely.
		idColumn = newCursor == null ? -1 : newCursor.getColumnIndex("_id");
		notifyDataSetChanged();
		return old;
	}

	/** Shows the new cursor and closes the old one. */
	public void changeCursor(final Cursor newCursor) {
		final Cursor old = swapCursor(newCursor);
		if (old != null) {
			old.close();
		}
	}

	public void closeCursor() {
		if (cursor != null) {
			cursor.close();
		}
	}
}
