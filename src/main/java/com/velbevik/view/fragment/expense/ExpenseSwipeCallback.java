/*
 * Turns a left swipe on an expense row into a delete. ItemTouchHelper asks getSwipeDirs whether a
 * row may move, calls onChildDraw on every frame to paint a background and icon behind it, and
 * calls onSwiped once the swipe completes, which passes the position to the fragment's adapter.
 * The adapter is read from the list on every call, since reloadData replaces it after each load.
 */
package com.velbevik.view.fragment.expense;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * Swipe-left handler for report rows: reorder is disabled, and a swipe deletes or archives
 * depending on the adapter mode.
 */
final class ExpenseSwipeCallback extends ItemTouchHelper.SimpleCallback {

	final ExpenseReportFragment fragment;
	boolean initialized;
	Drawable background;
	Drawable deleteIcon;
	/**
	 * Pixels from the ic_clear_margin dimension; the float is truncated, so 16.8 becomes 16.
	 */
	int iconMargin;

	ExpenseSwipeCallback(ExpenseReportFragment fragment) {
		
		// No drag directions, swipe left only.
		super(0, ItemTouchHelper.LEFT);
		this.fragment = fragment;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

		// No move is ever applied; drag is also off through the 0 drag flags.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

		// This is the index deleteAt removes; it matches the adapter's list at the moment the
		// swipe ends.
		int position = viewHolder.getAdapterPosition();
		// Relies on the list adapter always being a ReportAdapter.
		ExpenseReportFragment.ReportAdapter adapter = (ExpenseReportFragment.ReportAdapter) fragment.recyclerView.getAdapter();

		if (adapter.deletable) {
			// deleteAt removes the row at once and starts the server delete.
			adapter.deleteAt(position);
		} else {
			adapter.archiveAt(position);
		}
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
							float dX, float dY, int actionState, boolean isCurrentlyActive) {

		View itemView = viewHolder.itemView;
		int position = viewHolder.getAdapterPosition();
		// Skips drawing for rows that are being removed, which have no adapter position.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}

		// Drawables and margin are created on the first draw and reused, so each frame does no
		// allocation.
		if (!this.initialized) {
			this.background = new ColorDrawable(AppUtils.getColorValue(fragment.getContext(), R.color.buttonDestructiveColor));

			this.deleteIcon = ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_clear_24dp);

			if (this.deleteIcon != null) {
				// SRC_ATOP keeps the icon's shape and paints it white against the coloured
				// background.
				this.deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			}
			this.iconMargin = (int) this.fragment.getResources().getDimension(R.dimen.ic_clear_margin);
			this.initialized = true;
		}

		int iconLeft, iconRight, bgLeft, bgTop, bgRight, bgBottom;

		// The red background spans from the swiped edge to the row's right edge; dX is negative
		// for a left swipe, so with a right edge of 1080 and dX -200 it covers 880 to 1080.
		bgLeft = itemView.getRight() + (int) dX;
		bgTop = itemView.getTop();
		bgRight = itemView.getRight();
		bgBottom = itemView.getBottom();
		this.background.setBounds(bgLeft, bgTop, bgRight, bgBottom);

		// ItemTouchHelper calls this from its decoration's onDraw, before the rows are drawn, so
		// the background and icon sit under the row and show only as it slides away.
		this.background.draw(c);

		int itemHeight = itemView.getBottom() - itemView.getTop();
		int intrinsicWidth = this.deleteIcon.getIntrinsicWidth();
		// The icon height is taken from its intrinsic width, so the icon is drawn square.
		int intrinsicHeight = this.deleteIcon.getIntrinsicWidth();

		// Right-aligned inside the margin: a right edge of 1080, a margin of 48 and a width of 72
		// give 960 to 1032.
		iconLeft = itemView.getRight() - this.iconMargin - intrinsicWidth;
		iconRight = itemView.getRight() - this.iconMargin;
		// Centres the icon vertically: with a 120 px row and a 24 px icon its top is 48 px below
		// the row top.
		int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
		int iconBottom = iconTop + intrinsicHeight;

		this.deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
		this.deleteIcon.draw(c);

		// The superclass moves the row by dX, which uncovers what was drawn above.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

		int position = viewHolder.getAdapterPosition();
		ExpenseReportFragment.ReportAdapter adapter = (ExpenseReportFragment.ReportAdapter) recyclerView.getAdapter();

		// In delete mode, locked rows cannot be swiped; in archive mode every row can be.
		if (adapter.deletable && adapter.isLocked(position)) {
			// Returning 0 allows no swipe for this row; unknown positions are locked through
			// isLocked.
			return 0;
		}
		// Returns LEFT, the swipe flag given to the constructor.
		return super.getSwipeDirs(recyclerView, viewHolder);
	}
}
